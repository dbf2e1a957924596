/*
 * Decodes an image from a content URI in two passes over the stream. The first pass reads only the
 * bounds, and the second decodes the pixels at the chosen sample size.
 */
package com.renlara.pipcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class LoadBitmap {

    /**
     * Decodes with the largest power-of-two inSampleSize that still gives at least the asked size.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Example: a 4000x3000 source asked for 1000x1000 moves to 2, since 2000 and 1500 both
        // reach 1000. At 4 the height would be 750, so the loop stops and decodes about 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The first stream was consumed and closed by the bounds pass, so the URI is opened again.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
