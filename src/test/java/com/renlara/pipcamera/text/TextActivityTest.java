/*
 * Robolectric tests of TextActivity, the editor that lays text and sticker layers over
 * FinalScreen.finalBitmap, a 320×320 navy picture set up before each launch. Tests add layers
 * through the real buttons, change font, colour, background and size through the three lists and
 * the bar, and drive touches straight into CustomTextView for dragging, two-finger rotation,
 * pinches and long presses. Layer centres are in picture coordinates, while touches are in view
 * coordinates. The field top, computed once in setUp, converts between them, and touch,
 * whitePixelsAround and the assertions rely on it. Done must lead to FinalScreen showing the
 * composed picture and to a saved file of the picture's own size.
 */
package com.renlara.pipcamera.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.renlara.pipcamera.FinalScreen;
import com.renlara.pipcamera.Host;
import com.renlara.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    /**
     * Navy has a red channel of 0, so whitePixelsAround can tell white text from the background by
     * red alone.
     */
    static final int NAVY = Color.rgb(0, 0, 128);
    TextActivity activity;
    CustomTextView view;
    /** Where the layers' picture starts on the screen: the background is centred. */
    float top;

    @Before
    public void setUp() {
        Host.grantPermissions();
        // As the capture or the gallery editor's Next leave it.
        FinalScreen.finalBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The picture must be set before the activity is built, since the activity reads it on
        // creation.
        FinalScreen.finalBitmap.eraseColor(NAVY);
        activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        view = activity.customTextView;
        // For example, a picture 320 tall centred at y 400 gives top = 400 − 160 = 240.
        top = view.mainImage.getCenterY() - view.mainImage.getBitmapHeight() * 0.5f;
    }

    /**
     * Sets the text, then lets queued work run before and after tapping add. It returns
     * view.textProperties, which after the tap is the layer just added.
     */
    private TextProperties addText(String text) {
        activity.editText.setText(text);
        Host.idle();
        activity.findViewById(R.id.add_btn).performClick();
        Host.idle();
        return view.textProperties;
    }

    /**
     * Waits until the cell at the position exists. Each list's cell has a different clickable
     * child: textfont in the font list, thumb in the colour list, and img_color in the background
     * list.
     */
    private void tap(RecyclerView list, int position) {
        Host.waitUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(list.getId() == R.id.font_recycler ? R.id.textfont
                : list.getId() == R.id.color_recycler ? R.id.thumb : R.id.img_color).performClick();
    }

    private void touch(int action, CommonInterface layer, float dx, float dy) {
        // Aims at the layer's centre plus an offset; top is added to y to turn picture coordinates
        // into the view's.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, layer.getCenterX() + dx, layer.getCenterY() + top + dy, 0));
    }

    @Test
    public void typedTextBecomesALayerOnThePicture() {
        TextProperties layer = addText("Hello");
        assertEquals(1, view.commonInterfaceArrayList.size());
        // The size of its words, shown at the picture's centre.
        assertEquals(activity.editText.getWidth(), layer.getBitmapWidth());
        assertTrue(layer.getBitmapWidth() < view.getWidth() / 2);
        // The text sits at the picture's centre row, and more than 20 bright pixels there show it
        // was drawn.
        assertTrue(whitePixelsAround(Host.screenshot(activity), top + view.mainImage.getBitmapHeight() * 0.5f) > 20);
        // The corner pixel stays navy, so the text covers only part of the picture.
        assertEquals(NAVY, view.getFinalBitmap().getPixel(5, 5));
    }

    /**
     * Counts pixels whose red exceeds 200 across the full width, in the 40 rows from y − 20 up to
     * but not including y + 20. Rows outside the picture are not checked, so y must lie at least
     * 20 rows inside it.
     */
    private static int whitePixelsAround(Bitmap picture, float y) {
        int white = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int row = (int) y - 20; row < y + 20; row++) {
                if (Color.red(picture.getPixel(x, row)) > 200) white++;
            }
        }
        return white;
    }

    @Test
    public void fontColoursBackgroundAndSizeChangeTheText() {
        // Font position 1 gives a typeface other than the default, checked on the EditText.
        tap(activity.findViewById(R.id.font_recycler), 1);
        assertNotEquals(Typeface.DEFAULT, activity.editText.getTypeface());
        // Two layers are added so the test can show that a colour change reaches only the last
        // one.
        TextProperties below = addText("Below");
        TextProperties layer = addText("Hello");
        Bitmap plain = layer.getTextBitmap();
        // A tap beside the layers leaves the text added last as the one the colours change.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, top + 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, top + 20, 0));

        // Colour position 3 is #F44336; the earlier layer keeps its own colour.
        tap(activity.findViewById(R.id.color_recycler), 3);
        assertEquals(Color.parseColor("#F44336"), layer.textColor);
        assertNotEquals(layer.textColor, below.textColor);
        // A colour change renders a new text bitmap rather than redrawing the old one.
        assertNotSame(plain, layer.getTextBitmap());

        // Position 0 opens the colour picker dialog instead of applying a swatch.
        tap(activity.findViewById(R.id.color_recycler), 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = (ColorPickerView) shadowOf(picker).getView();
        wheel.getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The colour applied is the background of the fifth swatch tapped above, passed through by
        // the positive button.
        assertEquals(((ColorDrawable) wheel.getChildAt(4).getBackground()).getColor(), layer.textColor);

        tap(activity.findViewById(R.id.background_recycler), 1);
        // Background position 1 sets white behind the EditText.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.editText.getBackground()).getColor());
        // A cell reused for the other slot shows only that slot's swatch or picker.
        for (int id : new int[]{R.id.color_recycler, R.id.background_recycler}) {
            RecyclerView list = activity.findViewById(id);
            // Position 0 holds the picker and position 1 a swatch. Each holder is rebound with the
            // other's position, so the picker's icon and the swatch's colour must both be cleared.
            RecyclerView.ViewHolder pickerCell = list.findViewHolderForAdapterPosition(0), swatch = list.findViewHolderForAdapterPosition(1);
            ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(pickerCell, 1);
            ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(swatch, 0);
            int thumb = id == R.id.color_recycler ? R.id.thumb : R.id.img_color;
            assertNull(((ImageView) pickerCell.itemView.findViewById(thumb)).getDrawable());
            assertNull(swatch.itemView.findViewById(thumb).getBackground());
        }

        ((SeekBar) activity.findViewById(R.id.size_bar)).setProgress(30);
        Host.idle();
        // Bar progress 30 gives a text size of 40.
        assertEquals(40f, layer.textSize, 0f);
        // The whole text at the new size.
        assertTrue(activity.editText.getHeight() > 40);
        // The layer is redrawn from the resized EditText, so its height follows the field's
        // height.
        assertEquals(activity.editText.getHeight(), layer.getBitmapHeight());
    }

    @Test
    public void aLayerDragsRotatesAndScales() {
        TextProperties layer = addText("Hello");
        float x = layer.getCenterX(), y = layer.getCenterY();
        touch(MotionEvent.ACTION_DOWN, layer, 0, 0);
        touch(MotionEvent.ACTION_MOVE, layer, 15, 10);
        // A drag moves the layer's centre by the finger's offset: 15 right and 10 down.
        touch(MotionEvent.ACTION_UP, layer, 0, 0);
        assertEquals(x + 15, layer.getCenterX(), 0.01f);
        assertEquals(y + 10, layer.getCenterY(), 0.01f);

        // A second finger turning a quarter round the layer's centre on the screen; a drag on
        // that centre then still moves it.
        float cx = layer.getCenterX(), cy = layer.getCenterY() + top;
        // The first finger goes down on the layer's centre. The second goes down 50 px to its
        // right, at pointer index 1 as packed into the action.
        touch(MotionEvent.ACTION_DOWN, layer, 0, 0);
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, cx + 50, cy));
        // The second finger moves from 50 px right to 50 px below the centre. With y pointing
        // down, that is a quarter turn, so the angle, reduced to 0–360, should be about 90 within
        // 5 degrees.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, cx, cy + 50));
        assertEquals(90f, (layer.getAngle() + 360) % 360, 5f);
        touch(MotionEvent.ACTION_DOWN, layer, 0, 0);
        touch(MotionEvent.ACTION_MOVE, layer, 0, 20);
        // After rotation, a fresh 20 px downward drag still moves the centre 20 px down in screen
        // axes; cy − top turns the screen y back into the picture's.
        assertEquals(cy - top + 20, layer.getCenterY(), 0.01f);

        // A pinch whose first finger is on the layer scales it; one beside it scales nothing.
        Host.pinch(view, layer.getCenterX() + 115, layer.getCenterY() + top, 250, 500);
        // One pinch starting on the layer grows it beyond 1.3 times.
        assertTrue(layer.getmScaleFactor() > 1.3f);
        float scale = layer.getmScaleFactor();
        Host.pinch(view, 160, top + 20, 250, 500);
        // A pinch near the picture's top-left, off the layer, leaves the scale exactly unchanged.
        assertEquals(scale, layer.getmScaleFactor(), 0f);
        // The same pinch on another layer starts from that layer's own scale.
        activity.findViewById(R.id.sticker_btn).performClick();
        CommonInterface sticker = view.commonInterfaceArrayList.get(1);
        Host.pinch(view, sticker.getCenterX() + 115, sticker.getCenterY() + top, 250, 500);
        // The text layer also had one effective pinch. If both start at the same scale, equal
        // results show that the sticker's pinch did not build on the text layer's factor.
        assertEquals(layer.getmScaleFactor(), sticker.getmScaleFactor(), 0.01f);
    }

    /**
     * Builds a two-pointer event at the given points. The arguments after coords are meta state,
     * button state, x and y precision of 1, device id, edge flags, source and flags, all left at
     * 0.
     */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0, so the second needs id 1 to be a distinct
        // pointer.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aLongPressAsksToDeleteOkDeletesCancelKeeps() {
        TextProperties layer = addText("Hello");
        // Cancel comes first and must keep the one layer; OK then deletes it, leaving none.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            touch(MotionEvent.ACTION_DOWN, layer, 0, 0);
            // Letting time pass between down and up makes the press a long one, so the delete
            // dialog opens.
            Host.settle();
            touch(MotionEvent.ACTION_UP, layer, 0, 0);
            // This dialog is the AppCompat AlertDialog, unlike the colour picker's framework
            // AlertDialog.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            Host.idle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? 1 : 0, view.commonInterfaceArrayList.size());
        }
    }

    @Test
    public void aCustomImageViewIsAsTallAsItsPictureAtItsWidth() {
        CustomImageView image = new CustomImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The width is fixed at 320 and the height follows the 400×300 aspect: 320 × 300 / 400 =
        // 240.
        assertEquals(240, image.getMeasuredHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void theStickerButtonAddsALayerThatDrags() {
        activity.findViewById(R.id.sticker_btn).performClick();
        StickerInfo sticker = (StickerInfo) view.commonInterfaceArrayList.get(0);
        // It shows at the picture's centre, on a tall screen too.
        assertEquals(sticker.getBitmap().getPixel(48, 48), Host.screenshot(activity).getPixel(180, (int) top + 180));
        float x = sticker.getCenterX();
        touch(MotionEvent.ACTION_DOWN, sticker, 0, 0);
        touch(MotionEvent.ACTION_MOVE, sticker, -20, 0);
        // A 20 px leftward drag moves the sticker's centre 20 px left.
        assertEquals(x - 20, sticker.getCenterX(), 0.01f);
    }

    @Test
    public void doneShowsAndSavesTheComposedPicture() {
        TextProperties layer = addText("Hello");
        Host.screenshot(activity);
        activity.findViewById(R.id.done_btn).performClick();
        // Returns the FinalScreen that Done started, so its views can be read.
        FinalScreen screen = Host.nextStarted(activity, FinalScreen.class);

        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) screen.findViewById(R.id.final_image)).getDrawable()).getBitmap();
        // The screen shows exactly the composed picture.
        assertTrue(shown.sameAs(view.getFinalBitmap()));
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names the saved file after "Saved to ", and that path is decoded below.
        assertTrue(toast, toast.startsWith("Saved to "));
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(toast.substring("Saved to ".length()));
        // The file is saved at the picture's own 320 width, not the screen's.
        assertEquals(320, saved.getWidth());
        // The layer's centre is already in picture coordinates, so it indexes the saved file
        // without top.
        assertTrue(whitePixelsAround(saved, layer.getCenterY()) > 20);
    }
}
