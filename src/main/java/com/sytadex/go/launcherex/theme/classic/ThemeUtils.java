/*
 * Wraps one private preference file that holds the theme's flags: apply-on-install, the download
 * click time with its unsent-report flag, the download package and time, and whether the theme was
 * ever used. Every write uses commit, so it is on disk when the method returns. The same file name
 * is shared with StatisticUtils, which clears the unsent flag after sending. The rest of the class
 * checks for a running service by class name and opens a store page from the attach info, falling
 * back to the launcher download.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/** The theme's saved flags, and the Korean stores that an attached package names. */
public class ThemeUtils {
    static final String PREF_FILE = "theme_config";
    /**
     * Package-private so StatisticUtils can clear it under the same name after it reports.
     */
    static final String KEY_DRIVE_INSTALL_UNSEND = "is_statistics_drive_install_unsend";
    private static final String KEY_CLICK_DOWNLOAD_TIME = "statistics_click_download_time";
    private static final String KEY_DOWNLOAD_PKG = "current_go_app_download_pkg";
    private static final String KEY_DOWNLOAD_TIME = "current_go_app_download_time";
    private static final String KEY_APPLY_THEME = "active_apply_theme";
    private static final String KEY_EVER_USED = "ever_used";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /** Asks for this theme to be applied once the launcher is installed. */
    public static void activeApplyThemeFlag(Context context) {
        prefs(context).edit().putBoolean(KEY_APPLY_THEME, true).commit();
    }

    /** The time of the download click, in seconds. */
    public static void setStatisticsClickDownloadTime(Context context, long seconds) {
        // Every click stores its time and sets the unsent flag again, so each new click gets
        // reported once more.
        prefs(context).edit().putLong(KEY_CLICK_DOWNLOAD_TIME, seconds)
                .putBoolean(KEY_DRIVE_INSTALL_UNSEND, true).commit();
    }

    public static long getStatisticsClickDownloadTime(Context context) {
        // Reads 0 when no click has been stored.
        return prefs(context).getLong(KEY_CLICK_DOWNLOAD_TIME, 0);
    }

    /** Whether the install driven by a download click is still to be reported. */
    public static boolean getIsStatisticsDriveInstallUnsend(Context context) {
        // Defaults to true, so it reads true even before any click is stored, while the click time
        // still reads 0.
        return prefs(context).getBoolean(KEY_DRIVE_INSTALL_UNSEND, true);
    }

    public static void setCurrentGoAppDownloadPkg(Context context, String pkg) {
        prefs(context).edit().putString(KEY_DOWNLOAD_PKG, pkg).commit();
    }

    public static void setCurrentGoAppDownloadTime(Context context, long millis) {
        prefs(context).edit().putLong(KEY_DOWNLOAD_TIME, millis).commit();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will list.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Only the class name is compared, so a service with that class name in any
                // package counts. A null className throws here.
                if (info.service != null && className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setEverUsed(Context context) {
        prefs(context).edit().putBoolean(KEY_EVER_USED, true).commit();
    }

    public static boolean isEverUsed(Context context) {
        return prefs(context).getBoolean(KEY_EVER_USED, false);
    }

    public static void gotoKTOllehMarket(Activity activity) {
        gotoAttachedStore(activity, "kt_olleh_market_url");
    }

    public static void gotoOZPID(Activity activity) {
        gotoAttachedStore(activity, "ko_oz_url");
    }

    public static void gotoKOTS(Activity activity) {
        gotoAttachedStore(activity, "ko_ts_url");
    }

    /** The launcher's page in the store whose url the attach info gives, else in the market. */
    private static void gotoAttachedStore(Activity activity, String urlKey) {
        AttachInfo ai = MergeUtil.getAttachInfo(activity);
        // A null attach info, or one with no url under the key, falls back to the launcher
        // download.
        String url = ai == null ? null : ai.getUrl(urlKey);
        if (url != null) {
            cn.m15.demo.wpalbum.utils.AppUtil.gotoBrowser(activity, url);
        } else {
            GoLauncherUtils.downLoadGOlauncher(activity);
        }
    }
}
