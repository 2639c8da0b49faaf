/*
 * A lazily created singleton that starts the welcome key's native ad load in ADPreloader and later
 * opens FacebookNativeInterstitialAd1 with whatever ad is stored under a given key. preloadAd has
 * to run before showFullscreenAd for an ad to be there at all. The show step hands over the stored
 * ad as it is, which may be null or still loading, and its listener only logs closes and clicks
 * with the entrance.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.vivid.launcher.theme.rugby.R;

/**
 * The full-screen native ad of the welcome page: FacebookNativeInterstitialAd1 shows the ad that
 * ADPreloader keeps under the welcome key, or the preset ad when there is none.
 */
public class FullAdsPreloader {
	private static final String TAG = "FullAdsPreloader";
	/**
	 * The same key that ADPreloader.preloadAD uses for the welcome ad, so either preload fills
	 * this slot.
	 */
	private static final int FULL_AD_KEY = 0;

	private static FullAdsPreloader sInstance;

	/**
	 * Synchronized on the class, so two threads cannot create two instances.
	 */
	public static synchronized FullAdsPreloader getInstance() {
		if (sInstance == null) {
			sInstance = new FullAdsPreloader();
		}
		return sInstance;
	}

	/** Starts loading the full-screen slot unless a load for it is already there. */
	public void preloadAd(Activity activity) {
		// Any stored ad counts, whatever its state, so a failed load is not started again until
		// ADPreloader.clearAD empties the map.
		if (ADPreloader.getFacebookNativeAD(FULL_AD_KEY) == null) {
			ADPreloader.preloadFacebookNativeAD(activity, FULL_AD_KEY, R.string.facebook_native_id_welcome);
		}
	}

	/**
	 * Shows the full-screen ad for the key when showAd is set (ads are for non-premium users).
	 * entrance names where it is shown, for the log.
	 */
	public void showFullscreenAd(Activity activity, boolean showAd, int key, final int entrance) {
		if (!showAd) {
			return;
		}
		// The key comes from the caller and may differ from FULL_AD_KEY; a key that was never
		// preloaded gives null here.
		FacebookNativeInterstitialAd1.setNativeAd(ADPreloader.getFacebookNativeAD(key), null,
				new AdSdkManager.ILoadAdvertDataListener() {
					@Override
					public void onAdClosed(Object adObject) {
						Log.d(TAG, "full-screen ad closed, entrance " + entrance);
					}

					@Override
					public void onAdClicked(Object adObject) {
						Log.d(TAG, "full-screen ad clicked, entrance " + entrance);
					}

					@Override
					public void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean) {
						// the ad comes from ADPreloader, not from an SDK load
					}

					@Override
					public void onAdFail(int errType) {
						// the ad comes from ADPreloader, not from an SDK load
					}
				}, true);
		activity.startActivity(new Intent(activity, FacebookNativeInterstitialAd1.class));
	}
}
