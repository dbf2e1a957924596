/*
 * Edits a picture with movable text and sticker layers. init scales FinalScreen.finalBitmap to
 * screen width and centers it. Layers live in commonInterfaceArrayList with centers relative to
 * the picture's top-left. They are drawn in list order into the transparent overlay transBitmap
 * through newCanvas, and the overlay is drawn over the picture at the same offset. A touch down
 * picks the topmost hit layer and moves it to the list end; then one finger drags it, a second
 * finger rotates it, a pinch scales it and a long press offers to delete it. Text edits re-render
 * the selected text from an EditText's drawing cache, and getFinalBitmap flattens both bitmaps.
 */
package com.renlara.pipcamera.text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renlara.pipcamera.FinalScreen;
import com.renlara.pipcamera.R;

import java.util.ArrayList;

public class CustomTextView extends View {



   /**
    * The selected text layer: the one addText creates and the update methods re-render. It keeps
    * its last value when a touch hits no text.
    */
   public TextProperties textProperties;


    Context context;
    ArrayList<TextView> textViewArrayList;
    /**
     * Holds the scaled picture and its center in view coordinates. It is null when
     * FinalScreen.finalBitmap was null at init.
     */
    TextProperties mainImage;
    /**
     * Transparent overlay as large as the scaled picture. newCanvas draws into it, so any part of
     * a layer outside the picture is clipped.
     */
    Bitmap transBitmap;

    /**
     * x,y is the last finger position, mx,my the current one and dx,dy the step between them.
     * bitmapAspectRatio is the picture's width over height and stays 1 until a picture is set.
     */
    float x, y, dx, dy, mx, my, bitmapAspectRatio=1;
    /**
     * Last angle from the selected text's center to the second finger, in degrees.
     */
    double preAngle;
    boolean isTextTouch = false,isDeleteAreaTouch;
    public boolean isUpdate = false;
    GestureDetector mGestureDetector;


    int screenWidth, screenHeight;
    ScaleGestureDetector mScaleGesture;
    StickerInfo stickerInfo;
    boolean isStickerTouch = false;
    /**
     * Sticker counterpart of preAngle.
     */
    double stickerpreAngle = 0;
    Bitmap backgroundBitmap;
    /**
     * The layer of either kind hit by the last touch down, or null when that touch hit nothing.
     * Pinch, the drag-to-delete check and the delete dialog act on it.
     */
    CommonInterface commonInterface;

    /**
     * Draw order: later entries paint over earlier ones, and the hit test walks from the end, so
     * the last entry is the topmost layer.
     */
    ArrayList<CommonInterface> commonInterfaceArrayList;


    public CustomTextView(Context context) {
        super(context);
        init(context);
    }


    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Everything picture-related is guarded on FinalScreen.finalBitmap. When it is null,
     * mainImage, transBitmap and newCanvas stay null, and onDraw and setMainImage skip their work
     * on the same check.
     */
    public void init(Context context) {
        this.context = context;
        mScaleGesture = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
        textViewArrayList = new ArrayList<>();
        commonInterfaceArrayList = new ArrayList<>();
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;



        if (FinalScreen.finalBitmap != null) {

            // Example: a 2000x1500 picture on a 1080-wide screen gives ratio 1.333 and a 1080x810
            // background. Its center sits at half the screen height, so on a 1920-tall screen its
            // top-left is drawn at (0, 555).
            bitmapAspectRatio = FinalScreen.finalBitmap.getWidth() * 1f / FinalScreen.finalBitmap.getHeight();
            backgroundBitmap = Bitmap.createScaledBitmap(FinalScreen.finalBitmap, screenWidth, (int) (screenWidth / bitmapAspectRatio), false);


            transBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(),backgroundBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mainImage = new TextProperties(screenWidth * 0.5f, screenHeight * 0.5f, backgroundBitmap);


            if (transBitmap!=null){
                newCanvas = new Canvas(transBitmap);
            }

            
        }

    }

