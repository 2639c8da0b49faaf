package com.evrotia.commerce.chargelocker.image.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.evrotia.commerce.chargelocker.thread.ChargeLockerThreadExecutorProxy;

/**
 * Loads images into ImageViews off the main thread and keeps the last ones in memory, keyed by
 * group, URL and size.
 */
public class AsyncImageManager {

    private static final int CACHE_ENTRIES = 16;

    private static AsyncImageManager sInstance;

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_ENTRIES);

    private AsyncImageManager() {
    }

    public static synchronized AsyncImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageManager();
        }
        return sInstance;
    }

    /**
     * Shows the image of imgUrl in imageView once loaded; a later call for the same view wins.
     */
    public void setImageView(final ImageView imageView, String imgGroup, final String imgUrl,
            final AsyncImageLoader.ImageScaleConfig config, final AsyncImageLoader.AsyncNetBitmapOperator operator) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        final String key = imgGroup + "|" + imgUrl
                + (config != null ? "|" + config.mWidth + "x" + config.mHeight : "");
        imageView.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        ChargeLockerThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = AsyncImageLoader.loadBitmap(imgUrl, config, operator);
                if (bitmap == null) {
                    return;
                }
                mCache.put(key, bitmap);
                ChargeLockerThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
