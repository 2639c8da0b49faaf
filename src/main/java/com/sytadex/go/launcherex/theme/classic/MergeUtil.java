/*
 * Reads the attach-info properties asset into an AttachInfo, and names the external-storage path
 * that GoDownloadService writes the launcher apk to.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MergeUtil {
    static final String ATTACH_INFO_ASSET = "attachinfo.properties";

    /** The attach info of this theme's package, or null when nothing is attached. */
    public static AttachInfo getAttachInfo(Context context) {
        // try-with-resources closes the asset stream; a missing asset throws IOException and gives
        // null, which callers have to check.
        try (InputStream in = context.getAssets().open(ATTACH_INFO_ASSET)) {
            Properties props = new Properties();
            props.load(in);
            return new AttachInfo(props);
        } catch (IOException e) {
            return null;
        }
    }

    /** Where the attached launcher apk is unpacked. */
    public static String getMergeFileName() {
        // The path is built again from the external storage root on every call.
        return new File(Environment.getExternalStorageDirectory(),
                "vivid/launcher.apk").getAbsolutePath();
    }
}
