/*
 * Follows the picker's home-screen actions to the screens they start, using Robolectric's record
 * of started intents in place of other apps. Gallery and camera pictures go through the crop
 * activity, which crop() runs, and must reach GalleryActivity as a 200 px square at imageUri; a
 * cancelled step or a denied permission must start nothing further. The app icon, games and
 * publisher links are checked for their market: intents and for the web addresses used when no app
 * handles those. One content server serves the whole class.
 */
package com.renlara.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActionsTest {

    /**
     * Started once before this class's tests and stopped after the last one.
     */
    @ClassRule
    public static final Host.Server server = new Host.Server();

    PickerActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots across tests while each test has a new data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null owner;
        // clearing it before the activity is built lets the provider rebuild its roots for this
        // test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Host.grantPermissions();
        activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        // The first tap's interstitial (tested in PickerActivityTest) has been through.
        PickerActivity.isAdLoaded = true;
    }

    /** Runs the crop replacement on the crop request and hands its result back to the picker. */
    private void crop() {
        // The crop request is whatever the picker started last, so crop() must follow the pick or
        // capture result directly.
        Intent cropRequest = shadowOf(activity).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        shadowOf(activity).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private void assertGalleryOpensWithTheCroppedSquare() {
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The crop writes its output to the file at imageUri, which is read back from disk here.
        Bitmap cropped = BitmapFactory.decodeFile(PickerActivity.imageUri.getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // The corners sit 2 px in from the edges, and the thresholds allow for resampling and
        // blending: the photo's centred 200 px square is red, so a centred square crop is red
        // corner to corner.
        for (int[] corner : new int[][]{{2, 2}, {197, 2}, {2, 197}, {197, 197}}) {
            assertTrue(Color.red(cropped.getPixel(corner[0], corner[1])) > 200);
            assertTrue(Color.green(cropped.getPixel(corner[0], corner[1])) < 60);
        }
    }

    @Test
    public void galleryPickIsCroppedToItsCentredSquareAndOpensTheEditor() throws Exception {
        activity.gal_btn.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Host.savePhoto(Host.photo())));
        crop();
        // The crop output goes to a file named temp in the cache folder.
        assertEquals(new File(activity.getCacheDir(), "temp").getPath(), PickerActivity.imageUri.getPath());
        assertGalleryOpensWithTheCroppedSquare();
    }

    @Test
    public void aCancelledPickOrCropOpensNothing() throws Exception {
        activity.gal_btn.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick must not go on to start the crop.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A source the crop can't read comes back as RESULT_CANCELED.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere.png"))));
        // This time the crop runs and returns RESULT_CANCELED, and the picker must not open the
        // gallery.
        crop();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPictureGoesThroughTheFileProviderAndTheCrop() throws Exception {
        activity.pickfromCamera();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // A content Uri under the app's package authority is what the FileProvider hands the
        // camera app.
        assertEquals("com.renlara.pipcamera", output.getAuthority());

        // The camera app writes its picture to the Uri it was given.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Host.photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data: the picker must read the picture from the Uri it handed out.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop();
        assertGalleryOpensWithTheCroppedSquare();
    }

    @Test
    public void cameraButtonWithoutPermissionAsksAgainAndOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Host.PERMISSIONS);
        // Reset as well, so the tap checks the permissions again rather than using the earlier
        // answer.
        activity.havePermission = false;
        activity.cam_btn.performClick();
        // The permission request is the only thing started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The queue is now empty, so nothing else, such as the camera intent, was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appIconOpensItsStorePageWithTheWebFallback() throws Exception {
        // The app list is filled from a server response, so its adapter comes later.
        Host.waitUntil(() -> activity.appRecyclerView.getAdapter() != null);
        RecyclerView list = activity.appRecyclerView;
        // Exactly 480 px wide with no height limit, so the RecyclerView lays out its children and
        // the second item's view exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View icon = list.getChildAt(1).findViewById(R.id.app_icon);
        // Taken before the tap, so only threads started by the icon's requests count as new.
        Set<Thread> before = volleyThreads();

        icon.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.puzzlebox"), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.puzzlebox");
        // The second tap finds no app for market: and must fall back to the play.google.com page.
        onlyTheWebHandles(web);
        icon.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        // The counters' request queues stop once their requests are done.
        Host.waitUntil(() -> before.containsAll(volleyThreads()));
    }

    private static Set<Thread> volleyThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Keeps only live threads whose class is in Volley's package.
        threads.removeIf(thread -> !thread.isAlive() || !thread.getClass().getName().startsWith("com.android.volley."));
        return threads;
    }

    @Test
    public void gamesOpensTheCustomTabAndMoreThePublisherPage() {
        activity.findViewById(R.id.play_games).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        // The games page opens in a custom tab tied to a fixed browser package.
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("games.gamezop.com", tab.getData().getHost());

        activity.findViewById(R.id.more).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Sample+Dev+Studio"), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Sample+Dev+Studio");
        onlyTheWebHandles(web);
        activity.findViewById(R.id.more).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    /** From here on only a browser for this page is installed: market: links find no app. */
    private void onlyTheWebHandles(Uri page) {
        // With activity checks on, starting an intent that no app resolves fails, which is what
        // makes the market: link fail and the fallback run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registered only for this exact ACTION_VIEW intent on this page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
    }
}
