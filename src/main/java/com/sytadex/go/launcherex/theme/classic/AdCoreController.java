/*
 * Tries a list of ad module ids one after another through AdSdkApi.loadAdBean until one yields a
 * Facebook NativeAd, then hands that ad to FacebookNativeInterstitialAd and starts that activity.
 * showAd fills the list, shows the progress when the activity is a ViewPageActivity, arms a
 * timeout on the main looper and loads the first id. mLoading is true only while a result is still
 * wanted, so whichever comes first (an ad, the last failure or the timeout) ends the load and
 * later answers are ignored. finish hides the progress and reports to the caller, with mFinished
 * letting that report happen only once.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.NativeAd;

/**
 * Loads a full-screen ad through the ad SDK and shows it in FacebookNativeInterstitialAd. The
 * caller hears showAdFinished() once: when the ad is closed, when no ad comes, or on timeout.
 */
public class AdCoreController {

	public interface IShowAdFinished {
		void showAdFinished();
	}

	/** The full-screen ad position, tried when the caller names no module ids. */
	static final int FULL_SCREEN_AD_MODULE_ID = 2806;
	/**
	 * Milliseconds, passed to postDelayed for the timeout.
	 */
	static final int DEFAULT_TIMEOUT = 8000;
	/** Online (Facebook) ads only: an offline ad has no full-screen page. */
	private static final int AD_TYPE_ONLINE = 2;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IShowAdFinished mShowAdFinished;
	/**
	 * The ids in the order they are tried; mNextModule is the index of the next one to load.
	 */
	private Integer[] mModuleIds;
	private int mNextModule;
	private boolean mLoading;
	private boolean mFinished;

	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The first SDK answer clears mLoading, so a timeout that fires after it does nothing.
			if (mLoading) {
				mLoading = false;
				finish();
			}
		}
	};

	public AdCoreController(Activity activity) {
		mActivity = activity;
	}

	public void showAd(IShowAdFinished showAdFinished, Integer[] moduleIds) {
		showAd(showAdFinished, moduleIds, DEFAULT_TIMEOUT);
	}

	public void showAd(IShowAdFinished showAdFinished, Integer[] moduleIds, int timeout) {
		mShowAdFinished = showAdFinished;
		// A null or empty list falls back to the single full-screen module, so loadNext always has
		// an id to read.
		mModuleIds = moduleIds != null && moduleIds.length > 0
				? moduleIds : new Integer[] { FULL_SCREEN_AD_MODULE_ID };
		mNextModule = 0;
		mLoading = true;
		if (mActivity instanceof ViewPageActivity) {
			((ViewPageActivity) mActivity).showProgress();
		}
		// One timeout covers the whole chain, not each module: with 8000 ms and three failing
		// modules, all three share the same 8 seconds.
		mHandler.postDelayed(mTimeoutRunnable, timeout);
		loadNext();
	}

	private void loadNext() {
		// Post-increment: the first call reads index 0 and leaves mNextModule at 1, the count that
		// onAdFail compares with the list length.
		int moduleId = mModuleIds[mNextModule++];
		AdSdkParamsBuilder builder = new AdSdkParamsBuilder.Builder(mActivity, moduleId, null,
				mListener).supportAdTypeArray(new int[] { AD_TYPE_ONLINE }).build();
		AdSdkApi.loadAdBean(builder);
	}

	private final AdSdkManager.ILoadAdvertDataListener mListener = new AdSdkManager.ILoadAdvertDataListener() {
		@Override
		public void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean) {
			if (!mLoading) {
				// came after the timeout: the caller has gone on
				return;
			}
			mLoading = false;
			// The timeout is cancelled before any ad is shown, so it cannot end the flow while the
			// full-screen page is up.
			mHandler.removeCallbacks(mTimeoutRunnable);
			Object adObject = null;
			SdkAdSourceAdInfoBean sdkBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
			// Only the first ad view of an online result is used; anything that is not a NativeAd,
			// null included, ends the flow through finish().
			if (adModuleInfoBean.getAdType() == AD_TYPE_ONLINE && sdkBean != null
					&& !sdkBean.getAdViewList().isEmpty()) {
				adObject = ((SdkAdSourceAdWrapper) sdkBean.getAdViewList().get(0)).getAdObject();
			}
			if (adObject instanceof NativeAd) {
				dismissProgress();
				// On this path mLoading is already false and the timeout is cancelled, so the
				// caller hears the end only through onAdClosed of this listener.
				FacebookNativeInterstitialAd.setNativeAd(adObject, null, this);
				mActivity.startActivity(new Intent(mActivity, FacebookNativeInterstitialAd.class));
			} else {
				finish();
			}
		}

		@Override
		public void onAdFail(int errType) {
			if (!mLoading) {
				return;
			}
			// With ids {a, b}, a failure on a (mNextModule 1 < 2) loads b while the timeout stays
			// armed, and a failure on b (2 is not < 2) ends the flow.
			if (mNextModule < mModuleIds.length) {
				loadNext();
			} else {
				mLoading = false;
				mHandler.removeCallbacks(mTimeoutRunnable);
				finish();
			}
		}

		@Override
		public void onAdClosed(Object adObject) {
			// There is no mLoading check here because the close comes after loading has ended;
			// mFinished still keeps the report to one.
			finish();
		}

		@Override
		public void onAdClicked(Object nativeAd) {
			// the click opens the ad's own page; the full-screen page stays until closed
		}
	};

	private void dismissProgress() {
		if (mActivity instanceof ViewPageActivity) {
			((ViewPageActivity) mActivity).dismissProgress();
		}
	}

	private void finish() {
		dismissProgress();
		// mFinished is never reset, so a controller reports only once in its life; LuckyAD builds
		// a new controller for each show.
		if (!mFinished) {
			mFinished = true;
			mShowAdFinished.showAdFinished();
		}
	}
}
