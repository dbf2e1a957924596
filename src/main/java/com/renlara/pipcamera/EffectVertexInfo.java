/*
 * Holds one rectangle as four floats set by the constructor. LoadEffectDetailAsync builds one of
 * these for each entry of effect.json's vertex array.
 */
package com.renlara.pipcamera;

/**
 * One camera-window rectangle of an effect, in mask pixel coordinates.
 */
public class EffectVertexInfo {

    float left;
    float top;
    float right;
    float bottom;

    public EffectVertexInfo(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * Width and height cast the float difference to int, which truncates toward zero: left 10.5
     * and right 30.2 give 19.
     */
    public int getWidth() {
        return (int) (right - left);
    }

    public int getHeight() {
        return (int) (bottom - top);
    }
}
