/*
 * Decides whether this app must leave the locker to another installed app. It scans installed
 * packages for ones that declare ChargeLockerService. Another app wins if it was first installed
 * earlier, or at the same time with a smaller package name. Every app carrying the service
 * therefore reaches the same winner.
 */
package com.evrotia.commerce.chargelocker.holder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

import java.util.List;

/**
 * Which installed app holds the charge locker: of the apps that carry ChargeLockerService, the
 * one installed first (by package name on a tie).
 */
public class ChargeLockerHolder {
	private static final String TAG = "ChargeLockerHolder";

	private Context mContext;
	private String mPackageName;
	private boolean mShowLog;

	/**
	 * @param packageName the app asking, "" for the context's own
	 */
	public ChargeLockerHolder(Context context, String packageName, boolean showLog) {
		mContext = context;
		// A null or empty name means the context's own package.
		mPackageName = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
		mShowLog = showLog;
	}

	/**
	 * Whether another installed app already holds the charge locker.
	 */
	public boolean haveHolder() {
		PackageManager pm = mContext.getPackageManager();
		long ownInstallTime;
		try {
			ownInstallTime = pm.getPackageInfo(mPackageName, 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// If the asking package is not found, any other app with the service counts as
			// earlier.
			ownInstallTime = Long.MAX_VALUE;
		}
		// GET_SERVICES is needed, or info.services stays null and no app would match.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo info : packages) {
			// Skips the asking app, so it never counts as its own holder.
			if (mPackageName.equals(info.packageName) || !hasLockerService(info)) {
				continue;
			}
			// For example, with equal install times, b.y asking finds a.x and returns true, while
			// a.x asking finds b.y and returns false.
			if (info.firstInstallTime < ownInstallTime || (info.firstInstallTime == ownInstallTime
					&& info.packageName.compareTo(mPackageName) < 0)) {
				if (mShowLog) {
					LogUtils.i(TAG, "holder: " + info.packageName);
				}
				return true;
			}
		}
		return false;
	}

	private static boolean hasLockerService(PackageInfo info) {
		if (info.services != null) {
			for (ServiceInfo service : info.services) {
				// Matches on the service's full class name as compiled into this app.
				if (ChargeLockerService.class.getName().equals(service.name)) {
					return true;
				}
			}
		}
		return false;
	}
}
