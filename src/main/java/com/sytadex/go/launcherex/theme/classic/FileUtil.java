/*
 * Small helpers: decoding a drawable resource with a half-size retry when memory runs out,
 * checking that external storage is mounted, and converting dip to pixels.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

public class FileUtil {
    public static Bitmap decodeBitmap(Resources res, int id) {
        try {
            return BitmapFactory.decodeResource(res, id);
        } catch (OutOfMemoryError e) {
            // Half the size rather than no preview at all.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 2 halves both width and height, which is a quarter of the pixels;
            // an OutOfMemoryError in this retry is not caught.
            opts.inSampleSize = 2;
            return BitmapFactory.decodeResource(res, id, opts);
        }
    }

    public static boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(float dip, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // plus 0.5 is 5.0, which gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
