/*
 * Stand-in for the launcher statistics SDK's ThemeOperationStaticstc: a theme's operation records, kept
 * through the Statistics stand-in as operation records (sequence 103, like the charge locker's).
 */
package com.golauncher.statistics;

import android.content.Context;

import com.evrotia.statistic.Statistics;

public class ThemeOperationStaticstc {
    private static final int OPERATION_LOG_SEQ = 103;

    /** Theme operations have no function id of their own. */
    private static final int FUN_ID = 0;

    private static final String OPERATION_DOWNLOAD = "theme_download";

    /** Records a tap on the theme's download button: "mapId||theme_download||pkgName||extra". */
    public static void uploadThemeButtonDownloadStatistic(Context context, String mapId, String pkgName, String extra) {
        StringBuffer data = new StringBuffer();
        data.append(mapId).append("||").append(OPERATION_DOWNLOAD).append("||").append(pkgName).append("||").append(extra);
        Statistics.uploadStatisticData(context, OPERATION_LOG_SEQ, FUN_ID, data);
    }
}
