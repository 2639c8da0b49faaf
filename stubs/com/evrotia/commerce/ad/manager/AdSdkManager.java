/*
 * Stand-in for the ad SDK's AdSdkManager: holds the listener that AdSdkApi.loadAdBean answers.
 */
package com.evrotia.commerce.ad.manager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {
    /** Called on the main thread. */
    public interface ILoadAdvertDataListener {
        /** An ad for the module; isCache tells an ad kept from an earlier load (never, here). */
        void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean);

        /** No ad; errType is described by AdSdkLogUtils.getFailStatusDescription. */
        void onAdFail(int errType);

        /** The ad object the user clicked. */
        void onAdClicked(Object adObject);

        /** The ad object whose full-screen view the user closed. */
        void onAdClosed(Object adObject);
    }
}
