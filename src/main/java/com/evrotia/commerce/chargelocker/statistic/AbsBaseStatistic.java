package com.evrotia.commerce.chargelocker.statistic;

import android.content.Context;

import com.evrotia.statistic.Statistics;

/**
 * Base of the charge locker's statistics: hands each record to the statistics SDK.
 */
public abstract class AbsBaseStatistic {

	protected static void uploadStatisticData(Context context, int logSequence, int funId, StringBuffer data) {
		Statistics.uploadStatisticData(context, logSequence, funId, data);
	}
}
