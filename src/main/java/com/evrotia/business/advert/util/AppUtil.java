/*
 * Helpers for the theme's promotion screens. They check whether a package is installed, open a
 * store link in the store app or else the browser, ask the launcher to apply this theme by
 * broadcast, and post a notification that opens a given intent. The private startActivity is the
 * shared launcher. It adds the new-task flag for non-Activity contexts and reports failure instead
 * of throwing, and gotoDownload relies on that to fall back.
 */
package com.evrotia.business.advert.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class AppUtil {
    public static final String MARKET_PACKAGE = "com.android.vending";
    public static final String LAUNCHER_PACKAGE = "com.vivid.launcher";
    /** Sent to the launcher with this theme's package in "pkgname" to apply the theme. */
    public static final String ACTION_APPLY_THEME = "com.sytadex.go.launcherex.MyThemes.mythemeaction";
    private static final String CHANNEL_ID = "theme";

    /**
     * A package counts as installed when the package manager can look it up. Any lookup failure
     * reads as not installed.
     */
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMarketExist(Context context) {
        return isAppExist(context, MARKET_PACKAGE);
    }

    /** Opens the url in the market app when it is installed, else in the browser. */
    public static void gotoDownload(String url, Context context) {
        if (isMarketExist(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(MARKET_PACKAGE);
            // Returns only when the store app really took the intent. If it refused, falls through
            // to the web link.
            if (startActivity(context, intent)) {
                return;
            }
        }
        if (url.startsWith("market://")) {
            url = "https://play.google.com/store/apps/" + url.substring("market://".length());
        }
        // The result is not checked, so a failure here is dropped.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Asks the launcher to apply this theme. */
    public static void applyTheme(Context context) {
        Intent intent = new Intent(ACTION_APPLY_THEME);
        // Restricted to the launcher package so only that app receives the broadcast.
        intent.setPackage(LAUNCHER_PACKAGE);
        intent.putExtra("pkgname", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendNotification(Context context, Intent intent, String title,
            String content, int icon) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel. It is labelled with the app's name and
        // created again on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_IMMUTABLE exists only from M, so it is added only there. FLAG_UPDATE_CURRENT makes
        // a repeated notification carry the latest intent extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The PendingIntent starts the activity from outside any task, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
        // One notification per title, so the promo and the rating request do not replace each other.
        nm.notify(title.hashCode(), builder.build());
    }

    /**
     * Returns false instead of throwing when nothing handles the intent. The caller's intent may
     * gain the new-task flag.
     */
    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
