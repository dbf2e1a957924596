/*
 * Robolectric tests of PickerActivity's home screen: the app list read from the class-wide server,
 * the storage and camera permission flow, the rationale snackbar, the first tap that waits for an
 * interstitial and the next that starts CameraActivity, the hidden apps section when the server is
 * down, and the exit dialog on back. Each test builds a fresh activity through launch, after setUp
 * has cleared the static ad flag.
 */
package com.renlara.pipcamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerActivityTest {

    /**
     * One server serves the whole class, and every test shares it; server.down wraps the one test
     * that needs it unreachable.
     */
    @ClassRule
    public static final Host.Server server = new Host.Server();

    @Before
    public void setUp() {
        // The flag is static, so a value left by an earlier test would carry over.
        // firstTapLoadsTheInterstitialAndTheNextActs needs it false so that its first tap only
        // waits.
        PickerActivity.isAdLoaded = false;
    }

    private PickerActivity launch() {
        // setup() drives the activity through create, start and resume, so the permission check
        // and the server request have already begun when this returns.
        return Robolectric.buildActivity(PickerActivity.class).setup().get();
    }

    @Test
    public void homeScreenListsTheServersAppsWithoutItsOwn() {
        Host.grantPermissions();
        PickerActivity activity = launch();
        // The adapter is set only once the server's answer arrives, so the test waits for it
        // before reading the list.
        Host.waitUntil(() -> activity.appRecyclerView.getAdapter() != null);

        assertEquals(View.VISIBLE, activity.appAdLayout.getVisibility());
        RecyclerView list = activity.appRecyclerView;
        // The RecyclerView creates child rows only during layout. It is measured 480 px wide with
        // unbounded height so that both rows exist and getChildAt(1) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Photo Notes", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Puzzle Box", ((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText().toString());
        assertTrue(activity.havePermission);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void withoutPermissionsTheHomeScreenAsksForThem() {
        PickerActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The order matters: the grant results in the calls below are matched by index, storage
        // first and camera second.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        assertFalse(activity.havePermission);
        // Storage granted but the camera denied is not enough; both granted is.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.havePermission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.havePermission);
    }

    @Test
    public void aDueRationaleShowsTheSnackbarWhoseActionAsks() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PickerActivity activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        View snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbarText);
        ((View) activity.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        // Only the snackbar's action makes the request.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void firstTapLoadsTheInterstitialAndTheNextActs() {
        Host.grantPermissions();
        PickerActivity activity = launch();
        // isAdLoaded is false, so the first tap shows the wait layout and starts nothing.
        activity.cam_btn.performClick();
        assertEquals(View.VISIBLE, activity.waitLayout.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the queued ad callback has run, the wait layout is gone and a second tap goes
        // straight to CameraActivity.
        Host.settle();
        assertEquals(View.GONE, activity.waitLayout.getVisibility());
        activity.cam_btn.performClick();
        // getNextStartedActivity returns the intent of the activity the tap started, here
        // CameraActivity.
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheServerDownTheAppsSectionStaysHidden() throws Exception {
        server.down(() -> {
            PickerActivity activity = launch();
            Host.settle();
            // When the app list can't be fetched, the section stays GONE rather than showing
            // empty.
            assertEquals(View.GONE, activity.appAdLayout.getVisibility());
        });
    }

    @Test
    public void backShowsTheExitDialogNoStaysYesLeaves() {
        // No permissions are granted here; the back dialog works regardless.
        PickerActivity activity = launch();
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no_btn).performClick();
        // No dismisses the dialog and leaves the activity running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The dialog fetched above is used again rather than looked up afresh, so its yes button
        // must still finish the activity after the second back.
        activity.onBackPressed();
        dialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
