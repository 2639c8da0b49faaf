/*
 * Keeps one boolean per package name in a shared preferences file, under a key built from that
 * name, so different theme packages keep separate flags.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.SharedPreferences;

/** The saved state of one theme package: whether its preview has been shown yet. */
public class PurchaseStateManager {
    private static final String PREF_FILE = "purchase_state";
    private final SharedPreferences mPrefs;
    private final String mKeyFirstShow;

    public PurchaseStateManager(Context context, String packageName) {
        mPrefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        mKeyFirstShow = "first_show_view_page_" + packageName;
    }

    public boolean isFirstShowViewPage() {
        // True until something is saved, so a package never seen before counts as a first show.
        return mPrefs.getBoolean(mKeyFirstShow, true);
    }

    public void saveFirstShowViewPage(boolean first) {
        // commit writes the value before it returns.
        mPrefs.edit().putBoolean(mKeyFirstShow, first).commit();
    }
}
