package com.evrotia.commerce.chargelocker.util.common.utils.log;

import android.util.Log;

/**
 * Log output of the charge-locker module, printed only while sIS_SHOW_LOG is set.
 */
public class LogUtils {
	public static boolean sIS_SHOW_LOG = false;

	public static void printLog(boolean show) {
		sIS_SHOW_LOG = show;
	}

	public static void i(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (sIS_SHOW_LOG) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (sIS_SHOW_LOG) {
			Log.w(tag, msg, tr);
		}
	}
}
