/*
 * Checks the host's start parameters, then starts ChargeLockerService with them and the host's
 * package name as entrance. A bad parameter is logged and reported but does not stop the start,
 * except a null product type. setShowLog must come before initAPI for its flag to reach the
 * service, since initAPI reads the flag at call time.
 */
package com.evrotia.commerce.chargelocker.component.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

/**
 * The host app's entry to the charge locker.
 */
public class ChargeLockerAPI {

	/**
	 * Passed to the service at start as its log switch.
	 */
	private static boolean sShowLog = false;

	public static void setShowLog(boolean showLog) {
		sShowLog = showLog;
		LogUtils.printLog(showLog);
	}

	/**
	 * Checks the parameters (each bad one is reported with uploadParamError) and starts
	 * ChargeLockerService with them on the live server; without a product type it cannot start.
	 */
	public static void initAPI(Context context, ProductInfo.ProductType productType, String googleAdId,
			long installTimeMillis, int upgrade, String buychannel, String dataChannel, int channel) {
		// Without a context nothing is reported either; the call just returns.
		if (context == null) {
			return;
		}
		// Every check runs, so one call can report several bad parameters.
		check(context, productType != null, "productType", String.valueOf(productType));
		check(context, !TextUtils.isEmpty(googleAdId), "googleAdId", googleAdId);
		check(context, installTimeMillis > 0, "installTimeMillis", String.valueOf(installTimeMillis));
		check(context, upgrade >= 0, "upgrade", String.valueOf(upgrade));
		// Only a null buychannel is reported; an empty one passes, unlike googleAdId and
		// dataChannel.
		check(context, buychannel != null, "buychannel", buychannel);
		check(context, !TextUtils.isEmpty(dataChannel), "dataChannel", dataChannel);
		check(context, channel >= 0, "channel", String.valueOf(channel));
		if (productType != null) {
			// the host app's package is its entrance
			ChargeLockerService.startService(context, productType, googleAdId, installTimeMillis, upgrade,
					buychannel, dataChannel, channel, context.getPackageName(), sShowLog, false);
		}
	}

	private static void check(Context context, boolean good, String name, String value) {
		if (!good) {
			LogUtils.i("ChargeLockerAPI", "bad parameter " + name + ": " + value);
			// String.valueOf turns a null value into the text "null" for the report.
			ChargeLockerStatistic.uploadParamError(context, name, String.valueOf(value));
		}
	}
}
