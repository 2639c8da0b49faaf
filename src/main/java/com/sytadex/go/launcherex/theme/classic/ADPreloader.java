/*
 * Keeps one Facebook native ad per integer key together with its load state, in two static maps
 * that change together under the lock on sNativeAds. preloadFacebookNativeAD builds the ad, stores
 * it as waiting and attaches a listener from createStateListener, which moves the state to failed
 * or loaded when the SDK answers. Callers poll getFacebookNativeAD and getFacebookNativeADState,
 * and a slot that handles the ad itself can write the state through setFacebookNativeADState.
 * clearAD destroys every stored ad, empties both maps and resets the static flags.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.vivid.launcher.theme.rugby.R;

/**
 * Loads Facebook native ads ahead of their slots, one ad a key (0 welcome, 1 recommended), and
 * keeps each ad's state: 0 waiting, 1 failed, 2 loaded.
 */
public class ADPreloader {
	public static final int STATE_WAITING = 0;
	public static final int STATE_FAILED = 1;
	public static final int STATE_LOADED = 2;

	/** Set once a Facebook ad has failed; later slots then show the preset ad. */
	public static boolean sFacebookFailed = false;
	/** Set once any Facebook ad load has answered, loaded or failed. */
	public static boolean sFacebookResulted = false;

	/**
	 * Both maps are private and are only touched inside synchronized (sNativeAds), so a reader
	 * never sees an ad paired with another ad's state.
	 */
	private static final SparseArray<NativeAd> sNativeAds = new SparseArray<NativeAd>();
	private static final SparseIntArray sStates = new SparseIntArray();

	public static void preloadAD(Activity activity) {
		preloadFacebookNativeAD(activity, 0, R.string.facebook_native_id_welcome);
	}

	/**
	 * Starts a new load for the key; its result is recorded until a slot takes the ad over with
	 * its own listener.
	 */
	public static void preloadFacebookNativeAD(Activity activity, final int key, int placementStringId) {
		// The ad is built on the application context, so this argument gives it no reference to
		// the activity that started the load.
		final NativeAd nativeAd = new NativeAd(activity.getApplicationContext(),
				activity.getString(placementStringId));
		synchronized (sNativeAds) {
			// Loading a key again replaces its ad and resets its state to waiting, and
			// setStateIfCurrent ignores any answer still coming for the replaced ad.
			sNativeAds.put(key, nativeAd);
			sStates.put(key, STATE_WAITING);
		}
		// The listener is set only after the ad is stored, so any answer finds its own ad under
		// the key.
		nativeAd.setAdListener(createStateListener(key));
		nativeAd.loadAd();
	}

	/** The listener that only records the result of the key's load. */
	static AdListener createStateListener(final int key) {
		return new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// This is set for an answer on any key, so it tells only that some load has
				// answered, not which one.
				sFacebookResulted = true;
				setStateIfCurrent(key, ad, STATE_FAILED);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				sFacebookResulted = true;
				setStateIfCurrent(key, ad, STATE_LOADED);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// the slot showing the ad registers its own listener for clicks
			}
		};
	}

	private static void setStateIfCurrent(int key, Ad ad, int state) {
		synchronized (sNativeAds) {
			// an answer for an ad that a newer load has replaced is dropped
			if (sNativeAds.get(key) == ad) {
				sStates.put(key, state);
			}
		}
	}

	public static NativeAd getFacebookNativeAD(int key) {
		synchronized (sNativeAds) {
			return sNativeAds.get(key);
		}
	}

	public static int getFacebookNativeADState(int key) {
		synchronized (sNativeAds) {
			// A key that was never loaded, or was cleared, reads as waiting, the same as a load
			// still in flight.
			return sStates.get(key, STATE_WAITING);
		}
	}

	public static void setFacebookNativeADState(int key, boolean failed) {
		synchronized (sNativeAds) {
			// Unlike setStateIfCurrent, this writes whichever ad is stored under the key: failed
			// when failed is true, loaded otherwise.
			sStates.put(key, failed ? STATE_FAILED : STATE_LOADED);
		}
	}

	/** Drops every preloaded ad and the results, as the app does when it leaves. */
	public static void clearAD() {
		synchronized (sNativeAds) {
			for (int i = 0; i < sNativeAds.size(); i++) {
				// Each stored ad is destroyed before the map that holds it is emptied.
				sNativeAds.valueAt(i).destroy();
			}
			sNativeAds.clear();
			sStates.clear();
		}
		sFacebookFailed = false;
		sFacebookResulted = false;
	}
}
