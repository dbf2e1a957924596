/*
 * Fills a RecyclerView with color swatches and applies the tapped color to one shared TextView.
 * Position 0 shows a picker icon that opens a color-wheel dialog, and every other position tints a
 * shape drawable with the matching colorName entry. The type string, fixed at construction,
 * decides whether a color goes to the TextView's background or to its text. Any other type value
 * makes taps change nothing.
 */
package com.renlara.pipcamera.text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.renlara.pipcamera.R;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    TextView textView;
    Context context;
    /**
     * Gives one list item per entry, so getItemCount equals this length, and each entry a swatch
     * shows must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
     */
    String colorName[] = {"#00000000",
            "#FFFFFF",
            "#000000",
            "#EF9A9A",
            "#EF5350",
            "#D32F2F",
            "#B71C1C",
            "#FF5252",
            "#FF1744",
            "#D1C4E9",
            "#B39DDB",
            "#9575CD",
            "#7E57C2",
            "#673AB7",
            "#5E35B1",
            "#4527A0",
            "#311B92",
            "#CE93D8",
            "#B388FF",
            "#BA68C8",
            "#AB47BC",
            "#B2DFDB",
            "#4DB6AC",
            "#A5D6A7",
            "#66BB6A",
            "#C5E1A5",
            "#689F38",
            "#E6EE9C",
            "#C0CA33",
            "#FFF176",
            "#FFE082",
            "#FF8F00",
            "#FFA726",
            "#F57C00",
            "#795548",
            "#A1887F",
            "#78909C",

    };
    String type;

    public ThumbAdapter(Context context, TextView textView,String type) {
        this.context = context;
        this.textView = textView;
        this.type = type;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public MyViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.img_color);

        }
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.back_color, parent, false);
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder,int position) {

        // Each branch resets what the other sets, so a recycled holder that last showed a swatch
        // loses its tint and one that showed the picker loses its icon.
        if (position == 0) {
            holder.thumb.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.picker));
            holder.thumb.setBackground(null);
        } else {
            holder.thumb.setImageDrawable(null);
            // mutate() gives this item its own drawable state, so the color filter does not spread
            // to other swatches that load the same resource.
            Drawable background = ContextCompat.getDrawable(context, R.drawable.color).mutate();
            background.setColorFilter(Color.parseColor(colorName[position]), PorterDuff.Mode.SRC_ATOP);
            holder.thumb.setBackground(background);
        }

        // A fresh listener is attached on every bind and captures the position just bound, so a
        // recycled view acts for the item it now shows.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            if(position==0){
                showColorDialog();

            }else {
                setTextViewColorProperty(type,position);

            }

            }

        });
    }



    public int getItemCount() {
        return colorName.length;
    }


    /**
     * Builds a new dialog on each call. Only the positive button applies a color, using the same
     * type switch as setTextViewColorProperty but with the picked int directly. Live selection
     * changes and cancel leave the TextView untouched.
     */
    public void showColorDialog() {

        ColorPickerDialogBuilder
                .with(context)
                .setTitle("Choose color")
                .initialColor(Color.parseColor("#105bae09"))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        switch (type){
                            case "background":
                                textView.setBackgroundColor( selectedColor);
                                break;
                            case "font":
                                textView.setTextColor(selectedColor);
                                break;
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }
    /**
     * property must be exactly "background" or "font". For example, position 4 with "font" parses
     * "#EF5350", which has no alpha digits and so is opaque, and sets it as the text color.
     */
    public void setTextViewColorProperty(String property,int position){
        switch (property){
            case "background":
                textView.setBackgroundColor(Color.parseColor(colorName[position]));
                break;
            case "font":
                textView.setTextColor(Color.parseColor(colorName[position]));
                break;
        }
    }
}
