/*
 * Keeps a photo placed inside an effect item's rectangle and tracks the photo's centre (cx, cy)
 * and its uniform scale. Giving it an effect item or a photo recomputes the smallest scale at
 * which the photo covers the rectangle, and resets the current scale to that value; only
 * setEffectItem also moves the centre back to the rectangle's middle. drawPhoto paints the photo
 * at that centre and scale. displacePhoto and setScaleFactor keep the scaled photo covering the
 * rectangle, by refusing a move or by shifting the centre. All coordinates are those of the effect
 * item's rectangle.
 */
package com.renlara.pipcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CustomImage {

    /**
     * Source image; the constructor and drawPhoto assume it is non-null, while setPhoto and
     * setEffectItem accept null.
     */
    Bitmap photo;
    Bitmap frameBitmap;
    Paint paint;
    EffectItem effectItem;
    /**
     * Centre of the photo in rectangle coordinates; it starts at the rectangle's middle and is
     * changed only by drags and scale clamping.
     */
    float cx = 0;
    float cy = 0;
    /**
     * Copies of the effect item's edges, refreshed only by the constructor and setEffectItem.
     */
    float left = 0;
    float right = 0;
    float bottom = 0;
    float top = 0;
    float scaleFactor;
    float minScaleFactor;

    public CustomImage(EffectItem effectItem,Bitmap photo){

        this.photo = photo;
        this.effectItem = effectItem;

        left = effectItem.getLeft();
        top = effectItem.getTop();
        right = effectItem.getRight();
        bottom = effectItem.getBottom();

        cx = (effectItem.left + effectItem.right) * 0.5f;
        cy = (effectItem.top + effectItem.bottom) * 0.5f;

        // minScaleFactor is the smallest scale at which the photo fully covers the effect
        // rectangle. Example: a 400x200 photo in a 100x100 area starts at 100/400 = 0.25, which
        // gives a height of only 50, so it becomes 100/200 = 0.5.
        if (photo.getWidth() > photo.getHeight()) {
            minScaleFactor = effectItem.getWidth()*1.0f / photo.getWidth();
            if(effectItem.getHeight() > minScaleFactor * photo.getHeight() ){
                minScaleFactor = effectItem.getHeight()*1.0f / photo.getHeight();
            }
        }else {
            minScaleFactor = effectItem.getHeight()*1.0f / photo.getHeight();
            if( effectItem.getWidth() > minScaleFactor * photo.getWidth()){

                minScaleFactor = effectItem.getWidth()*1.0f / photo.getWidth();
            }
        }
        scaleFactor = minScaleFactor;
    }

    public EffectItem getEffectItem() {
        return effectItem;
    }

    /**
     * Swapping the effect item puts the photo back at the new rectangle's middle at its new
     * minimum scale, so any earlier drag or pinch is lost.
     */
    public void setEffectItem(EffectItem effectItem) {

        this.effectItem = effectItem;
        left = effectItem.getLeft();
        top = effectItem.getTop();
        right = effectItem.getRight();
        bottom = effectItem.getBottom();
        cx = (effectItem.left + effectItem.right) * 0.5f;
        cy = (effectItem.top + effectItem.bottom) * 0.5f;

        if (photo == null)
            return;

        if (photo.getWidth() > photo.getHeight()) {
            minScaleFactor = effectItem.getWidth()*1.0f / photo.getWidth();
            if(effectItem.getHeight() > minScaleFactor * photo.getHeight() ){
                minScaleFactor = effectItem.getHeight()*1.0f / photo.getHeight();
            }
        }else {
            minScaleFactor = effectItem.getHeight()*1.0f / photo.getHeight();
            if( effectItem.getWidth() > minScaleFactor * photo.getWidth()){
                minScaleFactor = effectItem.getWidth()*1.0f / photo.getWidth();
            }
        }
        scaleFactor = minScaleFactor;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Keeps the current centre but resets the scale to the new photo's covering minimum.
     */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;

        if(photo == null)
            return;

        if (photo.getWidth() > photo.getHeight()) {
            minScaleFactor = effectItem.getWidth()*1.0f / photo.getWidth();
            if(effectItem.getHeight() > minScaleFactor * photo.getHeight() ){
                minScaleFactor = effectItem.getHeight()*1.0f / photo.getHeight();
            }
        }else {
            minScaleFactor = effectItem.getHeight()*1.0f / photo.getHeight();
            if( effectItem.getWidth() > minScaleFactor * photo.getWidth()){
                minScaleFactor = effectItem.getWidth()*1.0f / photo.getWidth();
            }
        }
        scaleFactor = minScaleFactor;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * After the scale changes, checkscalefactor pulls the centre back so that no edge of the
     * rectangle is left uncovered.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        checkscalefactor();
    }

    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    /**
     * Only the field is set: neither the current scale nor the centre is corrected against the new
     * minimum.
     */
    public void setMinScaleFactor(float minScaleFactor) {
        this.minScaleFactor = minScaleFactor;
    }

    /**
     * Scaling about (cx, cy) leaves that point where it is, so the bitmap, drawn with its centre
     * on (cx, cy), grows or shrinks around its own centre; save and restore keep the caller's own
     * scale on the canvas.
     */
    public void drawPhoto(Canvas canvas){

        canvas.save();
        canvas.scale(scaleFactor,scaleFactor,cx,cy);
        canvas.drawBitmap(photo,cx-photo.getWidth()*0.5f,cy-photo.getHeight()*0.5f,null);
        canvas.restore();

    }

    /**
     * Each axis is checked on its own, so a diagonal drag can still slide along one axis when the
     * other is blocked. With a 200-wide photo at scale 0.5 in a 0..100 rectangle and cx = 50, no
     * dx passes both tests, so a photo at exactly its covering scale can't move along that axis.
     */
    public void displacePhoto(float dx , float dy){

        float x = cx + dx;
        float y = cy + dy;

        // only move while the scaled photo still covers the effect area
        if(left  > x - photo.getWidth() * 0.5f * scaleFactor && x + photo.getWidth() * 0.5f * scaleFactor > right){
            cx = cx + dx;
        }

        if(top  > y - photo.getHeight() * 0.5f * scaleFactor && y + photo.getHeight() * 0.5f * scaleFactor > bottom){
            cy = cy + dy;
        }
    }

    /**
     * If an edge of the scaled photo has moved inside the rectangle, the centre shifts by the gap.
     * Example: left = 0, cx = 50, width 100, scale 0.8 gives a half-width of 40 and a left edge at
     * 10, so cx becomes 40 and the edge lands on 0.
     */
    public void checkscalefactor(){


        if(left < cx - photo.getWidth() * 0.5f * scaleFactor ){


            cx = cx - (cx - photo.getWidth() * 0.5f * scaleFactor - left);

        }
        if(right > cx + photo.getWidth() * 0.5f * scaleFactor){

            cx = cx + ( right - (cx + photo.getWidth() * 0.5f * scaleFactor));
        }

        if(top < cy - photo.getHeight() * 0.5f * scaleFactor ){

            cy = cy - (cy - photo.getHeight() * 0.5f * scaleFactor - top);

        }
        if(bottom > cy + photo.getHeight() * 0.5f * scaleFactor){

            cy = cy + ( bottom - (cy + photo.getHeight() * 0.5f * scaleFactor));

        }


    }
}
