/*
 * Binds an array of color strings to swatch rows inflated from app_thumb_icon. Row 0 is a picker
 * icon whose tap calls colorPicker() on the hosting TextActivity. Every other row shows the shared
 * color drawable tinted with its string, and a tap passes that string to updateColor(). The
 * context given to the constructor is cast to TextActivity on each tap, so it must be that
 * activity.
 */
package com.renlara.pipcamera.text;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.pipcamera.R;

public class ColorThumbAdapter extends RecyclerView.Adapter<ColorThumbAdapter.MyViewHolder> {
    Context context;
    /**
     * Color strings in the form Color.parseColor reads, such as "#RRGGBB". Entry 0 is never parsed
     * because its row is the picker, so it may hold any text.
     */
    String[] colorName;

    public ColorThumbAdapter(Context context, String[] colorName) {
        this.context = context;
        this.colorName = colorName;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public LinearLayout select;
        public TextView textView;

        public MyViewHolder(View view) {
            super(view);
            thumb=view.findViewById(R.id.thumb);
            textView=view.findViewById(R.id.text);
            select=view.findViewById(R.id.textLayout);
        }
    }

    @Override
    public ColorThumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_thumb_icon, parent, false);
        return new ColorThumbAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ColorThumbAdapter.MyViewHolder holder, final int position) {

        Log.d("Tag","Thumb "+colorName[position]);
        // The label is hidden on every bind, so recycled rows never show it.
        holder.select.setVisibility(View.GONE);
        if (position==0) {
            holder.thumb.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.picker));
            holder.thumb.setBackground(null);

        }
        else {
            // mutate() gives this row its own drawable state, so the color filter set next does
            // not tint other users of the same resource. An unparseable string makes
            // Color.parseColor throw IllegalArgumentException.
            Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.color).mutate();
            mDrawable.setColorFilter(Color.parseColor(colorName[position]), PorterDuff.Mode.SRC_ATOP);
            // Set as background while slot 0 sets the image bitmap; each clears the other, so a
            // recycled holder keeps neither.
            holder.thumb.setImageDrawable(null);
            holder.thumb.setBackground(mDrawable);

        }



        // Each bind replaces the listener, so a recycled holder acts on the position it was last
        // bound to.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position==0) {
                    ((TextActivity)context).colorPicker();
                }
                else {
                    ((TextActivity)context).updateColor(colorName[position]);

                }
            }
        });




    }

    @Override
    public int getItemCount() {
        return colorName.length;
    }
}
