package com.evrotia.commerce.chargelocker.util;

import android.app.ActivityManager;
import android.content.Context;

import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;

import java.util.List;

public class ServiceUtils {

	/**
	 * Whether another app's ChargeLockerService is running.
	 */
	public static boolean isOthersRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		String ownPackage = context.getPackageName();
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && ChargeLockerService.class.getName().equals(info.service.getClassName())
					&& !ownPackage.equals(info.service.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
