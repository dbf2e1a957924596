/*
 * Drives CameraActivity under Robolectric with two fake cameras, a pack named teal copied onto
 * storage, and the activity started from the intent that the picker's camera button sends. No GL
 * surface exists here, so the tests read the renderer's private layers by reflection and make its
 * surface and frame calls themselves through drawOneFrame. They check the first frame over the
 * blurred preview, the frame and shape lists, switching camera, capture, the navigation buttons,
 * packs applied on resume and the exit dialog.
 */
package com.renlara.pipcamera;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.pipcamera.render.Effect;
import com.renlara.pipcamera.render.GPUImageFastPseudoGaussianBlurFilter;
import com.renlara.pipcamera.render.MGPUImage;
import com.renlara.pipcamera.render.MGPUImageRenderer;
import com.renlara.pipcamera.store.StoreActivity;
import com.renlara.pipcamera.text.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap and Canvas produce real pixels, which every getPixel assertion
 * here relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * Kept so that a test can pause and resume the same activity.
     */
    ActivityController<CameraActivity> controller;
    CameraActivity activity;
    /**
     * Source of the layers that layer() reads: "mask", "effect" and "frame".
     */
    MGPUImageRenderer renderer;
    /**
     * Folder of the installed teal pack; its absolute path is the parent name its effect item
     * gets.
     */
    File teal;

    @Before
    public void setUp() throws Exception {
        // Id 0 is the back camera and id 1 is the front one; the switch test expects id 0 to open
        // after one tap, so the activity starts on id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Host.grantPermissions();
        teal = Host.installPack("teal");

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        // Set after the picker is built but before the tap, so the tap starts the camera screen
        // instead of going through the ad step first.
        PickerActivity.isAdLoaded = true;
        picker.cam_btn.performClick();
        // The camera screen is built from the intent the picker really started, so it gets
        // whatever the picker put into it.
        controller = Robolectric.buildActivity(CameraActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        activity = controller.get();
        renderer = ((MGPUImage) Host.field(activity, "mGPUImage")).mRenderer;
        // Effects load in the background: wait for the first item to be applied and for three list
        // entries, the two built-in frames plus teal.
        Host.waitUntil(() -> activity.effectItem != null && activity.effectItemArrayList.size() == 3);
    }

    private Effect layer(String name) throws Exception {
        return (Effect) Host.field(renderer, name);
    }

    /** What the GL thread does once the surface exists; Robolectric creates none. */
    private void drawOneFrame() {
        // The order follows the GL thread: surface created, then sized to 320x320, then one frame
        // drawn; the blur filter and the capture readback both depend on that draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 320);
        renderer.onDrawFrame(null);
    }

    @Test
    public void thePreviewIsBlurredWithTheFirstFrameOverIt() throws Exception {
        assertEquals("frame/blue", activity.effectItem.getParentName());
        assertTrue(layer("mask").isMask);
        assertEquals(200, layer("mask").mBitmap.getWidth());
        // Pixel (100, 30) lies above the window's top edge at 40, so it shows the frame's own
        // colour rather than the preview.
        assertEquals(Color.rgb(33, 150, 243), layer("effect").mBitmap.getPixel(100, 30));
        // The window (40, 40, 160, 160) of the 200 px mask, in GL coordinates.
        float[] window = (float[]) Host.field(layer("frame"), "vertices");
        // Each mask edge maps to GL as x / 200 * 2 - 1, so 40 gives -0.6 and 160 gives 0.6; the
        // corners run bottom-left, top-left, top-right, bottom-right.
        assertArrayEquals(new float[]{-0.6f, -0.6f, 0, -0.6f, 0.6f, 0, 0.6f, 0.6f, 0, 0.6f, -0.6f, 0}, window, 0.0001f);
        // The Camera object sits two fields deep: inside mCamera, then in its mCameraInstance.
        Camera camera = (Camera) Host.field(Host.field(activity, "mCamera"), "mCameraInstance");
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        // Sizes listed smallest first: the widest that fits the screen.
        Camera.Parameters sizes = camera.getParameters();
        sizes.set("preview-size-values", "176x144,240x160,320x240,640x480");
        // With a limit of 320, 640x480 is too wide and 320x240 is the widest left, so width 320 is
        // picked.
        assertEquals(320, activity.getBestPreviewSize(320, sizes).width);

        // Once drawing runs, each preview frame (NV21, mid grey) becomes the window's picture.
        drawOneFrame();
        assertTrue(Host.field(renderer, "filter") instanceof GPUImageFastPseudoGaussianBlurFilter);
        // An NV21 frame is a full-size Y plane plus a half-size interleaved VU plane: 320 * 240 *
        // 3 / 2 = 115200 bytes.
        byte[] grey = new byte[320 * 240 * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        shadowOf(camera).invokePreviewCallback(grey);
        // With Y, U and V all at 128 the chroma is neutral, and 1.164 * (128 - 16) rounds to 130
        // for each channel.
        assertEquals(Color.rgb(130, 130, 130), layer("frame").mBitmap.getPixel(10, 10));
    }

    @Test
    public void framesThenPacksAreListedAndShapesSwapInOnTap() throws Exception {
        List<String> frames = new ArrayList<>();
        for (EffectItem item : activity.effectItemArrayList) frames.add(item.getParentName());
        // Built-in frames come first in asset order, then packs found on the device, listed by
        // absolute path.
        assertEquals(Arrays.asList("frame/blue", "frame/red", teal.getAbsolutePath()), frames);

        // Opening the shape list swaps the bottom strip: shape_thumb shows and pip_thumb is
        // hidden.
        activity.findViewById(R.id.shape).performClick();
        assertEquals(View.VISIBLE, activity.shape_thumb.getVisibility());
        assertEquals(View.GONE, activity.pip_thumb.getVisibility());
        // Shape thumbnails are filled in asynchronously, so wait until at least the second one
        // exists before tapping it.
        Host.waitUntil(() -> activity.shape_thumb.getChildCount() >= 2);
        activity.shape_thumb.getChildAt(1).performClick();
        Host.waitUntil(() -> activity.effectItem.getParentName().equals("shapes/square"));
        assertEquals(Color.rgb(142, 36, 170), layer("effect").mBitmap.getPixel(100, 40));
        // Lets pending main-looper work run, so the highlight colours checked next are the final
        // ones: the tapped shape highlighted and the other reset to grey.
        Host.settle();
        assertEquals(Color.parseColor("#81c784"), ((ColorDrawable) activity.shape_thumb.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.GRAY, ((ColorDrawable) activity.shape_thumb.getChildAt(0).getBackground()).getColor());

        // Back with the shape list open only closes the list; no exit dialog is shown, unlike a
        // back press from the frame strip.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.shape_thumb.getVisibility());
        assertEquals(View.VISIBLE, activity.pip_thumb.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchCameraMovesToTheBackCameraUnmirrored() {
        // Mirroring is on at start because the front camera, id 1, is the one opened first.
        assertTrue(renderer.effectFlipHorizontal);
        activity.findViewById(R.id.pip_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(renderer.effectFlipHorizontal);
    }

    @Test
    public void captureReadsTheDrawnFrameBackAndOpensTheTextEditor() {
        // The click only asks for a capture; the readback happens in the next onDrawFrame, so a
        // frame must be drawn before TextActivity can start.
        activity.findViewById(R.id.pip_capture).performClick();
        drawOneFrame();
        Host.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The captured bitmap takes the 320x320 surface size given in drawOneFrame.
        assertEquals(320, FinalScreen.finalBitmap.getWidth());
        assertEquals(320, FinalScreen.finalBitmap.getHeight());
        assertFalse(MGPUImage.isCreated);
    }

    @Test
    public void galleryAndMoreButtonsOpenTheirScreens() {
        // Runs layout first, so each button has a text layout and a width to measure.
        Host.idle();
        for (int id : new int[]{R.id.pip_gallery, R.id.shape, R.id.pip_capture, R.id.pip_switch_camera, R.id.more_btn}) {
            Button button = activity.findViewById(id);
            assertEquals(1, button.getLineCount());
            // The first line's width must fit inside the button minus its left and right padding,
            // meaning no label is cut off.
            assertTrue(button.getLayout().getLineWidth(0) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
        // Host.tap sends the touch through the window, so a view drawn over the button would take
        // it instead of the button.
        Host.tap(activity.findViewById(R.id.pip_gallery));
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.tap(activity.findViewById(R.id.more_btn));
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppliedPackIsLoadedOnResumeAndABrokenOneKeepsTheCurrent() throws Exception {
        // A pack folder name under the packs directory; the activity picks it up when resumed,
        // hence the pause and resume that follow.
        CameraActivity.path = "teal";
        controller.pause().resume();
        Host.waitUntil(() -> activity.effectItem.getParentName().equals(teal.getAbsolutePath()));
        assertEquals(Color.rgb(0, 150, 136), layer("effect").mBitmap.getPixel(100, 20));

        File broken = new File(Host.packs(), "broken");
        broken.mkdirs();
        // The broken pack holds only teal's source.png, so loading it fails and the teal item must
        // stay current.
        Files.copy(new File(teal, "source.png").toPath(), new File(broken, "source.png").toPath());
        CameraActivity.path = "broken";
        controller.pause().resume();
        // Waits on the toast because the failed load finishes on a background task.
        Host.waitUntil(() -> "Please download Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(teal.getAbsolutePath(), activity.effectItem.getParentName());

        // A pack whose mask is no picture leaves the current frame on the preview too.
        File noMask = Host.installPack("pink");
        Files.write(new File(noMask, "mask.png").toPath(), new byte[]{1});
        CameraActivity.path = "pink";
        controller.pause().resume();
        Host.waitUntil(() -> activity.effectItem.getParentName().equals(noMask.getAbsolutePath()));
        // Here the current item does change to pink, yet the effect bitmap at (100, 20) keeps
        // teal's colour.
        assertEquals(Color.rgb(0, 150, 136), layer("effect").mBitmap.getPixel(100, 20));
    }

    @Test
    public void backShowsTheExitDialogNoStaysYesLeaves() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog: the activity keeps running.
        dialog.findViewById(R.id.no_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back press shows the dialog again, and Yes finishes the activity.
        dialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
