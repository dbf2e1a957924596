/*
 * Downloads one store item's zip archive over HTTP into a per-item folder under external storage.
 * It then extracts the archive into the shared .pip folder, all on a background thread.
 * downloadFile sets isDownload and reports percent progress, and only after that does unzip run,
 * setting isUnzip once every entry is handled. The two flags link the steps: onPostExecute copies
 * isUnzip into the item's downloaded state and passes the item to the callback. When extraction
 * did not succeed, the per-item folder and its files are removed.
 */
package com.renlara.pipcamera.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.pipcamera.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAsyncTask extends AsyncTask<Void,Integer , Void> {
    Context context;
    RowItem rowItem;
    /**
     * Set true by downloadFile when the bytes read reach the reported length, or whenever the
     * length is unknown; an exception resets it to false.
     */
    boolean isDownload = false;
    DownloadCallback downloadCallback;
    /**
     * Set only when unzip completes without an exception; it decides both the cleanup in
     * doInBackground and the downloaded state reported to the callback.
     */
    boolean isUnzip = false;
    String downloadPath = null;
    public DownloadAsyncTask(RowItem rowItem,Context context,DownloadCallback downloadCallback) {
        this.context = context;
        this.rowItem = rowItem;
        this.downloadCallback = downloadCallback;
        // Root folder shared by all items, <external storage>/<app name>/.pip, with no trailing
        // slash, so each later path adds "/" itself.
        downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/.pip";
        final File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Per-item folder that holds the downloaded zip; it is also the folder deleted when
        // extraction fails.
        final File file = new File(downloadPath + "/" + rowItem.getName());
        if (!file.exists()) {
            file.mkdirs();
        }

        downloadFile(rowItem.getSourcePath(), downloadPath);

        if(isDownload){
           // The archive path matches the one downloadFile writes to, and entries are extracted
           // directly under the root folder, beside the item folder rather than inside it.
           unzip(downloadPath +"/" + rowItem.getName() + "/" + rowItem.getName() + ".zip",
                   downloadPath+"/");
        }
        if (!isUnzip) {
            // listFiles gives null if the folder is missing, which the loop guard covers; only
            // direct children are deleted, and the folder itself is removed only once empty.
            File[] parts = file.listFiles();
            for (int i = 0; parts != null && i < parts.length; i++) {
                parts[i].delete();
            }
            file.delete();
        }
        return null;
    }
    public void downloadFile(String url, String folder) {
        OutputStream output = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL serverPath = new URL(url);
            connection = (HttpURLConnection) serverPath.openConnection();
            connection.connect();
            // Forces the request to be sent; the status is not checked here, and getInputStream
            // throws for error statuses, which lands in the catch.
            connection.getResponseCode();

            // -1 when the server sends no length.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            File file = new File(folder + "/" + rowItem.getName());

            if (!file.exists()) {
                file.mkdirs();
            }
            output = new FileOutputStream(folder + "/" + rowItem.getName() + "/" + rowItem.getName() + ".zip");
            byte data[] = new byte[4096];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    input.close();
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) {// only if total length is known
                    // Percent of bytes so far, e.g. 409600 of 1638400 bytes gives 25; total is a
                    // long, so total * 100 does not overflow for large files.
                    publishProgress((int) (total * 100 / fileLength));

                }
                output.write(data, 0, count);
                // With a known length the flag turns true on the read that reaches it exactly;
                // with an unknown length (-1) any chunk read sets it.
                if (total == fileLength || fileLength < 0) {
                    isDownload = true;
                }
            }

        } catch (Exception e) {
            // Any failure, including a partial write, leaves the download marked as not done, so
            // unzip is skipped.
            isDownload = false;
            Log.d("Tag", "Exp" + e.getMessage());
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ee) {
                Log.d("Tag", "Exp" + ee.getMessage());
            }

            // Runs after both streams are closed, whether or not the transfer failed.
            if (connection != null) {
                connection.disconnect();
            }
        }


    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The item counts as downloaded only when extraction succeeded, not merely when the bytes
        // arrived.
        rowItem.setDownloaded(isUnzip);
        downloadCallback.downloadCallback(rowItem);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each published value is a 0 to 100 percent passed straight to the callback on the UI
        // thread.
        downloadCallback.progressCallback(values[0]);
    }

    public void unzip(String zipFile, String targetDirectory) {
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(fis)) {
            BufferedInputStream bis = new BufferedInputStream(zis);
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                // Entries whose resolved path falls outside the target folder, such as names
                // containing "../", are logged and skipped rather than written.
                if (!isInsideTarget(new File(targetDirectory + ze.getName()), targetDirectory)) {
                    Log.w("Decompress", "Skipping entry " + ze.getName());
                    zis.closeEntry();
                    continue;
                }
                if(ze.isDirectory()) {
                    _dirChecker(ze.getName(),targetDirectory);
                } else {
                    // Needs the entry's parent folders to exist already, from earlier directory
                    // entries or beforehand; otherwise the open throws, aborting extraction with
                    // isUnzip still false.
                    try (FileOutputStream fout = new FileOutputStream(targetDirectory + ze.getName());
                         BufferedOutputStream bufout = new BufferedOutputStream(fout)) {
                        // Reading through bis returns -1 at the end of the current entry, which
                        // ends this copy loop before the next getNextEntry.
                        while((count = bis.read(buffer, 0, 1024)) >= 0) {
                            bufout.write(buffer, 0, count);
                        }

                        bufout.close();
                        zis.closeEntry();
                        fout.close();
                    }
                }
            }

            zis.close();
            // Reached only after every entry has been handled; any exception skips it.
            isUnzip = true;
        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }
    private boolean isInsideTarget(File file, String target) throws IOException {
        // Canonical paths resolve ".." and symlinks before comparing; the separator suffix stops a
        // sibling such as /x/.pipX/a from matching /x/.pip.
        String base = new File(target).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }
    /**
     * Creates the folder for a directory entry if absent; a failing mkdirs is not reported.
     */
    private void _dirChecker(String dir,String target) {
        File f = new File(target + dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

}
