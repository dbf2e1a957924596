/*
 * Fetches a JSON list of apps with Volley and turns it into AppsData entries for a
 * LoadAppDataCallback. Run as an AsyncTask, its background step only queues the request, so
 * parsing and the callback happen later in the Volley listeners, not in doInBackground. Each
 * element of the response's "app" array supplies a name, a thumbnail url and a package name, and
 * entries whose package matches this app's own package are dropped. The callback fires only after
 * the whole array parses; a JSON error or a network error is logged and the callback is never
 * called.
 */
package com.renlara.pipcamera.inHouse;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.pipcamera.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAppData extends AsyncTask<Void, Void, Void> {

    Context context;
    ArrayList<AppsData> appsDataArrayList;
    String TAG = "LoadAppDataAsync";
    LoadAppDataCallback loadAppDataCallback;

    public LoadAppData(Context context, LoadAppDataCallback loadAppDataCallback) {
        this.context = context;
        this.loadAppDataCallback = loadAppDataCallback;
        // The list is created once per task and filled only by this task's single response.
        appsDataArrayList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Returns right after queueing, so the task finishes before any data has arrived.
        makeJsonArrayRequest();
        return null;
    }

    private void makeJsonArrayRequest() {

        final RequestQueue requestQueue = Volley.newRequestQueue(context);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, context.getResources().getString(R.string.app_request_url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each request has its own queue, so it is stopped as soon as the one
                        // response arrives.
                        requestQueue.stop();
                        try {

                            JSONArray jsonArray = response.getJSONArray("app");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                AppsData appsData = new AppsData();
                                appsData.setName(jsonObject.getString("name"));// app name
                                appsData.setThumbUrl(jsonObject.getString("url"));// thumb icon
                                appsData.setPackageName(jsonObject.getString("package_name"));

                                // The comparison ignores case, so a package differing from this
                                // app's only in letter case is also skipped.
                                if (!appsData.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                                    appsDataArrayList.add(appsData);
                                }
                            }
                            // The callback receives the same list instance this task fills, not a
                            // copy.
                            loadAppDataCallback.onAppDataLoaded(appsDataArrayList);
                            Log.d(TAG, "Json value" + response.toString());
                        } catch (JSONException e) {
                            // A missing key or a non-array "app" lands here; entries added before
                            // the error stay in the list, but the callback is not called.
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
        requestQueue.add(jsonObjReq);

    }

}
