/*
 * Builds a horizontal list of frame thumbnails and loads the picked photo into CustomView. It then
 * starts LoadEffectItemAsync for "frame" items, which reports each thumbnail back through
 * onEffectThumbLoaded. Only the first thumbnail starts a LoadEffectDetailAsync, and its result
 * goes to CustomView through onEffectDetailLoaded before a redraw. The Next button copies
 * CustomView's composed bitmap into FinalScreen.finalBitmap before TextActivity starts.
 * appCompatActivity keeps the most recently created instance in a static field.
 */
package com.renlara.pipcamera;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.pipcamera.store.RowItem;
import com.renlara.pipcamera.text.TextActivity;

import java.util.ArrayList;

/**
 * Frames the photo picked last (PickerActivity.imageUri): a blurred copy fills the square, the
 * sharp photo shows through the frame's mask under its overlay. Next hands the result on to the
 * text editor.
 */
public class GalleryActivity extends AppCompatActivity implements LoadEffectThumbCallback {

    public static AppCompatActivity appCompatActivity;
    CustomView customView;
    ThumbAdapter thumbAdapter;
    ArrayList<EffectItem> effectItemArrayList = new ArrayList<>();
    /**
     * Guards the single detail load, so later thumbnails only join the list.
     */
    boolean isEffectSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCompatActivity = this;
        setContentView(R.layout.activity_gallery);
        customView = findViewById(R.id.custom_view);

        RecyclerView recyclerView = findViewById(R.id.gallery_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // ThumbAdapter.currentPosition is static and outlives this screen, so it is reset to 0
        // each time the screen is created.
        ThumbAdapter.currentPosition = 0;
        // The adapter holds the same list that onEffectThumbLoaded appends to, so
        // notifyDataSetChanged is enough to show new items.
        thumbAdapter = new ThumbAdapter(this, effectItemArrayList, this, "frame");
        recyclerView.setAdapter(thumbAdapter);

        customView.setUriPhoto();
        // Runs on the shared thread pool rather than the serial AsyncTask executor, so it can
        // overlap with the detail load started from the callback.
        new LoadEffectItemAsync(this, this, "frame", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture goes to the next screen through the static field, not through the
                // Intent.
                FinalScreen.finalBitmap = customView.getFinalBitmap();
                startActivity(new Intent(GalleryActivity.this, TextActivity.class));
            }
        });
    }

    @Override
    public void onEffectThumbLoaded(EffectItem effectItem, String key) {
        effectItemArrayList.add(effectItem);
        thumbAdapter.notifyDataSetChanged();
        // The first frame listed becomes the current one.
        if (!isEffectSet) {
            isEffectSet = true;
            new LoadEffectDetailAsync(this, effectItem, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {
        // A frame that can't be read keeps the current one.
        if (effectItem != null) {
            customView.setEffectItem(effectItem);
            customView.invalidate();
        }
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void onBitmapLoaded() {
    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {
    }
}
