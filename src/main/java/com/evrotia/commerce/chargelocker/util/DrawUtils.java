package com.evrotia.commerce.chargelocker.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes, read from the system's display metrics.
 */
public class DrawUtils {

	private static float sDensity;
	public static int sDensityDpi;
	public static int sHeightPixels;

	static {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		sDensity = metrics.density;
		sDensityDpi = metrics.densityDpi;
		sHeightPixels = metrics.heightPixels;
	}

	public static int dip2px(float dipValue) {
		return (int) (dipValue * sDensity + 0.5f);
	}

	/**
	 * Height of the navigation bar, 0 when the device shows none.
	 */
	public static int getNavBarHeight() {
		Resources res = Resources.getSystem();
		int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
		int heightId = res.getIdentifier("navigation_bar_height", "dimen", "android");
		if (showId == 0 || heightId == 0 || !res.getBoolean(showId)) {
			return 0;
		}
		return res.getDimensionPixelSize(heightId);
	}

	/**
	 * Height of the whole screen, navigation bar included.
	 */
	public static int getRealHeight() {
		return sHeightPixels + getNavBarHeight();
	}
}
