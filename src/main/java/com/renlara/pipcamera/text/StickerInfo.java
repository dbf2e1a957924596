/*
 * Holds the placement of one bitmap sticker: its center point, rotation angle and scale factor,
 * read and written through the CommonInterface getters and setters so callers can move, rotate and
 * resize it. Width and height come from the bitmap itself rather than from stored fields.
 */
package com.renlara.pipcamera.text;

import android.graphics.Bitmap;

public class StickerInfo implements CommonInterface {
    float scalefactor;
    Bitmap thumb;
    float cx,cy,angle;
    public StickerInfo(float cx, float cy,Bitmap thumb) {
        // Starts unscaled, and the angle keeps its field default of 0 until setAngle is called.
        scalefactor=1.0f;
        this.cx=cx;
        this.cy=cy;
        this.thumb = thumb;
    }

    @Override
    public float getmScaleFactor() {
        return scalefactor;
    }

    @Override
    public Bitmap getBitmap() {
        return thumb;
    }

    @Override
    public void setmScaleFactor(float mScaleFactor) {
      this.scalefactor = mScaleFactor;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setCenterX(float x) {
      this.cx = x;
    }

    @Override
    public void setCenterY(float y) {
        this.cy = y;
    }

    public float getCenterX() {
        return this.cx;
    }


    public float getCenterY() {
        return this.cy;
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Reads the current bitmap, so a thumb swapped in through setThumb changes the result, and a
     * null thumb makes this throw a NullPointerException.
     */
    public int getBitmapWidth() {
        return thumb.getWidth();
    }

    public int getBitmapHeight() {
        return thumb.getHeight();
    }
}
