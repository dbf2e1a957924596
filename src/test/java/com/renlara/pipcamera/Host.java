package com.renlara.pipcamera;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: permissions as a user grants them, and running the main looper while the
 * app's background work (AsyncTasks, Volley, the content server) goes on.
 */
public class Host {

    /**
     * Granted and denied as one set by the tests.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    /** The content server for a test class: up for its tests, and down for a while when a test asks. */
    public static class Server extends ExternalResource {
        private ContentServer server;

        @Override
        protected void before() throws IOException {
            server = ContentServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }

        /**
         * Restarts through before() even if the test throws, so later tests in the class find the
         * server up.
         */
        public void down(Runnable test) throws IOException {
            server.stop();
            try {
                test.run();
            } finally {
                before();
            }
        }
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Fails after 15 s. The condition is checked before each 20 ms slice, so a condition that
        // is already true costs nothing.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idleFor advances the paused main looper's clock so delayed messages run. The sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper over the next frames: layout, drawing, dialog button messages. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the screen shows: Robolectric has no display surface, so the test draws the window. */
    public static Bitmap screenshot(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the main looper for a while, so that work which should not happen gets its chance. */
    public static void settle() {
        // Waits 1 s of wall time, with the main looper run all along.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * A 300x200 photo: its centred square red, a green strip left and right of it.
     */
    public static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // 200 px of red centred in 300 leaves green at x 0 to 50 and 250 to 300.
        new Canvas(photo).drawRect(50, 0, 250, 200, paint(Color.RED));
        return photo;
    }

    public static Uri savePhoto(Bitmap photo) throws IOException {
        // Always the same file name, so each call overwrites the last photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** A finger's tap at the middle of the view, sent to its window as the screen sends it. */
    public static void tap(View view) {
        // Idles first so layout has given the view its place and size.
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Uses the window location, because the events go to the root view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A two-finger pinch about (x, y), the fingers' gap going from startGap to endGap. */
    public static void pinch(View view, float x, float y, float startGap, float endGap) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - startGap / 2, y, 0));
        // Pointer index 1 shifted into the action marks the second finger.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | secondFinger, x, y, startGap));
        for (int i = 1; i <= 5; i++) {
            // Five even steps. A gap going from 500 to 250 moves through 450, 400, 350, 300 and
            // 250.
            view.dispatchTouchEvent(twoFingers(time + 20 * i, MotionEvent.ACTION_MOVE, x, y, startGap + (endGap - startGap) * i / 5));
        }
        view.dispatchTouchEvent(twoFingers(time + 120, MotionEvent.ACTION_POINTER_UP | secondFinger, x, y, endGap));
    }

    private static MotionEvent twoFingers(long downTime, int action, float x, float y, float gap) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // The fingers sit gap / 2 on either side of x.
            coords[i].x = x + (i == 0 ? -gap : gap) / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers, no meta or button state, precision 1, with device, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(downTime, downTime + 120, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Reads a private field of the app's code, for what no view shows under Robolectric (GL). */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up the superclasses until the field is found. Past the last class it rethrows
        // NoSuchFieldException.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    /** The folder where the store unzips packs: <external storage>/<app_name>/.pip. */
    public static File packs() {
        return new File(Environment.getExternalStorageDirectory(), "PIP Camera/.pip");
    }

    /** Puts a pack the content server holds on the device, as the store would. */
    public static File installPack(String name) throws IOException {
        File pack = new File(packs(), name);
        pack.mkdirs();
        // Throws NullPointerException if the server data has no pack by that name, since listFiles
        // then returns null. Installing the same pack twice throws FileAlreadyExistsException.
        for (File file : new File("stubs/server-data/packs", name).listFiles()) {
            Files.copy(file.toPath(), new File(pack, file.getName()).toPath());
        }
        return pack;
    }

    public static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
        // Consumes the last started intent and builds a set-up activity from it.
        return org.robolectric.Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
