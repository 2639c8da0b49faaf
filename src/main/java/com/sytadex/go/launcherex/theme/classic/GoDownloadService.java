/*
 * Each start command that carries a url spawns a thread that streams the url into the fixed path
 * from MergeUtil.getMergeFileName, then opens the package installer on that file. The new-task
 * flag is needed because the installer is started from a service, which has no task of its own. On
 * an IOException the partial file is deleted and nothing is installed; either way the thread then
 * stops the service for its own startId.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the launcher's apk from the url it is given, then opens the installer on it and
 * stops. While it runs, the preview's download button only shows a toast.
 */
public class GoDownloadService extends Service {
    static final String EXTRA_URL = "url";
    private static final String TAG = "GoDownloadService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        // A null intent, as on a restart, or a missing url ends the command straight away.
        if (url == null) {
            // stopSelf with a startId stops the service only if no later start has come in, so one
            // finished download does not stop another that is still running.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = new File(MergeUtil.getMergeFileName());
                try {
                    download(url, apk);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + url, e);
                    apk.delete();
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static void download(String url, File target) throws IOException {
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // fails with an IOException.
        target.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started here, never bound.
        return null;
    }
}
