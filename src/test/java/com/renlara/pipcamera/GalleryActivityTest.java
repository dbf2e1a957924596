/*
 * Opens GalleryActivity on a 300x200 test photo saved where the picker leaves its crop, and checks
 * what its CustomView draws by rendering the view into a bitmap. Points are given in the 200 px
 * mask's coordinates and turned into screen pixels with scale; drags and pinches go straight to
 * the view's touch handling. The tests cover the first frame and the frame list, moving and
 * zooming the photo within limits, effect loads that fail or have no mask, and handing the
 * composed square to the text editor.
 */
package com.renlara.pipcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.pipcamera.text.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    GalleryActivity activity;
    CustomView view;
    /** Screen pixels per mask pixel: the 200 px masks fill the screen's width. */
    float scale;

    @Before
    public void setUp() throws Exception {
        Host.grantPermissions();
        // As the picker leaves it after the crop.
        PickerActivity.imageUri = Host.savePhoto(Host.photo());
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        view = activity.customView;
        // For example, a 400 px wide screen gives a scale of 2, so mask point (100, 34) is screen
        // pixel (200, 68).
        scale = view.screenWidth / 200f;
        // The photo is decoded in the background; the tests need it placed before they draw or
        // touch.
        Host.waitUntil(() -> view.customImage != null);
    }

    /**
     * Draws the whole view into a square bitmap one screen wide and reads the pixel at the scaled
     * mask point.
     */
    private int drawnAt(float maskX, float maskY) {
        Bitmap drawn = Bitmap.createBitmap(view.screenWidth, view.screenWidth, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel((int) (maskX * scale), (int) (maskY * scale));
    }

    /**
     * One down, one move and one up, so the whole offset arrives as a single move and is accepted
     * or refused as one step.
     */
    private void drag(float dx, float dy) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void thePhotoShowsInTheFirstFrameAndATapChangesTheFrame() {
        assertEquals("frame/blue", view.effectItem.getParentName());
        // The window's centre shows the photo's red middle; (100, 34) lies above the window in the
        // frame's border.
        assertEquals(Color.RED, drawnAt(100, 100));
        assertEquals(Color.rgb(33, 150, 243), drawnAt(100, 34));
        // The background photo covers the whole square: its left strip shows at the bottom corner.
        assertEquals(Color.GREEN, drawnAt(5, 195));

        RecyclerView frames = activity.findViewById(R.id.gallery_recycler);
        // Only the two built-in frames, because this class installs no pack.
        assertEquals(2, frames.getAdapter().getItemCount());
        frames.getChildAt(1).performClick();
        Host.waitUntil(() -> view.effectItem.getParentName().equals("frame/red"));
        assertEquals(Color.RED, drawnAt(100, 100));
        assertEquals(Color.rgb(229, 57, 53), drawnAt(100, 34));
    }

    @Test
    public void aDragMovesThePhotoOnlyWhileItCoversTheWindow() {
        // The 300x200 photo covers the 120 px window at 0.6: 180x120, room to move 30 px sideways.
        float cx = view.customImage.cx, cy = view.customImage.cy;
        drag(10, 10);
        // The photo's height exactly fills the window, so it has no room vertically and cy stays
        // put while cx moves by 10.
        assertEquals(cx + 10, view.customImage.cx, 0.01f);
        assertEquals(cy, view.customImage.cy, 0.01f);
        // Green from the photo's left strip now shows inside the window.
        assertEquals(Color.GREEN, drawnAt(45, 100));

        // A further 40 would put the photo 50 px off centre, past its 30 px of room, so the move
        // is refused whole rather than clamped, and cx stays at +10.
        drag(40, 0);
        assertEquals(cx + 10, view.customImage.cx, 0.01f);
    }

    @Test
    public void aPinchZoomsButNeverBelowTheCoverScale() {
        float cover = view.customImage.getScaleFactor();
        // Fingers closing from 500 to 250 would zoom out, but the scale stays at the cover value.
        Host.pinch(view, 160, 160, 500, 250);
        assertEquals(cover, view.customImage.getScaleFactor(), 0.0001f);
        Host.pinch(view, 160, 160, 250, 500);
        // Fingers opening from 250 to 500 must raise the scale by more than 1.3 times the cover
        // scale.
        assertTrue(view.customImage.getScaleFactor() > cover * 1.3f);
    }

    @Test
    public void aFrameWithoutEffectDataKeepsTheCurrentOneAndOneWithoutAMaskDrawsNone() throws Exception {
        EffectItem broken = new EffectItem();
        broken.setParentName("frame/missing");
        // No effect data exists for frame/missing; settle gives the task time to fail, after which
        // the blue frame must still be current.
        new LoadEffectDetailAsync(activity, broken, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Host.settle();
        assertEquals("frame/blue", view.effectItem.getParentName());

        File pack = Host.installPack("pink");
        // A one-byte mask.png cannot be decoded as a picture.
        Files.write(new File(pack, "mask.png").toPath(), new byte[]{1});
        EffectItem noMask = new EffectItem();
        noMask.setParentName(pack.getAbsolutePath());
        noMask.setFromDevice(true);
        new LoadEffectDetailAsync(activity, noMask, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Compares by identity: the view must hold this very item once the load ends.
        Host.waitUntil(() -> view.effectItem == noMask);
        // The background photo alone: its left strip where the frame was.
        assertEquals(Color.GREEN, drawnAt(5, 100));
    }

    @Test
    public void nextHandsTheComposedSquareToTheTextEditor() {
        // Read before Next so the saved bitmap can be compared pixel for pixel with what the view
        // showed.
        int drawn = drawnAt(100, 100);
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(TextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The handed-over bitmap is one screen wide, the same size drawnAt renders.
        assertEquals(view.screenWidth, FinalScreen.finalBitmap.getWidth());
        assertEquals(drawn, FinalScreen.finalBitmap.getPixel((int) (100 * scale), (int) (100 * scale)));
    }
}
