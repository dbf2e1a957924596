package com.renlara.pipcamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the finished picture and saves it as a JPEG in the pictures folder, under the app's name.
 */
public class FinalScreen extends AppCompatActivity {

    /**
     * The picture handed from screen to screen: the capture or the framed photo, then the text
     * editor's result.
     */
    public static Bitmap finalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        ((ImageView) findViewById(R.id.final_image)).setImageBitmap(finalBitmap);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        // The result is ignored. A folder that can't be made shows up as the stream's exception
        // below.
        folder.mkdirs();
        // The name changes once a second, so two saves within the same second write to the same
        // file.
        File file = new File(folder, "PIP_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95 of 100. The alpha channel is dropped.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d("TAG", "Exception FinalScreen " + e.getMessage());
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }
}
