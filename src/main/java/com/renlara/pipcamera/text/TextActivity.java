/*
 * Sets up three horizontal lists, for fonts from assets/font, fixed colours and backgrounds, all
 * acting on one shared EditText, plus a size bar. Add takes the field's drawn image as a new layer
 * in CustomTextView, and Sticker adds a drawable layer. colorPicker and updateColor are public
 * entry points that pass a chosen colour to customTextView.updateTextColor together with the
 * field. Done writes the composed bitmap into FinalScreen.finalBitmap before starting FinalScreen,
 * which saves whatever that field holds when it is created.
 */
package com.renlara.pipcamera.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.renlara.pipcamera.FinalScreen;
import com.renlara.pipcamera.R;

import java.io.IOException;

/**
 * Puts text and sticker layers on FinalScreen.finalBitmap through CustomTextView; Done hands the
 * composed picture to FinalScreen.
 */
public class TextActivity extends AppCompatActivity {

    CustomTextView customTextView;
    EditText editText;
    /**
     * Entry 0 is the colour-picker slot of ColorThumbAdapter.
     */
    String[] colors = {"#00000000", "#FFFFFF", "#000000", "#F44336", "#FFEB3B", "#4CAF50", "#2196F3", "#9C27B0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        customTextView = findViewById(R.id.custom_text_view);
        editText = findViewById(R.id.edit_text);
        // Needed so that getDrawingCache in the Add handler returns the field's rendered pixels.
        editText.setDrawingCacheEnabled(true);

        // Starts empty, so a failed asset listing leaves the font list empty.
        String[] fonts = new String[0];
        try {
            fonts = getAssets().list("font");
        } catch (IOException e) {
            Log.d("TAG", "Exception TextActivity " + e.getMessage());
        }
        // Each adapter receives the same editText, so a choice made in any list changes the one
        // field that Add captures.
        setList(R.id.font_recycler, new FontThumbAdapter(this, fonts, editText));
        setList(R.id.color_recycler, new ColorThumbAdapter(this, colors));
        setList(R.id.background_recycler, new ThumbAdapter(this, editText, "background"));

        ((SeekBar) findViewById(R.id.size_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The size is 10 + progress in sp, so progress 0 gives 10 sp and 30 gives 40 sp.
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // The field takes the new size at its next layout; the layer is rendered from it
                // after that, so that it holds the whole text.
                editText.setTextSize(10 + progress);
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        customTextView.updateFontSize(10 + progress, editText);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field as currently drawn, so the layer carries the font, colour, size
                // and background in effect at the moment of the tap.
                customTextView.addText(editText, Bitmap.createBitmap(editText.getDrawingCache()));
            }
        });
        findViewById(R.id.sticker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds another layer from the same drawable resource.
                customTextView.addSticker(R.drawable.sticker);
            }
        });
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before startActivity, because FinalScreen reads and saves the static
                // picture in its onCreate.
                FinalScreen.finalBitmap = customTextView.getFinalBitmap();
                startActivity(new Intent(TextActivity.this, FinalScreen.class));
            }
        });
    }

    /**
     * Gives every list a horizontal, non-reversed linear layout.
     */
    private void setList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens a flower-type wheel with density 12 that starts at white. Only the ok button applies a
     * colour: the live selection listener and cancel do nothing, so moving the wheel alone leaves
     * the text unchanged.
     */
    public void colorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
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
                        customTextView.updateTextColor(editText, selectedColor);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Takes the colour as a string such as "#F44336" from colors and passes it to the string
     * overload of updateTextColor.
     */
    public void updateColor(String colorName) {
        customTextView.updateTextColor(editText, colorName);
    }
}
