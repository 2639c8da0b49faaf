/*
 * At process start, clears sSDKInited and reads the advertising id on a worker thread. Once that
 * read returns, it sets the flag from the UI thread. The postRunOnUiThread helpers run work on the
 * main looper after an optional delay, and any thread can call them.
 */
package com.evrotia.business;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.statistic.Statistics;

/**
 * The theme's application: runs the ad SDK set-up at start and posts work to the UI thread.
 */
public class ThemeApplication extends Application {
    /** The theme's id on the theme store, sent with the download statistics. */
    public static final String THEME_MAP_ID = "1126";

    /** Set on the UI thread once the ad SDK set-up is done; the ad screens wait for it. */
    public static volatile boolean sSDKInited = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag goes false before the worker starts, so readers never see true until the id has
        // been read.
        sSDKInited = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ad SDK needs the advertising id, which must not be read on the UI thread.
                Statistics.getGoogleAdId(ThemeApplication.this);
                // Set through the UI thread, so readers there see it only after the id call has
                // finished.
                postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sSDKInited = true;
                    }
                });
            }
        }).start();
    }

    public static void postRunOnUiThread(Runnable runnable) {
        postRunOnUiThread(runnable, 0);
    }

    public static void postRunOnUiThread(Runnable runnable, long delayMillis) {
        // Makes a new Handler on the main looper for each call, so any thread may call this. A
        // delay of 0 still runs the work later, not inline.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
