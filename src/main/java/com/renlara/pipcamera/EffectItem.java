/*
 * Holds one effect: the rectangle where the photo sits, paths to the overlay source, mask and
 * thumbnail, and a list of vertex info. CustomView treats the rectangle as lying in mask pixels.
 * Width and height are worked out from the edges.
 */
package com.renlara.pipcamera;

import java.util.ArrayList;

public class EffectItem {

    float left;
    float top;
    float bottom;
    float right;
    float width;
    float height;
    String sourcePath;
    String maskPath;
    String thumbPath;
    String parentName;
    /**
     * When true, the paths are files decoded from the device; otherwise they are asset names.
     */
    boolean isFromDevice = false;
    ArrayList<EffectVertexInfo> vertexListArrayList = new ArrayList<>();

    boolean hasSource = false;

    public boolean isHasSource() {
        return hasSource;
    }

    public void setHasSource(boolean hasSource) {
        this.hasSource = hasSource;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public boolean isFromDevice() {
        return isFromDevice;
    }

    public void setFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Works out right minus left on each call; the value stored by setWidth doesn't affect it.
     */
    public float getWidth() {
        return right-left;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Works out bottom minus top; setHeight doesn't change what this returns.
     */
    public float getHeight() {
        return bottom-top;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void addVertexList(EffectVertexInfo vertexList){

        this.vertexListArrayList.add(vertexList);

    }

    /**
     * Returns the list itself, so changes made by the caller change this effect's vertex list.
     */
    public ArrayList<EffectVertexInfo> getVertexListArrayList() {
        return vertexListArrayList;
    }


}
