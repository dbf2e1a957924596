package com.renlara.pipcamera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): runs the app in Robolectric as Android would. It starts the content
 * server, grants the permissions the manifest asks for, launches the launcher activity, runs the
 * main looper until the in-house app list has arrived and writes a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity, so the picker's requests find it. It is stopped in finally
        // even when the run fails.
        ContentServer server = ContentServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Grants exactly what the manifest requests, so no permission request stops the
            // launch.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
            // Waits up to 20 s. The app list comes from background work, which reaches the views
            // only while the main looper runs.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (activity.appRecyclerView.getAdapter() != null) {
                    break;
                }
                Thread.sleep(50);
            }
            // A little longer, for the icons.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            // Robolectric has no display surface, so the window is drawn into a bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start/home.png");
            // Creates target/start on the first run.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
