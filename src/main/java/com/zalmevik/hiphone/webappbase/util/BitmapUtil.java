/*
 * Reads only the image bounds first, then decodes with the largest power-of-two sample size that
 * keeps both sides at or above the requested size.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Image file decoding scaled down to about the wanted size. */
public class BitmapUtil {
    public static Bitmap getFitBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // E.g. 4000x3000 wanted at 1000x700: sample 2 gives 2000x1500, sample 4 gives 1000x750,
        // and 8 would give 500 wide, so 4 is used; a zero or negative size keeps 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
