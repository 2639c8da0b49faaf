/*
 * Launcher-related checks and navigation for the theme screens. It holds a premium flag read from
 * a separate preference file, checks whether the launcher package is installed, picks the download
 * button's wording from the attach info, and opens a store search for the launcher's themes.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Context;

import com.evrotia.business.advert.util.AppUtil;
import com.vivid.launcher.theme.rugby.R;

public class ThemeOperations {
    /** The launcher's record of a premium purchase, kept for this theme. */
    static final String PREF_PURCHASE = "launcher_purchase";
    static final String KEY_PREMIUM = "premium_user";
    /**
     * The search text is the launcher package name followed by ".theme".
     */
    private static final String MORE_THEMES_URL = "https://play.google.com/store/search?q="
            + AppUtil.LAUNCHER_PACKAGE + ".theme";

    /** Whether a premium purchase is on record. Nothing in the app writes it but a purchase. */
    public static boolean isPremiumUser(Context context) {
        // Reads false when the file or key has never been written.
        return context.getSharedPreferences(PREF_PURCHASE, Context.MODE_PRIVATE)
                .getBoolean(KEY_PREMIUM, false);
    }

    public static boolean existMainPackage(Context context) {
        return GoLauncherUtils.isGoLauncherExistByPackageName(context, AppUtil.LAUNCHER_PACKAGE);
    }

    /** "Install" when the launcher comes attached to this theme, else "Download". */
    public static String getDownloadButtonText(Context context) {
        AttachInfo ai = MergeUtil.getAttachInfo(context);
        // A missing attach info counts the same as one without an attached apk, so the button says
        // download.
        return context.getString(ai != null && ai.isAttachApk()
                ? R.string.install_launcher_text : R.string.download_launcher_text);
    }

    public static void gotoMoreTheme(Activity activity) {
        AppUtil.gotoDownload(MORE_THEMES_URL, activity);
    }
}
