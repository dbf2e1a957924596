/*
 * Shows effect thumbnails in a RecyclerView and starts loading an effect's details when one is
 * tapped. Device items are decoded from their absolute file path; other items are decoded from
 * assets under "frame/" or "shapes/", depending on the type. The selected position is kept in a
 * static field: the selected row gets a green background and the others gray. A tap starts
 * LoadEffectDetailAsync with the shared callback, records the position and rebinds all rows so the
 * highlight moves.
 */
package com.renlara.pipcamera;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {

    public  class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;

        public MyViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumbview);
        }
    }

    ArrayList<EffectItem> effectItemArrayList;
    Context context;
    int screenWidth;
    /**
     * Static, so every ThumbAdapter shares one selection; it starts at 0, so the first row is
     * highlighted before any tap.
     */
    static int currentPosition;
    LoadEffectThumbCallback loadEffectThumbCallback;
    String type;
    float screenDensity;

    public ThumbAdapter(Context context, ArrayList<EffectItem> effectItemArrayList,
                        LoadEffectThumbCallback loadEffectThumbCallback, String type) {
        this.effectItemArrayList = effectItemArrayList;
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenDensity = context.getResources().getDisplayMetrics().density;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumb_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    float aspectRatio = 0;
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if(effectItemArrayList.get(position).isFromDevice)
        {
            // decodeFile returns null for a missing or unreadable file, which leaves the row
            // without an image.
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(effectItemArrayList.get(position).getThumbPath()));
        }
        else {
            holder.thumb.setImageBitmap(getBitmapFromAsset(context, effectItemArrayList.get(position).getThumbPath()));
        }

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details load on the thread pool and reach the screen through the callback passed
                // to the constructor.
                new LoadEffectDetailAsync(context, effectItemArrayList.get(position),loadEffectThumbCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                currentPosition = position;
                // A full rebind is needed because both the previously selected row and the new one
                // change color.
                notifyDataSetChanged();
            }
        });

        if(currentPosition == position)
        {
            holder.thumb.setBackgroundColor(Color.parseColor("#81c784"));
        }
        else {
            holder.thumb.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public int getItemCount() {
        return effectItemArrayList.size();
    }

    public Bitmap getBitmapFromAsset(Context context, String path)
    {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try
        {
            // The path is relative to the type folder, so with type "frame" the path
            // "f1/thumb.png" opens "frame/f1/thumb.png".
            if(type.equals("frame"))
                istr = assetManager.open("frame/"+path);
            else
                istr = assetManager.open("shapes/"+path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }
        catch (Exception e)
        {
            // On failure the method shows a "Low Memory" toast, finishes the activity held in
            // CameraActivity.activity and returns null.
            Log.d("TAG", "Exception ThumbAdapter"+e.getMessage());
            Toast.makeText(context, "Low Memory", Toast.LENGTH_LONG).show();
            CameraActivity.activity.finish();
        }
        return bitmap;
    }
}
