// Replacement for the QuadFlask colour picker, which no registry here serves (see README): a row
// of `density` swatches spread around the hue circle; a tap selects one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {
    /**
     * Only FLOWER here; the QuadFlask picker also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private int selectedColor;

    public ColorPickerView(Context context, int density, int initialColor,
                           final OnColorSelectedListener listener) {
        super(context);
        selectedColor = initialColor;
        int side = (int) (32 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    if (listener != null) listener.onColorSelected(color);
                }
            });
            addView(swatch, new LayoutParams(0, side, 1f));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
