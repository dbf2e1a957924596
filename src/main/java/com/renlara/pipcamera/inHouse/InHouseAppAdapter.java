/*
 * Shows a list of AppsData entries in a RecyclerView, one inflated inhouse_layout row each, with
 * the icon loaded by Glide from the entry's thumbnail URL and the name set as text. Tapping an
 * icon opens the store page for that entry's package name through a market URI, and falls back to
 * the web store page when no activity handles it. After either launch, sendCounter fires a PUT
 * through its own Volley queue, which stops itself once the request answers or fails. The adapter
 * keeps the list passed to its constructor and reads it by position on every bind and click.
 */
package com.renlara.pipcamera.inHouse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.renlara.pipcamera.R;

import java.util.ArrayList;

public class InHouseAppAdapter extends RecyclerView.Adapter<InHouseAppAdapter.MyViewHolder> {

    Context context;
    ArrayList<AppsData> appsDataArrayList;
    int screenWidth;
    float screenDensity;

    public InHouseAppAdapter(Context context, ArrayList<AppsData> appsDataArrayList) {
        this.context = context;
        this.appsDataArrayList = appsDataArrayList;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenDensity = context.getResources().getDisplayMetrics().density;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inhouse_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        Glide.with(context.getApplicationContext()).load(appsDataArrayList.get(position).getThumbUrl()).into(holder.appIcon);
        // The concatenation turns the name into a String, so a null name shows as the text "null".
        holder.appName.setText(appsDataArrayList.get(position).getName() + "");

        holder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position from this bind, so it opens the package of
                // the entry at that index when tapped.
                selectAppPackage(appsDataArrayList.get(position).packageName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appsDataArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView appIcon;
        public TextView appName;

        public MyViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            appName = view.findViewById(R.id.app_name);
        }
    }


    /**
     * Unlike the web fallback, the market intent carries flags that give the store its own task
     * and keep it out of the back stack. If the fallback start also throws, the exception leaves
     * the method and sendCounter is not reached.
     */
    public void selectAppPackage(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Open the store in its own task without keeping it in the history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        sendCounter();

    }

    /**
     * Only the response body is logged. A failure just stops the queue, so a lost click count
     * never reaches the caller.
     */
    public void sendCounter(){
        // A new request queue is created on every click, and stopped once its request is done.
        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, "http://counter.example/app-click",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response",response);
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        });
        queue.add(stringRequest);
    }

}
