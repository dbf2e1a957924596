/*
 * A plain mutable record that implements CommonInterface. The interface accessors carry the
 * centre, angle and scale, and getBitmap returns the same textBitmap as getTextBitmap, so code
 * using either path sees one bitmap. The constructor sets the centre and bitmap; scale starts at
 * 1.0 and angle at 0.
 */
package com.renlara.pipcamera.text;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * A text layer of CustomTextView (also its background image): the rendered text bitmap with its
 * place, angle and scale, and the text settings it was rendered with.
 */
public class TextProperties implements CommonInterface {

    float centerX, centerY;
    float mScaleFactor = 1.0f;
    public float angle;
    Bitmap textBitmap;
    /**
     * Text, colour, background colour, size and typeface have setters but no getters in this
     * class, so they are only recorded here.
     */
    String text;
    int textColor;
    int backgroundColor;
    float textSize;
    Typeface typeface;

    public TextProperties(float centerX, float centerY, Bitmap textBitmap) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.textBitmap = textBitmap;
    }

    public Bitmap getTextBitmap() {
        return textBitmap;
    }

    public void setTextBitmap(Bitmap textBitmap) {
        this.textBitmap = textBitmap;
    }

    /**
     * Both sizes are read from the current bitmap, so they follow any replacement made through
     * setTextBitmap; a bitmap must be set.
     */
    public int getBitmapWidth() {
        return textBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return textBitmap.getHeight();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public float getmScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Returns the same object as getTextBitmap.
     */
    @Override
    public Bitmap getBitmap() {
        return textBitmap;
    }
}
