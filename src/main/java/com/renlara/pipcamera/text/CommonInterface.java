/*
 * Contract for a layer the text editor draws: a center relative to the picture, a uniform scale
 * factor, a rotation in degrees and its bitmap.
 */
package com.renlara.pipcamera.text;

import android.graphics.Bitmap;

public interface CommonInterface {

    public  void   setCenterX(float centerX);
    public  void   setCenterY(float centerY);
    public  void   setmScaleFactor(float mScaleFactor);
    public  void   setAngle(float angle);

    float getCenterX();
    float getCenterY();
    float getAngle();
    float getmScaleFactor();
    Bitmap getBitmap();
}
