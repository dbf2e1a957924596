/*
 * Binds each RowItem to a grid cell holding a thumbnail, sized from the catalog's width and
 * height. Each cell also has a button whose label and action depend on whether the item is
 * downloaded. A downloaded item's button sends its name to StoreActivity.startActivityCam.
 * Otherwise the button starts a DownloadAsyncTask that reports back through the DownloadCallback
 * given at construction. The list belongs to the activity and is read here by position.
 */
package com.renlara.pipcamera.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlara.pipcamera.LoadEffectThumbCallback;
import com.renlara.pipcamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StoreRowItemAdapter extends RecyclerView.Adapter<StoreRowItemAdapter.MyViewHolder> {

    ArrayList<RowItem> rowItemArrayList;
    Context context;
    String type;
    Drawable drawable;
    int screenWidth;
    float screenDensity;
    LoadEffectThumbCallback loadEffectThumbCallback;
    DownloadCallback downloadCallback;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public LinearLayout downloadButton;
        public TextView textView;

        public MyViewHolder(View v){
            super(v);
            thumb = v.findViewById(R.id.thumbview);
            downloadButton = v.findViewById(R.id.download_button);
            textView = v.findViewById(R.id.row_text);
        }
    }

    public StoreRowItemAdapter(Context context, ArrayList<RowItem> rowItemArrayList, LoadEffectThumbCallback loadEffectThumbCallback,
                               DownloadCallback downloadCallback){
        this.rowItemArrayList = rowItemArrayList;
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenDensity = context.getResources().getDisplayMetrics().density;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.downloadCallback = downloadCallback;
        // One drawable instance shared as the background of every downloaded row's button.
        drawable = ContextCompat.getDrawable(context,R.drawable.download_round_corner);
    }

    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowitem_layout, parent, false);
        return new MyViewHolder(v);
    }

    float aspectRatio = 0;
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final RowItem rowItem = rowItemArrayList.get(position);
        // Catalog width and height are applied as raw pixels to the layout params before Glide
        // loads the image.
        holder.thumb.getLayoutParams().width = rowItem.getThumbWidth();
        holder.thumb.getLayoutParams().height = rowItem.getThumbHeight();
        Glide.with(context).load(rowItem.getThumbPath()).placeholder(R.drawable.thumb_drawable).into(holder.thumb);


        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rowItem.isDownloaded()){
                    ((StoreActivity)context).startActivityCam(rowItem.getName());
                }else {
                    // Passes the list's own instance so StoreActivity can later find its index for
                    // the row refresh.
                    DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(rowItemArrayList.get(position), context, downloadCallback);
                    downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // Both branches set background and label, since a recycled holder may still show the
        // previous item's state.
        if(rowItem.isDownloaded()){
            holder.downloadButton.setBackground(drawable);
            holder.textView.setText("Try Now");
        } else {
            holder.downloadButton.setBackgroundResource(R.drawable.button_bg);
            holder.textView.setText("Download");
        }

    }

    @Override
    public int getItemCount() {
        return rowItemArrayList.size();
    }


    public Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            // Picks the asset folder by type: "frame" reads from frame/, any other value from
            // shapes/; an IOException leaves the result null.
            if (type.equals("frame")) {
                istr = assetManager.open("frame/" + filePath);
            } else {
                istr = assetManager.open("shapes/" + filePath);

            }
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
        }


        return bitmap;
    }

}
