/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd. There is no ad network here: loadAd reads
 * the JSON file named by the system property "stub.ad.file" (again at every load) and takes the ad
 * from its "facebook" object; without the property, the file or that object, the load ends in no fill.
 * A click on the registered view, or on any view inside it, opens the ad's "link" and reports
 * onAdClicked.
 */
package com.facebook.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class NativeAd implements Ad {
    private static final String TAG = "NativeAd";

    private final String mPlacementId;

    private AdListener mListener;

    private boolean mLoaded;

    private boolean mDestroyed;

    private String mTitle;

    private String mBody;

    private String mCallToAction;

    private String mSubtitle;

    private Image mIcon;

    private Image mCoverImage;

    private Image mAdChoicesIcon;

    private String mLink;

    /** The registered view and every view inside it, each with the ad's click listener. */
    private final List<View> mRegisteredViews = new ArrayList<>();

    /** The context is not needed: the stand-in asks no network and shows nothing itself. */
    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Reads the ad file off the main thread, then answers the listener set at that time on the main
     * thread: onAdLoaded, or onError with AdError.NO_FILL.
     */
    public void loadAd() {
        readAd("facebook", new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject ad) {
                onLoadResult(ad);
            }
        });
    }

    /**
     * Reads the ad file off the main thread and hands its object under the key, or null when there is
     * none, to the answer on the main thread. The ad SDK stand-in reads its offline ad here too.
     */
    public static void readAd(final String key, final Consumer<JSONObject> answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = null;
                try {
                    JSONObject ads = readAdFile();
                    ad = ads == null ? null : ads.optJSONObject(key);
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "ad file unreadable", e);
                }
                final JSONObject read = ad;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer.accept(read);
                    }
                });
            }
        }, "ad file " + key).start();
    }

    private void onLoadResult(JSONObject ad) {
        if (mDestroyed) {
            return;
        }
        if (ad != null) {
            mTitle = ad.optString("title", null);
            mBody = ad.optString("body", null);
            mCallToAction = ad.optString("callToAction", null);
            mSubtitle = ad.optString("subtitle", null);
            mIcon = Image.fromJson(ad.optJSONObject("icon"));
            mCoverImage = Image.fromJson(ad.optJSONObject("cover"));
            mAdChoicesIcon = Image.fromJson(ad.optJSONObject("adChoicesIcon"));
            mLink = ad.optString("link", null);
            mLoaded = true;
        }
        Log.i(TAG, mPlacementId + (ad != null ? " loaded" : " no fill"));
        if (mListener != null) {
            if (ad != null) {
                mListener.onAdLoaded(this);
            } else {
                mListener.onError(this, AdError.NO_FILL);
            }
        }
    }

    /** The JSON of the file named by "stub.ad.file", or null when it is not set or not there. */
    private static JSONObject readAdFile() throws IOException, JSONException {
        String name = System.getProperty("stub.ad.file");
        if (name == null || !new File(name).isFile()) {
            return null;
        }
        return new JSONObject(new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getAdTitle() {
        return mTitle;
    }

    public String getAdBody() {
        return mBody;
    }

    public String getAdCallToAction() {
        return mCallToAction;
    }

    public String getAdSubtitle() {
        return mSubtitle;
    }

    public Image getAdIcon() {
        return mIcon;
    }

    public Image getAdCoverImage() {
        return mCoverImage;
    }

    public Image getAdChoicesIcon() {
        return mAdChoicesIcon;
    }

    /** A click on the view or on any view inside it then opens the ad's link and reports onAdClicked. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        register(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(v.getContext());
                if (mListener != null) {
                    mListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    private void register(View view, View.OnClickListener listener) {
        mRegisteredViews.add(view);
        view.setOnClickListener(listener);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                register(((ViewGroup) view).getChildAt(i), listener);
            }
        }
    }

    private void openLink(Context context) {
        if (mLink == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "nothing opens " + mLink, e);
        }
    }

    /** Takes the click listeners off the views that registerViewForInteraction gave them. */
    public void unregisterView() {
        for (View view : mRegisteredViews) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        mRegisteredViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        mListener = null;
        mLoaded = false;
        mDestroyed = true;
    }

    /** Loads the image's URL off the main thread and sets the bitmap on the main thread. */
    public static void downloadAndDisplayImage(final Image image, final ImageView view) {
        if (image == null || view == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(image.getUrl()).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w(TAG, "image not loaded: " + image.getUrl(), e);
                }
                final Bitmap loaded = bitmap;
                if (loaded != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(loaded);
                        }
                    });
                }
            }
        }, "NativeAd image").start();
    }

    /** An ad image: its URL and its size in pixels. */
    public static class Image {
        private final String mUrl;

        private final int mWidth;

        private final int mHeight;

        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        static Image fromJson(JSONObject image) {
            return image == null ? null : new Image(image.optString("url"), image.optInt("width"), image.optInt("height"));
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
