/*
 * Reads the last promo-check time from a hidden file in external storage when it is constructed,
 * and posts that time to the given handler instead of returning it. saveToSDCard later overwrites
 * the same file with the current time. That file is the only state the two share, and any failure
 * to read it counts as no check.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.io.IOException;

/**
 * The time of the last promo check, kept on the SD card so it outlives the app's data. It is kept
 * as (int) System.currentTimeMillis(), the form the caller compares it in. On creation the
 * handler gets the last time (0 when none) in arg1 of the given message.
 */
public class PushData {
    private static final String FILE_NAME = ".theme_push_time";

    public PushData(Handler handler, int what) {
        int lastTime = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(getFile()))) {
            // A missing file, an empty file (readLine gives null, so trim throws) and text that is
            // not an int all end in the catch, so lastTime stays 0.
            lastTime = Integer.parseInt(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            // no check on record
        }
        // The message is sent synchronously from the constructor, so the handler gets it before
        // the caller even holds the object.
        handler.obtainMessage(what, lastTime, 0).sendToTarget();
    }

    private static File getFile() {
        return new File(Environment.getExternalStorageDirectory(), FILE_NAME);
    }

    /** Records now as the time of the last check. */
    public void saveToSDCard() {
        try (FileWriter writer = new FileWriter(getFile())) {
            // The cast keeps only the low 32 bits of the millisecond clock, so the stored number
            // can be negative; it only compares correctly against values cast the same way.
            writer.write(String.valueOf((int) System.currentTimeMillis()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
