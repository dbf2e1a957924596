/*
 * Robolectric tests of StoreActivity against the class-wide server's two packs, "teal" and "pink".
 * They cover the row states (Download, or Try Now for a pack already on the device), trying a pack
 * through CameraActivity.path, downloading and unzipping into the packs folder, and unzipping a
 * response sent without a length. They also cover skipping a zip entry that would land outside
 * that folder, and what the screen shows when the server fails. openStore and row are the shared
 * entry points, and both assume exactly two rows.
 */
package com.renlara.pipcamera.store;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renlara.pipcamera.CameraActivity;
import com.renlara.pipcamera.Host;
import com.renlara.pipcamera.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreActivityTest {

    @ClassRule
    public static final Host.Server server = new Host.Server();

    /**
     * Waits until both rows are laid out, since row() looks views up by position and gets null for
     * rows not yet laid out.
     */
    private StoreActivity openStore() {
        Host.grantPermissions();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        Host.waitUntil(() -> store.store_recycler_view.getChildCount() == 2);
        return store;
    }

    private View row(StoreActivity store, String name) {
        for (int i = 0; i < 2; i++) {
            if (store.rowItemArrayList.get(i).getName().equals(name)) {
                return store.store_recycler_view.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theStoreListsTheServersPacksAndTriesOneOnTheDevice() throws Exception {
        // Installing teal before the store opens makes its row the "Try Now" case.
        Host.installPack("teal");
        StoreActivity store = openStore();
        assertEquals(new HashSet<>(Arrays.asList("teal", "pink")),
                new HashSet<>(Arrays.asList(store.rowItemArrayList.get(0).getName(), store.rowItemArrayList.get(1).getName())));
        assertEquals(64, row(store, "pink").findViewById(R.id.thumbview).getLayoutParams().width);
        assertEquals(64, row(store, "pink").findViewById(R.id.thumbview).getLayoutParams().height);
        assertEquals("Download", ((TextView) row(store, "pink").findViewById(R.id.row_text)).getText().toString());
        assertEquals("Try Now", ((TextView) row(store, "teal").findViewById(R.id.row_text)).getText().toString());
        // A pack on the device gets the adapter's shared drawable as its button background, and a
        // downloadable one does not.
        assertEquals(store.storeRowItemAdapter.drawable, row(store, "teal").findViewById(R.id.download_button).getBackground());

        // Trying an installed pack hands its name to CameraActivity.path and closes the store.
        row(store, "teal").findViewById(R.id.download_button).performClick();
        assertEquals("teal", CameraActivity.path);
        assertTrue(store.isFinishing());

        // A row that showed the tried pack, reused for the other one, looks as that one is.
        View reused = row(store, "teal");
        // The two positions are 0 and 1, so 1 minus teal's position is pink's. For example, teal
        // at 0 gives pink at 1.
        int pink = 1 - store.store_recycler_view.getChildAdapterPosition(reused);
        // The teal row's holder is rebound with pink's data. This checks that binding resets the
        // text and background instead of keeping teal's.
        store.storeRowItemAdapter.onBindViewHolder((StoreRowItemAdapter.MyViewHolder) store.store_recycler_view.getChildViewHolder(reused), pink);
        assertEquals("Download", ((TextView) reused.findViewById(R.id.row_text)).getText().toString());
        assertNotEquals(store.storeRowItemAdapter.drawable, reused.findViewById(R.id.download_button).getBackground());
    }

    @Test
    public void aDownloadIsUnzippedIntoPipAndApplied() {
        StoreActivity store = openStore();
        row(store, "pink").findViewById(R.id.download_button).performClick();
        // The download runs off the main thread, so the test waits for the bar's text to turn to
        // "Apply", which marks the end of the unzip.
        Host.waitUntil(() -> "Apply".contentEquals(store.progress_text.getText()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(100, store.dialogProgress.getProgress());
        File pack = new File(Host.packs(), "pink");
        // Each of these four files must exist in packs/pink after unzipping.
        for (String file : new String[]{"thumb.png", "source.png", "mask.png", "effect.json"}) {
            assertTrue(file, new File(pack, file).isFile());
        }
        assertEquals("Try Now", ((TextView) row(store, "pink").findViewById(R.id.row_text)).getText().toString());
        // The word "Apply" lies on the bar: a tap on it applies the pack.
        Host.tap(store.progress_text);
        assertEquals("pink", CameraActivity.path);
        assertTrue(store.isFinishing());
    }

    @Test
    public void aZipEntryThatWouldLeavePipIsSkipped() throws Exception {
        RowItem rowItem = new RowItem();
        rowItem.setName("odd");
        // The task is built only to reach unzip directly; the third argument is null, and no
        // download happens.
        DownloadAsyncTask task = new DownloadAsyncTask(rowItem, openStore(), null);
        new File(Host.packs(), "odd").mkdirs();
        File zip = new File(Host.packs(), "odd/odd.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are written without data, which is enough to test where unzip places files.
            out.putNextEntry(new ZipEntry("odd/effect.json"));
            out.putNextEntry(new ZipEntry("../outside.txt"));
        }
        // The destination ends in a slash, and entry names are appended to it.
        task.unzip(zip.getPath(), Host.packs() + "/");
        assertTrue(new File(Host.packs(), "odd/effect.json").exists());
        assertFalse(new File(Host.packs().getParentFile(), "outside.txt").exists());
    }

    @Test
    public void aZipSentWithoutItsLengthIsUnzippedToo() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length, which
            // is the case under test.
            exchange.sendResponseHeaders(200, 0);
            try (ZipOutputStream out = new ZipOutputStream(exchange.getResponseBody())) {
                out.putNextEntry(new ZipEntry("chunked/effect.json"));
            }
        });
        chunked.start();
        RowItem rowItem = new RowItem();
        rowItem.setName("chunked");
        rowItem.setSourcePath("http://localhost:" + chunked.getAddress().getPort() + "/");
        // doInBackground is called on the test thread, so the download and unzip finish before the
        // server stops and the file is checked.
        new DownloadAsyncTask(rowItem, openStore(), null).doInBackground();
        chunked.stop(0);
        assertTrue(new File(Host.packs(), "chunked/effect.json").exists());
    }

    @Test
    public void aFailedDownloadIsReportedAndNotApplied() throws Exception {
        StoreActivity store = openStore();
        // The store opens while the server is up, so the rows exist; only the tap happens while it
        // is down.
        server.down(() -> {
            row(store, "pink").findViewById(R.id.download_button).performClick();
            Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            assertEquals("Download", ((TextView) row(store, "pink").findViewById(R.id.row_text)).getText().toString());
            assertFalse("Apply".contentEquals(store.progress_text.getText()));
            // A failed download leaves no pack folder behind, so the row can't turn to "Try Now".
            assertFalse(new File(Host.packs(), "pink").exists());
        });
    }

    @Test
    public void withTheServerDownTheListStaysEmpty() throws Exception {
        server.down(() -> {
            StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
            Host.settle();
            assertEquals(0, store.rowItemArrayList.size());
            // With no list there is no dialog either; none has been shown at all.
            assertNull(ShadowDialog.getLatestDialog());
        });
    }
}
