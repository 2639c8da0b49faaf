/*
 * Decides whether a theme display may go ahead. applyShow first checks whether a
 * ChargeLockerHolder built from the context already reports a holder, then asks hasInstalled about
 * a fixed list of packages, each with its own minimum version code; no state is kept between
 * calls.
 */
package com.evrotia.commerce.chargelocker.component.themeavoid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrotia.commerce.chargelocker.holder.ChargeLockerHolder;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

/**
 * 主题规避
 */
public class ThemeAvoid {
	private static final String LOG_TAG = "ThemeAvoid";

	/**
	 * 是否显示
	 */
	public boolean applyShow(Context context) {
		// Stays false for a null context, an existing holder, or any listed package that passes
		// hasInstalled; only the path that clears every check sets it true.
		boolean ret = false;
		if (context != null) {
			ChargeLockerHolder holder = new ChargeLockerHolder(context, "", LogUtils.sIS_SHOW_LOG);
			if (holder.haveHolder()) {
				LogUtils.i(LOG_TAG, "占位信息:已有");
				LogUtils.i(LOG_TAG, "主题规避,结果：失败");
			} else {
				LogUtils.i(LOG_TAG, "占位信息:无");
				// The chain stops at the first package that passes: with the package checked
				// against 319 installed at versionCode 300 it does not block, but at versionCode
				// 320 it does.
				if (hasInstalled(context, "com.gto.zero.zboost", 59)
						|| hasInstalled(context, "com.evrotia.alock", 33)
						|| hasInstalled(context, "com.jb.emoji.gokeyboard", 228)
						|| hasInstalled(context, "com.jb.gosms", 319)
						|| hasInstalled(context, "com.sytadex.go.launcherex", 501)
						|| hasInstalled(context, "com.sytadex.go.launcherex.gowidget.weatherwidget", 171)
						|| hasInstalled(context, "com.evrotia.goscreenlock", 419)
						|| hasInstalled(context, "com.jb.zcamera", 51)
						|| hasInstalled(context, "com.zeroteam.zerolauncher", 101)
						|| hasInstalled(context, "com.sytadex.go.launcherex.gowidget.gopowermaster", 109)) {
					LogUtils.i(LOG_TAG, "主题规避,结果：失败");
				} else {
					LogUtils.i(LOG_TAG, "主题规避,结果：成功");
					ret = true;
				}
			}
		}
		
		return ret;
	}

	/**
	 * 是否安装
	 * 
	 * @param context
	 * @param packageName
	 * @param versionCode
	 */
	private boolean hasInstalled(Context context, String packageName, int versionCode) {
		boolean installed = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			if (packageInfo != null) {
				// A found package counts only when its versionCode reaches the threshold; a
				// missing one raises NameNotFoundException and is treated as not installed.
				installed = packageInfo.versionCode >= versionCode;
				LogUtils.i(LOG_TAG, "已经安装:" + packageName + "[手机:" + packageInfo.versionCode + "，规避:" + versionCode + "]");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i(LOG_TAG, "没安装:" + packageName);
			installed = false;
		}
		LogUtils.i(LOG_TAG, "旧版冲突检测:" + (installed ? "无冲突" : "冲突") + packageName);
		return installed;
	}
}
