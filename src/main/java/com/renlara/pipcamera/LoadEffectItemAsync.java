/*
 * Lists effect items for one effect type and hands them one at a time to a callback on the UI
 * thread, then signals the end of loading. doInBackground first walks the asset folders under
 * "frame" or "shapes", then the folders under a hidden ".pip" directory on external storage. Each
 * subfolder becomes an EffectItem with a parent folder, a thumbnail path and a flag telling
 * whether a source.png sits beside it. publishProgress moves each item to onProgressUpdate, which
 * passes it to the callback together with the type. onPostExecute calls onLoadingFinished once
 * both sources are done.
 */
package com.renlara.pipcamera;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoadEffectItemAsync extends AsyncTask<Void, EffectItem, Void> {

    String type;
    Context context;
    LoadEffectThumbCallback loadEffectThumbCallback;
    /**
     * When true, frame and device items without a source.png are not published; shape items ignore
     * this flag.
     */
    boolean isGallery = false;

    public LoadEffectItemAsync(Context context, LoadEffectThumbCallback loadEffectThumbCallback, String type, boolean isGallery) {
        this.context = context;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.type = type;
        this.isGallery = isGallery;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Asset items are published before device items, so the callback receives them in that
        // order.
        loadFromAsset(type);
        loadFromDevice();
        return null;
    }

    public void loadFromAsset(String type) {
        EffectItem effectItem;
        try {
            // Any type other than "frame", including a misspelled one, is loaded from the shapes
            // folder.
            if (type.equals("frame")) {
                String list[] = context.getAssets().list("frame");

                for (int i = 0; i < list.length; i++) {
                    effectItem = new EffectItem();
                    // For an asset subfolder "f1" this gives the parent "frame/f1" and the
                    // thumbnail "f1/thumb.png".
                    String parentDir = "frame/" + list[i];
                    effectItem.setParentName(parentDir);
                    // The thumbnail path is relative to the type folder; ThumbAdapter puts
                    // "frame/" or "shapes/" in front before opening it.
                    final String targetPath = list[i] + "/thumb.png";
                    effectItem.setThumbPath(targetPath);

                    // For parent "frame/f1" this opens the asset "frame/f1/source.png".
                    boolean hasSource= isFileExists(effectItem.getParentName(), true);
                    effectItem.setHasSource(hasSource);

                    if(isGallery) {
                        if(hasSource)
                            publishProgress(effectItem);
                    }
                    else
                        publishProgress(effectItem);

                    Log.d("TAG", "Do in  " + effectItem.getThumbPath() + "Check ");
                }
            } else {
                String list[] = context.getAssets().list("shapes");

                for (int i = 0; i < list.length; i++) {
                    effectItem = new EffectItem();
                    String parentDir = "shapes/" + list[i];
                    effectItem.setParentName(parentDir);
                    // Shapes use source.png itself as the thumbnail.
                    final String targetPath = list[i] + "/source.png";
                    effectItem.setThumbPath(targetPath);
                    effectItem.setHasSource(isFileExists(effectItem.getParentName(), true));
                    // Shape items are published whether or not source.png exists.
                    publishProgress(effectItem);

                    Log.d("TAG", "Do in Path " + effectItem.getThumbPath());
                }
            }

        }
        catch (IOException e){
            // A listing failure ends asset loading only; doInBackground still goes on to
            // loadFromDevice.
            Log.d("TAG", "Exception "+e.getMessage());
        }
    }


    public void loadFromDevice()
    {
        // The folder is "<external storage>/<app name>/.pip", so renaming the app_name string
        // moves where device items are looked for.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_name)+"/.pip";
        File saveDir = new File(rootPath);
        if(saveDir.exists())
        {
            // listFiles returns null if the folder cannot be read even though it exists; then no
            // device item is listed.
            File[] subDir = saveDir.listFiles();
            if (subDir == null) {
                return;
            }
            for(File sub : subDir)
            {
                EffectItem effectItem = new EffectItem();
                // Device paths are absolute, and the fromDevice flag makes ThumbAdapter decode
                // them from a file instead of from assets.
                effectItem.setThumbPath(sub.getAbsolutePath()+"/thumb.png");
                effectItem.setParentName(sub.getAbsolutePath());
                effectItem.setFromDevice(true);
                boolean hasSource = isFileExists(effectItem.getParentName(), false);
                effectItem.setHasSource(hasSource);
                if(isGallery)
                {
                   if(hasSource)
                       publishProgress(effectItem);
                }
                else
                    publishProgress(effectItem);
                Log.d("TAG", "Do in Path Device" + effectItem.getThumbPath());
            }

        }
    }

    @Override
    protected void onProgressUpdate(EffectItem... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes exactly one item, so values[0] is that item; the type
        // is passed as the key.
        loadEffectThumbCallback.onEffectThumbLoaded(values[0], type);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        loadEffectThumbCallback.onLoadingFinished();
    }

    /**
     * Appends "/source.png" to the parent folder and checks it in assets or on the file system,
     * depending on isAsset.
     */
    public boolean isFileExists(String path, boolean isAsset)
    {
        if(isAsset)
            return assetExists(context, path+"/source.png");
        else
        {
            File file = new File(path+"/source.png");
            return file.exists();
        }
    }

    // only checks whether the asset can be opened
    public boolean assetExists(Context context, String path)
    {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        try
        {
            // Opening succeeds only if the asset exists; the stream is closed at once so no handle
            // is kept.
            istr = assetManager.open(path);
            istr.close();
            return true;
        }
        catch (IOException e)
        {
            Log.d("TAG", "Exception ThumbAdapter"+e.getMessage());
        }
        return false;
    }
}
