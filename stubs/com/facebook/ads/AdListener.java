/*
 * Stand-in for the Facebook Audience Network SDK's AdListener: the result of NativeAd.loadAd and the
 * clicks on a registered view, called on the main thread.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
