/*
 * Gathers the device and country fields of an install record and sends a filled StatisticBean as
 * one delimited line under a fixed log sequence. After each send it clears the record's unsent
 * flag, stored in the same preference file ThemeUtils uses.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrotia.statistic.Statistics;

import java.util.Locale;

/**
 * The theme's install records: who sent them and how they reach the statistics service.
 */
public class StatisticUtils {
	/** Log sequence of the theme's install records. */
	private static final int INSTALL_LOG_SEQ = 19;
	/**
	 * Sent with every record as the function id, together with INSTALL_LOG_SEQ.
	 */
	private static final int FUN_ID = 0;
	/** The preference file whose flags tell a record still to send (ThemeUtils reads them). */
	static final String PREF_FILE = ThemeUtils.PREF_FILE;

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null device id also falls through to the Android id.
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			// newer systems keep the device id from apps: the Android id stands for it
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The SIM's country, else the locale's, upper case. */
	public static String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm.getSimCountryIso();
		// The locale's country can itself be empty, and then the result is an empty string.
		if (country == null || country.length() == 0) {
			country = Locale.getDefault().getCountry();
		}
		// Locale.US keeps the upper-casing the same whatever the default locale is.
		return country.toUpperCase(Locale.US);
	}

	public static String getPackName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Hands the record "imei||country||package||install||activate||driveInstall" to the statistics
	 * service, then clears the unsent flag prefKey so the record goes once.
	 */
	public static void sendData(Context context, String prefKey, StatisticBean bean) {
		StringBuffer data = new StringBuffer();
		// Each field follows the bean's order, separated by "||". For example, imei "123", country
		// "US", package "p" and marks "1", "0", "1" give "123||US||p||1||0||1".
		data.append(bean.mImei).append("||").append(bean.mCouontry).append("||")
				.append(bean.mPackageName).append("||").append(bean.mInstall).append("||")
				.append(bean.mActivate).append("||").append(bean.mDriveInstall);
		Statistics.uploadStatisticData(context, INSTALL_LOG_SEQ, FUN_ID, data);
		// The flag is cleared only after the upload call returns. If that call throws, the flag
		// stays set. commit writes synchronously.
		context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
				.putBoolean(prefKey, false).commit();
	}
}
