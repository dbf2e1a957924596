/*
 * Fetches the store catalog as JSON and turns each entry of its "pip" array into a RowItem. Each
 * item is handed to the thumb callback one at a time. doInBackground only enqueues a Volley
 * request, and parsing happens in the response listener. An item is marked downloaded when a
 * same-named entry already exists under the app's .pip folder. The queue is stopped on the first
 * response or error, so it serves this single request.
 */
package com.renlara.pipcamera.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.pipcamera.LoadEffectThumbCallback;
import com.renlara.pipcamera.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRowItemAsync extends AsyncTask<Void,RowItem,Void> {
    LoadEffectThumbCallback loadEffectThumbCallback;
    Context context;
    final String TAG = "LoadRowItem";
    public LoadRowItemAsync(Context context,LoadEffectThumbCallback loadEffectThumbCallback) {
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        makeJsonArrayRequest();
        return null;
    }
    private void makeJsonArrayRequest() {

        // A new queue per call; both listeners stop it, so its threads do not keep running
        // afterwards.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        // A null request body makes this a GET to the URL from resources.
        final JsonObjectRequest req = new JsonObjectRequest(context.getResources().getString(R.string.request_url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        JSONArray array;
                        try {
                            // Expects {"pip":[{name, source, thumb, height, width}, ...]}; a
                            // missing key in any entry throws and ends the loop, though items
                            // already published stay.
                            array = response.getJSONArray("pip");
                            RowItem rowItem;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                rowItem = new RowItem();
                                rowItem.setName(object.getString("name"));
                                rowItem.setSourcePath(object.getString("source"));
                                rowItem.setThumbPath(object.getString("thumb"));
                                rowItem.setThumbHeight(object.getInt("height"));
                                rowItem.setThumbWidth(object.getInt("width"));
                                if(isDownloaded(rowItem.getName())){
                                    rowItem.setDownloaded(true);
                                }else {
                                    rowItem.setDownloaded(false);
                                }
                                // Each item reaches onRowItemLoaded individually through
                                // onProgressUpdate.
                                publishProgress(rowItem);
                            }
                            Log.d(TAG, "Json value" + response.toString());
                        } catch (JSONException e) {
                            Log.d(TAG, "Json Error" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d(TAG, "Volley Error" + error.getMessage());
            }
        });
        requestQueue.add(req);
    }

    @Override
    protected void onProgressUpdate(RowItem... values) {
        super.onProgressUpdate(values);
        loadEffectThumbCallback.onRowItemLoaded(values[0]);
    }
    public boolean isDownloaded(String name) {
        // Same root as DownloadAsyncTask, here with a trailing slash; any file or folder named
        // after the item counts as downloaded.
        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/.pip/";
        File file = new File((downloadPath + name));
        if (file.exists()) {
            return true;
        }
        return false;
    }
}
