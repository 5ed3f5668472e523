/*
 * Decodes an image file at a power-of-two sample size chosen against the screen's pixel size. It
 * reads the file twice: a bounds-only pass for the size, then the real decode.
 */
package com.torriria.savorphone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class CompressImage {

    /**
     * Decodes the image halved as long as it stays at least the screen's size.
     */
    public static Bitmap getBitmap(Context context, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sample = 1;
        // The loop continues only while both halved sides still reach the screen. For a 4000x3000
        // image on a 1080x1920 screen, 2000 >= 1080 but 1500 < 1920, so sample stays 1.
        while (opts.outWidth / (sample * 2) >= dm.widthPixels
                && opts.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
