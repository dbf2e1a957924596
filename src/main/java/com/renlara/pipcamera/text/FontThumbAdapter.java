/*
 * Lists font files from the assets' font/ folder, with each row of font_layout previewing its own
 * typeface. Tapping a row loads the same asset again and applies it to the TextView passed to the
 * constructor; nothing else is notified.
 */
package com.renlara.pipcamera.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.pipcamera.R;

public class FontThumbAdapter extends RecyclerView.Adapter<FontThumbAdapter.MyViewHolder> {
    Context context;
    String[] fontType;
    /**
     * The view that taps restyle, distinct from each holder's own textView.
     */
    TextView textView;
    public FontThumbAdapter(Context context, String[] fontType, TextView textView) {
        this.context = context;
        this.fontType = fontType;
        this.textView=textView;

    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MyViewHolder(View view) {
            super(view);
            textView=view.findViewById(R.id.textfont);
        }
    }
    @Override
    public FontThumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())

                .inflate(R.layout.font_layout, parent, false);


        return new FontThumbAdapter.MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final FontThumbAdapter.MyViewHolder holder, final int position) {

        // Loads from assets on every bind, so scrolling re-reads the file. A missing name makes
        // createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/"+fontType[position]);

        holder.textView.setTypeface(typeface);
        Log.d("Tag","Adapter "+fontType.length);

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one from this bind; the listener is replaced on each rebind.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/"+fontType[position]);
                textView.setTypeface(typeface);
            }
        });
    }


    @Override
    public int getItemCount() {
        return fontType.length;
    }

}
