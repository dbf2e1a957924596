/*
 * Runs on a background thread. It reads all of effect.json into memory, parses it with org.json
 * and fills the EffectItem it was given in place, so the caller's object is the one that changes.
 * onPostExecute then passes the result to onEffectDetailLoaded on the main thread. Source and mask
 * paths are built from the folder name and are not checked to exist.
 */
package com.renlara.pipcamera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads an effect folder (assets, or files when the item is from the device) into its EffectItem:
 * the source and mask paths and the rectangles of effect.json. The callback gets the item, or null
 * when the folder can't be read.
 */
public class LoadEffectDetailAsync extends AsyncTask<Void, Void, EffectItem> {

    Context context;
    EffectItem effectItem;
    LoadEffectThumbCallback loadEffectThumbCallback;

    public LoadEffectDetailAsync(Context context, EffectItem effectItem, LoadEffectThumbCallback loadEffectThumbCallback) {
        this.context = context;
        this.effectItem = effectItem;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
    }

    @Override
    protected EffectItem doInBackground(Void... voids) {
        // For device items this is a file-system folder opened with FileInputStream; otherwise it
        // is a path inside the app's assets.
        String folder = effectItem.getParentName();
        try (InputStream in = effectItem.isFromDevice() ? new FileInputStream(folder + "/effect.json")
                : context.getAssets().open(folder + "/effect.json")) {
            // The read loop collects every chunk until read returns -1 before any decoding.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            // Decoding happens only once all bytes are in, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            effectItem.setSourcePath(folder + "/source.png");
            effectItem.setMaskPath(folder + "/mask.png");
            // getDouble throws JSONException on a missing or non-numeric key; the catch then
            // returns null. Fields set before the failure stay set on the shared item.
            effectItem.setLeft((float) json.getDouble("left"));
            effectItem.setTop((float) json.getDouble("top"));
            effectItem.setRight((float) json.getDouble("right"));
            effectItem.setBottom((float) json.getDouble("bottom"));
            // Clearing first keeps the rectangles from piling up when the same item is loaded
            // again.
            effectItem.getVertexListArrayList().clear();
            JSONArray vertex = json.getJSONArray("vertex");
            for (int i = 0; i < vertex.length(); i++) {
                JSONObject rect = vertex.getJSONObject(i);
                effectItem.addVertexList(new EffectVertexInfo((float) rect.getDouble("left"), (float) rect.getDouble("top"),
                        (float) rect.getDouble("right"), (float) rect.getDouble("bottom")));
            }
            return effectItem;
        } catch (Exception e) {
            Log.d("TAG", "Exception LoadEffectDetailAsync " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(EffectItem result) {
        super.onPostExecute(result);
        // Runs on the main thread, so the callback can touch views directly.
        loadEffectThumbCallback.onEffectDetailLoaded(result);
    }
}
