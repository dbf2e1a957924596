/*
 * Builds a square image from a picked picture and shows it: a blurred copy of that picture fills
 * the background, and a frame layer shows the sharp copy cut to a mask shape, with an overlay
 * drawn on top. setUriPhoto decodes the picture from PickerActivity.imageUri. setEffectItem loads
 * the mask and overlay and works out the scales, and it needs the decoded picture first, which is
 * why setUriPhoto calls it again when an effect is already set. onDraw builds the frame layer in
 * transBitmap, draws it over the blurred background in bgTransBitmap, and draws that on the
 * screen. A one-finger drag moves the photo inside its frame and a pinch rescales it, both through
 * CustomImage.
 */
package com.renlara.pipcamera;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.InputStream;

public class CustomView extends View {

    Context context;
    int screenWidth;
    int screenHeight;

    /**
     * transCanvas draws into transBitmap (the frame layer) and bgTransCanvas into bgTransBitmap
     * (background plus frame), which getFinalBitmap hands out.
     */
    Canvas transCanvas,bgTransCanvas;
    Bitmap transBitmap,bgTransBitmap,blurBitmap,frameBitmap, overlay,maskBitmap;
    EffectItem effectItem;
    CustomImage customImage;
    Paint paint;
    /**
     * Scale that makes the blurred background cover the square; set in setEffectItem.
     */
    float bgScaleFactor = 1f;
    /**
     * Maps mask pixels to screen pixels, so the mask's width fills the screen width.
     */
    float frameScaleFactor = 1f;
    ScaleGestureDetector mScaleGestureDetector;
    /**
     * x, y hold the last touch position used for drag deltas; mx, my hold the current one during a
     * move.
     */
    float x,y;
    float mx,my;

    public CustomView(Context context) {
        super(context);
        init(context);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context) {

        this.context = context;
        screenWidth  =  context.getResources().getDisplayMetrics().widthPixels;
        screenHeight  =  context.getResources().getDisplayMetrics().heightPixels;

        // Both layers are screenWidth by screenWidth squares, so the view's content is always
        // square whatever the screen height.
        transBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        bgTransBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);


        transCanvas = new Canvas(transBitmap);
        bgTransCanvas = new Canvas(bgTransBitmap);

        paint = new Paint();
        paint.setAntiAlias(true);
        // DST_IN keeps the pixels already drawn only where the source is opaque, so drawing the
        // mask over the photo cuts the photo to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    public void setUriPhoto(){

        try {
            // The same picture is decoded twice: one copy is blurred for the background and the
            // other stays sharp for the frame.
            blurBitmap = LoadBitmap.decodeSampledBitmapFromUri(PickerActivity.imageUri , screenWidth/2, screenHeight/2 , context );
            blurBitmap = blur(blurBitmap,20f);
            frameBitmap = LoadBitmap.decodeSampledBitmapFromUri(PickerActivity.imageUri , screenWidth/2, screenHeight/2 , context );

        } catch (Exception e) {
            // On any failure the user sees a toast and the activity held in
            // GalleryActivity.appCompatActivity is closed.
            Log.d("TAG", "Exception ThumbAdapter" +e.getMessage());
            Toast.makeText(context, "Low Memory", Toast.LENGTH_LONG).show();
            GalleryActivity.appCompatActivity.finish();
        }

        measure(screenWidth,screenWidth);

