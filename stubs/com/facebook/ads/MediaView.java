/*
 * Stand-in for the Facebook Audience Network SDK's MediaView: an ImageView that shows the cover image
 * of the NativeAd handed to setNativeAd, loaded from its URL.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    /** Whether a video would start by itself; the stand-in's ads have only a cover image. */
    private boolean mAutoplay = true;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setScaleType(ScaleType.CENTER_CROP);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), this);
    }

    public void setAutoplay(boolean autoplay) {
        mAutoplay = autoplay;
    }
}
