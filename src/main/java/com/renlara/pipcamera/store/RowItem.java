/*
 * A plain mutable holder filled only through setters. Nothing is checked, so unset strings stay
 * null, sizes stay 0 and downloaded stays false.
 */
package com.renlara.pipcamera.store;

/**
 * One frame pack of the store list: its zip and thumb URLs, thumb size and whether it is on the
 * device already.
 */
public class RowItem {

    String name;
    String sourcePath;
    String thumbPath;
    int thumbWidth;
    int thumbHeight;
    boolean downloaded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    /**
     * Reports only the stored flag; it does not look on the device for the pack.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
