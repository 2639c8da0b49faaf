/*
 * Preloads a native ad under RECOMMEND_AD_KEY, the same key RecommendedForYouActivity's container
 * reads, using the ad id from a string resource.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;

import com.vivid.launcher.theme.rugby.R;

/** Requests ahead the native ad that RecommendedForYouActivity shows. */
public class ThemeRequestControl {
    static final int RECOMMEND_AD_KEY = 1;

    public static void request(Activity activity) {
        ADPreloader.preloadFacebookNativeAD(activity, RECOMMEND_AD_KEY,
                R.string.facebook_native_id_recommeded);
    }
}
