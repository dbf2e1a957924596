/*
 * Image view whose measured height follows its drawable's aspect ratio at the width the parent
 * offers. Without a drawable it takes both spec sizes unchanged.
 */
package com.renlara.pipcamera.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (getDrawable() != null) {
            // Height is the width divided by intrinsic width over height: a 1080-wide spec with a
            // 400x300 drawable gives 1080 / 1.333 = 810. The spec's size is used whatever its
            // mode.
            setMeasuredDimension(width, (int) ((width * 1f) / ((getDrawable().getIntrinsicWidth() * 1f) / getDrawable().getIntrinsicHeight())));
        } else {
            setMeasuredDimension(width, height);
        }
    }
}
