/*
 * Holds the screen density read in init and scales xhdpi sizes by it; calculateInSampleSize picks
 * a power-of-two sample size for BitmapFactory.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.graphics.BitmapFactory;

public class Global {
    /**
     * This stays 1 until init runs, so earlier calls scale as if for a density-1 screen.
     */
    private static float sDensity = 1;

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    /** Sizes given for an xhdpi screen (density 2), in pixels for this screen. */
    public static int dip2pxForXH(float px) {
        // For example, 100 px at density 3 gives round(100 * 3 / 2) = 150.
        return Math.round(px * sDensity / 2);
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        // An unknown target size (0, e.g. before layout) keeps the full image.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // For a 2000x1000 image and a 400x200 target, the halves are 1000x500: 1 passes, 2 passes
        // (500 and 250), 4 fails (250 < 400), so the result is 4 and the decoded image is 500x250.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