        if(effectItem != null){
            setEffectItem(effectItem);
        }
    }

    /**
     * Each call builds a new CustomImage, so the photo's position and scale start again from the
     * rectangle's middle. Nothing is loaded until frameBitmap exists.
     */
    public void setEffectItem(EffectItem effectItem){
        this.effectItem = effectItem;
        if(frameBitmap != null){
            customImage = new CustomImage(effectItem,frameBitmap);

            // Effects from the device give file paths, while the others give names inside the
            // app's assets.
            if(effectItem.isFromDevice()){

                try {
                    maskBitmap = BitmapFactory.decodeFile(effectItem.getMaskPath());
                    overlay = BitmapFactory.decodeFile(effectItem.getSourcePath());
                } catch (Exception e) {
                    Log.d("TAG", "Exception ThumbAdapter" +e.getMessage());
                    Toast.makeText(context, "Low Memory", Toast.LENGTH_LONG).show();
                    GalleryActivity.appCompatActivity.finish();
                }

            }else {
                maskBitmap = getBitmapFromAsset(context,effectItem.getMaskPath());
                overlay = getBitmapFromAsset(context,effectItem.getSourcePath());
            }

            // The mask is scaled so that its width fills the screen width; the effect coordinates
            // are therefore in mask pixels. A mask that can't be decoded leaves no frame to draw.
            if (maskBitmap == null) {
                overlay = null;
            } else {
                frameScaleFactor = screenWidth * 1.0f / maskBitmap.getWidth();
            }


            // Either branch picks the scale at which the blurred picture covers a screenWidth
            // square. Example with screenWidth 1080: a 540x960 picture takes the else branch,
            // 1080/540 = 2, and its height of 1920 is already at least 1080, so the scale stays 2.
            if(blurBitmap.getWidth() > getHeight()){

                bgScaleFactor = screenWidth*1.0f / blurBitmap.getHeight();

                if(blurBitmap.getWidth()*bgScaleFactor < screenWidth){
                    bgScaleFactor = screenWidth * 1.0f / blurBitmap.getWidth();
                }

            }else {
                bgScaleFactor = screenWidth*1.0f / blurBitmap.getWidth();
                if(blurBitmap.getHeight()*bgScaleFactor < screenWidth){
                    bgScaleFactor = screenWidth * 1.0f / blurBitmap.getHeight();
                }
            }

        }
    }

    /**
     * Returns a blurred copy the same size as the input, or null for a null input; all
     * RenderScript objects are destroyed before it returns.
     */
    public Bitmap blur(Bitmap bitmap,float radius) {

        if (bitmap == null) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(context);
        // 定义原始位图，样本指定缓存位图，outputbitmapallocation是输出位图类型的缓存
        Allocation inputAllocation = Allocation.createFromBitmap(rs, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, outputBitmap);

        //创建唯一的ScriptIntrinsicBlur对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //设置模糊半径，数字越大越模糊(范围0.0f-25.0f)
        blurScript.setRadius(radius);

        //设置要使用intrinsic或fxn_t ScriptIntrinsicBlur 的输入内存分配
        blurScript.setInput(inputAllocation);

        //执行这个内核,forach传入的参数是输出
        blurScript.forEach(outputAllocation);

        //将位图分配中的数据复制到提供的Bitmap中
        outputAllocation.copyTo(outputBitmap);
        inputAllocation.destroy();
        outputAllocation.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // CLEAR mode ignores the colour and wipes the frame layer to transparent, so the previous
        // frame's photo position doesn't remain.
        transCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        if(blurBitmap != null){

            bgTransCanvas.save();
            bgTransCanvas.scale(bgScaleFactor,bgScaleFactor);
            bgTransCanvas.drawBitmap(blurBitmap,0,0,null);
            bgTransCanvas.restore();
        }

        if(overlay != null){

            transCanvas.save();

            // The CustomImage and the mask work in mask pixels, and this scale maps them onto the
            // screen width.
            transCanvas.scale(frameScaleFactor,frameScaleFactor);

            // Order matters: the photo first, then the mask with DST_IN to cut it, then the
            // overlay drawn normally, so the overlay is never cut by the mask.
            customImage.drawPhoto(transCanvas);

            transCanvas.drawBitmap(maskBitmap, 0,0, paint);
            transCanvas.drawBitmap(overlay, 0,0,null);
            transCanvas.restore();
        }
        // Both bitmaps are screenWidth squares, so this offset works out to 0 and the layers line
        // up at the origin.
        bgTransCanvas.drawBitmap(transBitmap,screenWidth*0.5f-transBitmap.getWidth()*0.5f,screenWidth*0.5f-transBitmap.getHeight()*0.5f,null);

        canvas.drawBitmap(bgTransBitmap,screenWidth*0.5f-transBitmap.getWidth()*0.5f,screenWidth*0.5f-transBitmap.getHeight()*0.5f,null);

    }

    /**
     * Returns the live layer bitmap, which later calls to onDraw keep drawing into.
     */
    public Bitmap getFinalBitmap(){

        if(bgTransBitmap!= null )
            return bgTransBitmap;

        return null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are handled even though the switch
        // below only handles drags.
        mScaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()){

            case MotionEvent.ACTION_DOWN:

                x = event.getX();
                y = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:

                // The finger that stays on the screen goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(stays);
                y = event.getY(stays);
                break;

            case MotionEvent.ACTION_MOVE:

                // Drags happen only with a single finger, so a pinch doesn't also move the photo;
                // the delta is taken from the previous event's position.
                if( event.getPointerCount() == 1){
                    mx = event.getX();
                    my = event.getY();
                    if(customImage != null)
                        customImage.displacePhoto(mx-x,my-y);

                    x = mx;
                    y = my;
                    invalidate();
                }
        }

        // Returning true claims the whole gesture, so the later move and up events keep arriving.
        return  true;
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(customImage != null){
                // The detector's factor applies to each event, so it is multiplied into the
                // current scale. Example: 0.6 times 0.9 gives 0.54, which is dropped if the
                // minimum is 0.55, so pinching in stops at the covering scale.
                float scaleFactor = customImage.getScaleFactor() *
                        detector.getScaleFactor();
                if(customImage.getMinScaleFactor()< scaleFactor){

                    customImage.setScaleFactor(scaleFactor);
                }
                invalidate();
            }
            return true;
        }
    }

    /**
     * Returns null when the asset can't be opened or decoded; the exception path also closes the
     * activity.
     */
    public Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (Exception e) {
            Log.d("TAG", "Exception ThumbAdapter" +e.getMessage());
            Toast.makeText(context, "Low Memory", Toast.LENGTH_LONG).show();
            GalleryActivity.appCompatActivity.finish();
        }
        return bitmap;
    }
}
