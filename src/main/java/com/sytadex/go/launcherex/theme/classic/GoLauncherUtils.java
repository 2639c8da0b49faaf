/*
 * Answers questions about the launcher package and keeps the theme's saved flags in
 * ThemeUtils.PREF_FILE in private mode. Install checks go through AppUtil.isAppExist. Getting the
 * launcher means either opening its store page through AppUtil.gotoDownload or handing an apk url
 * to GoDownloadService. Each setter commits at once, so a read right after it sees the new value.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.evrotia.business.advert.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/** The launcher this theme is for: is it there, its saved flags, and getting it. */
public class GoLauncherUtils {
    /** The launcher packages that can apply this theme. */
    static final String[] LAUNCHER_PACKAGES = { AppUtil.LAUNCHER_PACKAGE };
    private static final String KEY_SHOW_UPGRADE = "show_upgrade_dialog";
    private static final String KEY_UPGRADE_COUNT = "show_upgrade_dialog_count";
    private static final String KEY_UNINSTALLED = "go_launcher_uninstalled";
    /**
     * The referrer is URL-encoded because it is itself a query string carried inside one
     * parameter.
     */
    private static final String LAUNCHER_DETAILS_URL = "market://details?id=" + AppUtil.LAUNCHER_PACKAGE
            + "&referrer=utm_source%3Dtheme_preview";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ThemeUtils.PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Whether the launcher is older than minVersionCode; ifAbsent is the answer when it is not
     * installed at all.
     */
    public static boolean isGoLauncherNeedUpdata(Context context, int minVersionCode, boolean ifAbsent) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which is
            // how absence is told apart from an old version; for example, versionCode 300 with
            // minVersionCode 310 gives true.
            return context.getPackageManager().getPackageInfo(AppUtil.LAUNCHER_PACKAGE, 0)
                    .versionCode < minVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return ifAbsent;
        }
    }

    public static void setShowUpgradeDialog(Context context, boolean show) {
        // commit writes before returning and reports success, but the result is dropped.
        prefs(context).edit().putBoolean(KEY_SHOW_UPGRADE, show).commit();
    }

    public static boolean isShowUpgradeDialog(Context context) {
        // Off until it is first set.
        return prefs(context).getBoolean(KEY_SHOW_UPGRADE, false);
    }

    public static int getShowUpgradeDialogCount(Context context) {
        // 0 until it is first set.
        return prefs(context).getInt(KEY_UPGRADE_COUNT, 0);
    }

    public static void setShowUpgradeDialogCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_UPGRADE_COUNT, count).commit();
    }

    public static void setGoLauncherUninstalled(Context context, boolean uninstalled) {
        prefs(context).edit().putBoolean(KEY_UNINSTALLED, uninstalled).commit();
    }

    public static boolean isGoLauncher(Context context, String packageName) {
        for (String pkg : LAUNCHER_PACKAGES) {
            // This is an exact, case-sensitive match; a null packageName gives false because
            // equals is called on the list entry.
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The installed launchers. */
    public static List<String> getAllGoLauncher(Context context) {
        // Keeps the order of LAUNCHER_PACKAGES, and is empty when none is installed.
        List<String> installed = new ArrayList<String>();
        for (String pkg : LAUNCHER_PACKAGES) {
            if (AppUtil.isAppExist(context, pkg)) {
                installed.add(pkg);
            }
        }
        return installed;
    }

    public static boolean isGoLauncherExistByPackageName(Context context, String packageName) {
        return AppUtil.isAppExist(context, packageName);
    }

    /** Opens the launcher's store page. */
    public static void downLoadGOlauncher(Context context) {
        AppUtil.gotoDownload(LAUNCHER_DETAILS_URL, context);
    }

    /** Downloads the launcher's apk from url in GoDownloadService. */
    public static void downloadGoLauncher(Context context, String url) {
        Intent intent = new Intent(context, GoDownloadService.class);
        intent.putExtra(GoDownloadService.EXTRA_URL, url);
        // The service downloads on its own thread, so this call returns at once.
        context.startService(intent);
    }
}
