/*
 * Stand-in for the statistics SDK's Statistics. There is no statistics server: each record is appended
 * as one line "logSequence||data" to files/statistics.log (and logged), where a test or a run reads it.
 * The ids are made once per install and kept in shared preferences.
 */
package com.evrotia.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

public class Statistics {
    private static final String TAG = "Statistics";

    private static final String PREFS_NAME = "statistics_ids";

    /** The advertising id of this install. */
    public static String getGoogleAdId(Context context) {
        return getId(context, "google_ad_id", UUID.randomUUID().toString());
    }

    /** The user id of this install: a positive number, as text. */
    public static String getUID(Context context) {
        return getId(context, "uid", String.valueOf(1 + new Random().nextInt(Integer.MAX_VALUE - 1)));
    }

    private static synchronized String getId(Context context, String key, String newId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = newId;
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    public static synchronized void uploadStatisticData(Context context, int logSequence, int funId, StringBuffer data) {
        String line = logSequence + "||" + data;
        Log.i(TAG, "funId " + funId + ": " + line);
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), "statistics.log"), StandardCharsets.UTF_8, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "record not kept: " + line, e);
        }
    }
}
