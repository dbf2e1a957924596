/*
 * Shows the store items in a two-column staggered grid and drives a modal download dialog.
 * onCreate starts loading the catalog, whose items arrive through onRowItemLoaded. The adapter
 * starts downloads; their progress opens the dialog, and their result either dismisses it with an
 * error toast or turns it into an "Apply" control. Tapping that control, or a downloaded item in
 * the grid, stores the item name in CameraActivity.path and finishes the activity.
 */
package com.renlara.pipcamera.store;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renlara.pipcamera.CameraActivity;
import com.renlara.pipcamera.EffectItem;
import com.renlara.pipcamera.LoadEffectThumbCallback;
import com.renlara.pipcamera.R;

import java.util.ArrayList;

public class StoreActivity extends AppCompatActivity implements LoadEffectThumbCallback, DownloadCallback {
    Bundle extras;
    RecyclerView store_recycler_view;
    ArrayList<RowItem> rowItemArrayList;
    StoreRowItemAdapter storeRowItemAdapter;
    InterstitialAd mInterstitialAd;
    ProgressBar dialogProgress;
    TextView progress_text;
    Dialog dialog;
    /**
     * Last item whose download succeeded; read by the dialog's tap handler.
     */
    RowItem rowItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowItemArrayList = new ArrayList<RowItem>();
        setContentView(R.layout.activity_store);
        store_recycler_view = findViewById(R.id.store_recycler);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        store_recycler_view.setLayoutManager(staggeredGridLayoutManager);
        // The list is shared with the adapter by reference, so onRowItemLoaded only appends and
        // notifies.
        storeRowItemAdapter = new StoreRowItemAdapter(this,rowItemArrayList,this,this);
        store_recycler_view.setAdapter(storeRowItemAdapter);
        LoadRowItemAsync loadRowItemAsync = new LoadRowItemAsync(this,this);
        // The thread pool executor keeps the catalog load from queuing behind other AsyncTasks on
        // the default serial executor.
        loadRowItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.download_dialog);
        dialogProgress = dialog.findViewById(R.id.progress_bar);
        progress_text = dialog.findViewById(R.id.text_view);
        RelativeLayout dialogAdLayout = dialog.findViewById(R.id.dialog_ad);
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(StoreActivity.this.getResources().getString(R.string.banner_id));
        // Fixed 300 by 250 ad slot inside the dialog, loaded once per activity.
        mAdView.setAdSize(new AdSize(300, 250));
        dialogAdLayout.addView(mAdView);
        // The progress bar doubles as the Apply button; it becomes clickable only in
        // downloadCallback, after rowItem has been set.
        dialogProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityCam(rowItem.getName());
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
    public void startActivityCam(String path) {
        // The selection is handed back through a static field, then the activity finishes.
        CameraActivity.path = path;
        finish();
    }

    /**
     * This and the other empty callbacks exist only to satisfy LoadEffectThumbCallback; the store
     * uses onRowItemLoaded alone.
     */
    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onBitmapLoaded() {

    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {
        rowItemArrayList.add(rowItem);
        storeRowItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEffectThumbLoaded(EffectItem effectItem, String category) {

    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {

    }


    @Override
    public void downloadCallback(RowItem rowItem) {
        // A failed download or extraction closes the dialog without changing the row.
        if (!rowItem.isDownloaded()) {
            dialog.dismiss();
            Toast.makeText(this, "Download failed", Toast.LENGTH_LONG).show();
            return;
        }
        this.rowItem = rowItem;
        progress_text.setText("Apply");
        dialogProgress.setClickable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // indexOf finds the row because the adapter passes the list's own RowItem instance to the
        // task, so that cell redraws as downloaded.
        storeRowItemAdapter.notifyItemChanged(rowItemArrayList.indexOf(rowItem));
    }

    @Override
    public void progressCallback(int number) {
        // The first progress update opens the dialog and locks it so it can't be closed or tapped
        // until the download ends.
        if (!dialog.isShowing()) {
            dialog.show();
            dialogProgress.setClickable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialogProgress.setProgress(number);
        // Shows the bare percent number until downloadCallback replaces it with "Apply".
        progress_text.setText("" + number);
    }
}
