package com.evrotia.commerce.chargelocker.image.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches an image from its URL, scales it as configured and hands it to an optional operator.
 * Blocking: call it off the main thread (AsyncImageManager does).
 */
public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Works on the loaded, scaled bitmap before it is shown.
     */
    public interface AsyncNetBitmapOperator {
        Bitmap operateBitmap(Bitmap bitmap);
    }

    /**
     * Target size in pixels; with keepRatio the image fits inside it, else it is stretched to it.
     */
    public static class ImageScaleConfig {
        public final int mWidth;
        public final int mHeight;
        public final boolean mKeepRatio;

        public ImageScaleConfig(int width, int height, boolean keepRatio) {
            mWidth = width;
            mHeight = height;
            mKeepRatio = keepRatio;
        }
    }

    /**
     * @return the bitmap, or null when the URL cannot be read or decoded
     */
    static Bitmap loadBitmap(String url, ImageScaleConfig config, AsyncNetBitmapOperator operator) {
        Bitmap bitmap;
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            in = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.w(TAG, "load failed: " + url, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "close failed", e);
                }
            }
        }
        if (bitmap != null && config != null && config.mWidth > 0 && config.mHeight > 0) {
            int width = config.mWidth;
            int height = config.mHeight;
            if (config.mKeepRatio) {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            }
            bitmap = BitmapRoundOperator.createScaledBitmap(bitmap, width, height);
        }
        if (bitmap != null && operator != null) {
            bitmap = operator.operateBitmap(bitmap);
        }
        return bitmap;
    }
}
