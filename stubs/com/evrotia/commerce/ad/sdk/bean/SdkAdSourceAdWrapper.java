/*
 * Stand-in for the ad SDK's SdkAdSourceAdWrapper: holds one ad network object (here a loaded
 * com.facebook.ads.NativeAd).
 */
package com.evrotia.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object mAdObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        mAdObject = adObject;
    }

    public Object getAdObject() {
        return mAdObject;
    }
}