    /**
     * Swaps in a new picture rescaled to screen width and recreates the overlay at the new size.
     * mainImage keeps its center and layers keep their picture-relative centers. It needs
     * mainImage, which init creates only when finalBitmap is set.
     */
    public void setMainImage(Bitmap bit) {
        if (FinalScreen.finalBitmap!=null) {
            bitmapAspectRatio = bit.getWidth() * 1f / bit.getHeight();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bit, screenWidth, (int) (screenWidth / bitmapAspectRatio), false);

            transBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            newCanvas = new Canvas(transBitmap);
            mainImage.setTextBitmap(scaledBitmap);
            invalidate();
        }
    }


    Canvas newCanvas;



    @Override
    protected void onDraw(Canvas canvas) {

        if (FinalScreen.finalBitmap != null) {
            canvas.save();
            // The top-left is the center minus half the size. The overlay below and both hit tests
            // use the same offset.
            canvas.drawBitmap(mainImage.getTextBitmap(), mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f, mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f, null);
            canvas.restore();

            // CLEAR mode wipes the overlay to transparent and ignores the color, so a layer moved
            // since the last frame leaves no trace.
            newCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);


            for (CommonInterface commonInterface : commonInterfaceArrayList){
                newCanvas.save();
                // Rotation and scale both pivot on the layer's center, and the bitmap is drawn
                // centered there, so a layer turns and grows in place.
                newCanvas.rotate(commonInterface.getAngle(), commonInterface.getCenterX(), commonInterface.getCenterY());
                newCanvas.scale(commonInterface.getmScaleFactor(), commonInterface.getmScaleFactor(), commonInterface.getCenterX(), commonInterface.getCenterY());
                newCanvas.drawBitmap(commonInterface.getBitmap(), commonInterface.getCenterX() - (commonInterface.getBitmap().getWidth() * 0.5f), commonInterface.getCenterY() - commonInterface.getBitmap().getHeight() * 0.5f, null);
                newCanvas.restore();
            }

            canvas.drawBitmap(transBitmap, mainImage.getCenterX()-mainImage.getBitmapWidth()*0.5f, mainImage.getCenterY()-mainImage.
                    getBitmapHeight()*0.5f,null);



            }


        }






    /**
     * Asks before deleting. Ok removes the current layer only while a touch flag still marks a
     * hit, and does nothing when commonInterface is null.
     */
    public void showDeleteDialog() {


        AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.MyDialogTheme);
        dialog.setTitle("Alert");
        dialog.setMessage("Do you delete text sticker");
        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isTextTouch || isStickerTouch) {

                   if (commonInterface!=null) {
                       commonInterfaceArrayList.remove(commonInterface);
                   }
                    invalidate();
                }

            }
        }).show();


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both detectors see every event before the manual handling, so a long press or pinch is
        // recognized alongside dragging.
        mGestureDetector.onTouchEvent(event);
        mScaleGesture.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  x = event.getX();
                  y = event.getY();
                  if (commonInterface!=null) {
                     checkDeleteButton(commonInterface);
                   }
                    // The flags reset on every touch down, so an earlier selection never drags.
                    // isUpdate also returns to false, so the next addText makes new text.
                    isTextTouch = false;
                    isStickerTouch = false;
                    isUpdate = false;
                    if (mainImage != null) {
                        checkisTouch(x,y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mx = event.getX();
                    my = event.getY();
                    if (commonInterface!=null) {
                   isDeleteAreaTouch=     checkDeleteButton(commonInterface);
                    }
                    if (isTextTouch) {
                        // The center advances by the step since the previous event: a down at
                        // (100,200) then a move to (110,205) shifts it by (10,5), and x,y become
                        // the new base.
                        dx = mx - x;
                        dy = my - y;
                        textProperties.setCenterX(textProperties.getCenterX() + dx);
                        textProperties.setCenterY(textProperties.getCenterY() + dy);

                        x = mx;
                        y = my;
                        invalidate();
                    }
                    if (isStickerTouch) {
                        dx = mx - x;
                        dy = my - y;
                        stickerInfo.setCenterX(stickerInfo.getCenterX() + dx);
                        stickerInfo.setCenterY(stickerInfo.getCenterY() + dy);

                        x = mx;
                        y = my;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDeleteAreaTouch) {

                        commonInterfaceArrayList.remove(commonInterface);
                        isDeleteAreaTouch=false;
                        invalidate();
                    }
                    break;
            }
        } else if (event.getPointerCount() == 2) {
            // The mask strips the pointer index that ACTION_POINTER_DOWN carries.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isTextTouch) {
                        // Records the starting angle to the second finger (index 1), so later
                        // moves add only the change.
                        preAngle = rotationAngle(textProperties.getCenterX(), textProperties.getCenterY(),
                                event.getX(1), event.getY(1));

                    }
                    if (isStickerTouch) {
                        stickerpreAngle = rotationAngle(stickerInfo.getCenterX(), stickerInfo.getCenterY(),
                                event.getX(1), event.getY(1));

                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTextTouch) {
                        setAngle(event.getX(1), event.getY(1));
                    }
                    if (isStickerTouch) {
                        setStickerAngle(event.getX(1), event.getY(1));
                    }
                    invalidate();
                    break;
            }
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }


    public void addText(EditText editText, Bitmap bit) {
        if (!isUpdate) {
            // New text starts at the picture's center (the picture is screenWidth wide); isUpdate
            // set by font changes sends later calls to the branch that only re-renders the
            // selected text.
            textProperties = new TextProperties(screenWidth * 0.5f, screenWidth / bitmapAspectRatio * 0.5f, bit);
            textProperties.setText(editText.getText().toString());
            textProperties.setTextColor( editText.getTextColors().getDefaultColor());
            textProperties.setTextSize(editText.getTextSize());
            commonInterfaceArrayList.add(textProperties);
            if (bit != null) {
                invalidate();
            }
        } else {

            // Snapshots what the EditText's drawing cache currently holds. This branch and each
            // update method below expect getDrawingCache() to return a bitmap.
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            if (textProperties != null) {
                textProperties.setTextBitmap(bit1);
                invalidate();

            }
        }

    }

    /**
     * Hit test. The box is the layer's scaled half-size plus 20 px on each side, shifted into view
     * coordinates. The finger is turned by -angle about the layer's center, so a rotated layer can
     * be tested as an unrotated box.
     */
    public boolean isTextTouch(float x, float y, TextProperties properties) {

        double mcos = Math.cos(Math.toRadians(-properties.angle));
        double msin = Math.sin(Math.toRadians(-properties.angle));
        // Example: 200x100 text at scale 1, centered at (540,405) on a background whose top-left
        // is (0,555). The box runs x 420..660 and y 890..1030, and points exactly on its edges
        // miss.
        float left = properties.getCenterX() - (0.5f * properties.getBitmapWidth() *properties.getmScaleFactor()+20f)+
                mainImage.getCenterX()-mainImage.getBitmapWidth()*0.5f;
        float right = properties.getCenterX() + (0.5f * properties.getBitmapWidth() *properties.getmScaleFactor()+20f)+
                mainImage.getCenterX()-mainImage.getBitmapWidth()*0.5f;

        float top = properties. getCenterY() - (0.5f * properties.getBitmapHeight() *properties.getmScaleFactor()+20f)+
                mainImage.getCenterY()-mainImage.getBitmapHeight()*0.5f;
        float bottom = properties.getCenterY() + (0.5f * properties.getBitmapHeight() *properties.getmScaleFactor()+20f)+
                mainImage.getCenterY()-mainImage.getBitmapHeight()*0.5f;

        // The finger is in view coordinates, so it turns about the layer's center in the same
        // coordinates.
        float centerX = properties.getCenterX() + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f;
        float centerY = properties.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f;
        double dbx = centerX + (x - centerX) * mcos - (y - centerY) * msin;
        double dby = centerY + (x - centerX) * msin + (y - centerY) * mcos;

        if (left < dbx && dbx < right && top < dby && dby < bottom) {
            return true;
        }
        return false;
    }

    /**
     * atan2 of center minus finger, in degrees in (-180, 180]. The center is a layer's, relative
     * to the picture; the finger is in view coordinates, so the center is shifted by the
     * background's top-left offset.
     */
    public double rotationAngle(float centerX, float centreY, float x, float y) {
        double deltaX = centerX + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f - x;
        double deltaY = centreY + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f - y;
        double radAngle = Math.atan2(deltaY, deltaX);
        return Math.toDegrees(radAngle);
    }

    /**
     * Adds the change in finger angle since the last call. Crossing the ±180 line gives a jump of
     * about 360, a whole extra turn: 170 then -170 adds -340, the same pose as +20.
     */
    public void setAngle(float x, float y) {

        double angle = rotationAngle(textProperties.getCenterX(), textProperties.getCenterY(), x, y);
        double angleDiff = angle - preAngle;
        textProperties.angle += (float) angleDiff;
        preAngle = (float) angle;
    }

    /**
     * Same as setAngle for the selected sticker, using stickerpreAngle.
     */
    public void setStickerAngle(float x, float y) {

        double angle = rotationAngle(stickerInfo.getCenterX(), stickerInfo.getCenterY(), x, y);
        double angleDiff = angle - stickerpreAngle;
        stickerInfo.angle += (float) angleDiff;
        stickerpreAngle = (float) angle;
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // The flags come from the last touch down, so only a press that started on a layer
            // opens the dialog.
            if (isTextTouch || isStickerTouch) {
                showDeleteDialog();
            }
            super.onLongPress(e);
        }
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (commonInterface!=null){
                // Each event multiplies in its step factor, so steps compound: two steps of 1.1
                // take a scale of 1 to 1.21. When no layer was hit, the event only redraws.
                commonInterface.setmScaleFactor(commonInterface.getmScaleFactor() * detector.getScaleFactor());
            }


            invalidate();
            return true;
        }
    }

    /**
     * Walks from the topmost layer down and picks the text or sticker test by type. The first hit
     * is moved to the list end, so it draws on top and stays in commonInterface. The removal
     * inside the loop is followed at once by break.
     */
    public void checkisTouch(float x, float y){

        // Saved because the loop overwrites textProperties with each text it tests.
        TextProperties selected = textProperties;
        for (int i = commonInterfaceArrayList.size() -1; i >= 0; i--) {
            commonInterface = commonInterfaceArrayList.get(i);
            if (commonInterfaceArrayList.get(i) instanceof TextProperties) {
                textProperties = (TextProperties) commonInterfaceArrayList.get(i);
                isTextTouch = isTextTouch(x, y, textProperties);
            } else {
                stickerInfo = (StickerInfo) commonInterfaceArrayList.get(i);
                isStickerTouch = isStickerTouch(x, y, stickerInfo);
            }


            if (isTextTouch || isStickerTouch){
                commonInterfaceArrayList.remove(commonInterface);
                commonInterfaceArrayList.add(commonInterface);
                break;
            }
        }
        // A touch that hits no text keeps the text chosen before; one that hits nothing leaves
        // no layer to pinch.
        if (!isTextTouch) {
            textProperties = selected;
        }
        if (!isTextTouch && !isStickerTouch) {
            commonInterface = null;
        }

    }


    /**
     * Colors the EditText, then re-renders the selected text from its snapshot and records the
     * color. A bad string makes Color.parseColor throw before anything changes.
     */
    public void updateBackgroundColor ( EditText editText, String colorName) {
        editText.setBackgroundColor(Color.parseColor(colorName));
        if (textProperties != null) {
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bit1);
            textProperties.setBackgroundColor(Color.parseColor(colorName));
            invalidate();
        }
    }

    /**
     * Same with a color already packed as an int, so no parsing happens.
     */
    public void updateBackgroundColor(EditText editText, int color) {
        editText.setBackgroundColor(color);
        if (textProperties != null) {
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bit1);
            textProperties.setBackgroundColor(color);
            invalidate();
        }
    }

    /**
     * Text-color counterpart of updateBackgroundColor. The EditText is recolored even when no text
     * is selected.
     */
    public void updateTextColor(EditText editText, String colorName) {
        editText.setTextColor(Color.parseColor(colorName));
        if (textProperties != null) {
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bit1);
            textProperties.setTextColor(Color.parseColor(colorName));
            if (bit1 != null) {
                invalidate();
            }
        }
    }

    public void updateTextColor(EditText editText, int color) {
        editText.setTextColor(color);
        if (textProperties != null) {
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bit1);
            textProperties.setTextColor(color);
            if (bit1 != null) {
                invalidate();
            }
        }
    }


    /**
     * Sets isUpdate so the next addText re-renders the selected text rather than adding one, until
     * a touch down clears it. EditText.setTextSize reads the number as sp.
     */
    public void updateFontSize(int fontsize, EditText editText) {

        isUpdate = true;
        editText.setTextSize(fontsize);
        if (textProperties != null) {
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bit1);
            textProperties.setTextSize(fontsize);
            if (bit1 != null) {
                invalidate();
            }
        }
    }

    /**
     * Like updateFontSize, it sets isUpdate before swapping the typeface and re-rendering the
     * selected text.
     */
    public void updateFontType(Typeface typeface, EditText editText) {
        isUpdate = true;
        editText.setTypeface(typeface);
        if (textProperties != null) {
            Bitmap bit1 = Bitmap.createBitmap(editText.getDrawingCache());
            textProperties.setTextBitmap(bit1);
            textProperties.setTypeface(typeface);
            if (bit1 != null) {
                invalidate();
            }
        }
    }

    /**
     * Flattens picture and overlay from the origin at the scaled screen-width size, not the source
     * picture's size. Layer centers are picture-relative, so layers land where they appear on
     * screen. The overlay holds what the last onDraw drew, and mainImage must exist.
     */
    public Bitmap getFinalBitmap() {

        Bitmap bit1 = Bitmap.createBitmap(    mainImage.getTextBitmap().getWidth(),     mainImage.getTextBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bit1);

        canvas.save();


            canvas.drawBitmap(    mainImage.getTextBitmap(), 0, 0, null);
            canvas.drawBitmap(transBitmap,0,0,null);


        canvas.restore();
        return bit1;
    }

    /**
     * Same test as isTextTouch but with 100 px of slack per side. A 100x100 sticker at scale 1 is
     * hit up to 150 px from its center along each axis.
     */
    public boolean isStickerTouch(float x, float y, StickerInfo sticker) {

        double mcos = Math.cos(Math.toRadians(-sticker.angle));
        double msin = Math.sin(Math.toRadians(-sticker.angle));
        float left = sticker.getCenterX() - (0.5f * sticker.getBitmapWidth() *sticker.getmScaleFactor() +100f)+
                mainImage.getCenterX()-mainImage.getBitmapWidth()*0.5f;
        float right = sticker.getCenterX() + (0.5f * sticker.getBitmapWidth() *sticker.getmScaleFactor() +100f)+
                mainImage.getCenterX()-mainImage.getBitmapWidth()*0.5f;

        float top = sticker. getCenterY() - (0.5f * sticker.getBitmapHeight() *sticker.getmScaleFactor()+100f)+
                mainImage.getCenterY()-mainImage.getBitmapHeight()*0.5f;
        float bottom = sticker.getCenterY() + (0.5f * sticker.getBitmapHeight() *sticker.getmScaleFactor()+100f)+
                mainImage.getCenterY()-mainImage.getBitmapHeight()*0.5f;

        // The finger is in view coordinates, so it turns about the layer's center in the same
        // coordinates.
        float centerX = sticker.getCenterX() + mainImage.getCenterX() - mainImage.getBitmapWidth() * 0.5f;
        float centerY = sticker.getCenterY() + mainImage.getCenterY() - mainImage.getBitmapHeight() * 0.5f;
        double dbx = centerX + (x - centerX) * mcos - (y - centerY) * msin;
        double dby = centerY + (x - centerX) * msin + (y - centerY) * mcos;

        if (left < dbx && dbx < right && top < dby && dby < bottom) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the resource and appends it as the topmost layer. It is not dragged, scaled or
     * deleted until a touch down hits it.
     */
    public void addSticker(int drawable) {
        Bitmap bitmapSticker = BitmapFactory.decodeResource(context.getResources(),
                drawable);
        // Stickers start at the picture's center, like new text.
        stickerInfo = new StickerInfo(screenWidth * 0.5f, screenWidth / bitmapAspectRatio * 0.5f, bitmapSticker);
        commonInterfaceArrayList.add(stickerInfo);
        invalidate();

    }
    // Delete-area detection is disabled: the item is only read and no hit is ever reported.
    public boolean checkDeleteButton(CommonInterface commonInterface){

        commonInterface.getCenterX();
        commonInterface.getBitmap().getWidth();
        commonInterface.getCenterY();
        commonInterface.getBitmap().getHeight();
        return false;
    }

}
