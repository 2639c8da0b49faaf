/*
 * Each getDataAsync call starts a thread that fetches the url with a GET, parses the body as JSON
 * and sends what, with the two switches as arg1 and arg2, to the handler given at construction.
 * Any failure in the request or the parsing sends no message at all.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the promo configuration off the main thread and answers the handler with its two
 * switches: arg1 the notification-bar switch, arg2 the desk switch (1 = on).
 */
public class NetData {
    private static final String TAG = "NetData";
    private final Handler mHandler;

    public NetData(Handler handler) {
        mHandler = handler;
    }

    public void getDataAsync(final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that is not JSON, or that has no "data" object, throws JSONException
                    // and ends in the catch.
                    JSONObject data = new JSONObject(get(url)).getJSONObject("data");
                    // optInt gives 0 when a field is missing or not a number, so an absent switch
                    // reads as off.
                    mHandler.obtainMessage(what, data.optInt("notification_bar_switch"),
                            data.optInt("desk_switch")).sendToTarget();
                } catch (Exception e) {
                    // No answer: nothing is switched on, and the check runs again next time.
                    Log.w(TAG, "config request failed: " + url, e);
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 15 s for each read wait, so a stalled server ends in an exception
        // and not in a thread that hangs.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
