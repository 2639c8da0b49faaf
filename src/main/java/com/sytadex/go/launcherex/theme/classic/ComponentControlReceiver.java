/*
 * Reacts to broadcasts about the launcher package and this theme. It handles hide-icon and
 * screen-edit actions whose "pkgname" extra equals this app's package, and package added, replaced
 * and removed events. onReceive dispatches on the action string, records flags through
 * GoLauncherUtils and ThemeUtils, and may start an upgrade or notification activity. The two
 * private helpers read the "package:" data URI of package events. After any action the process
 * kills itself, unless an upgrade dialog is flagged or a statistics upload has been started.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.evrotia.business.advert.util.AppUtil;

import java.util.Date;

public class ComponentControlReceiver extends BroadcastReceiver {
	/**
	 * Cleared only when a background statistics upload is started, so the kill at the end of
	 * onReceive does not cut that upload off; nothing here sets it back to true.
	 */
	private boolean mIsAutoExit = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.sytadex.go.launcherex.action.hide_theme_icon".equals(action)) {
			String pkgName = intent.getStringExtra("pkgname");
			String launcherPackage = intent.getStringExtra("launcher_pkgname");
			try {
				// A null launcherPackage throws at the next check; the catch below absorbs it, and
				// setEverUsed still runs afterwards.
				if (context.getPackageName().equals(pkgName)) {
					boolean isNeedUpdata = false;
					if (launcherPackage.equals(AppUtil.LAUNCHER_PACKAGE)) {
						isNeedUpdata = GoLauncherUtils.isGoLauncherNeedUpdata(context, 320, true);
					}
					if (isNeedUpdata) {
						GoLauncherUtils.setShowUpgradeDialog(context, true);
						int count = GoLauncherUtils.getShowUpgradeDialogCount(context);
						// The upgrade activity starts only the first time: the stored count goes
						// from 0 to 1, and later broadcasts skip this block.
						if (count == 0) {
							count ++;
							GoLauncherUtils.setShowUpgradeDialogCount(context, count);
							Intent it = new Intent(context, UpdataActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("packageName", launcherPackage);
							it.putExtra("upgrade", true);
							context.startActivity(it);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept outside the try so that an exception in the upgrade check does not stop the
			// theme being marked as used.
			if (context.getPackageName().equals(pkgName)) {
				ThemeUtils.setEverUsed(context);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// The launcher counts as uninstalled only when no launcher package remains at all, as
			// reported by getAllGoLauncher.
			if (needShowThemeIcon(context, intent)) {
				GoLauncherUtils.setGoLauncherUninstalled(context, true);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			if (isGoLauncher(context, intent)) {
				if (ThemeUtils.isEverUsed(context)) {
					
				}
				GoLauncherUtils.setGoLauncherUninstalled(context, false);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if (isGoLauncher(context, intent)) {
				if (ThemeUtils.getIsStatisticsDriveInstallUnsend(context)) {
					long clickTime = ThemeUtils.getStatisticsClickDownloadTime(context);
					// clickTime is in seconds, and the install counts as driven by the click only
					// within 1200 seconds of it. For example, a click at t and an install at
					// t+1199 qualifies, while t+1200 does not.
					if (clickTime > 0
							&& (new Date().getTime() / 1000 - clickTime < 1200)) {
						StatisticBean sendDataObject = new StatisticBean();
						sendDataObject.setmImei(StatisticUtils
								.getImei(context));
						sendDataObject.setmCouontry(StatisticUtils
								.getCountry(context));
						sendDataObject.setmPackageName(StatisticUtils
								.getPackName(context));
						sendDataObject.setmInstall("1");
						sendDataObject.setmActivate("-1");
						sendDataObject.setmDriveInstall("1");
						mIsAutoExit = false;
						new AsyncTask<Integer, Integer, String>() {
							@Override
							protected String doInBackground(
									Integer... aIntegers) {
								StatisticUtils.sendData(context,
										ThemeUtils.KEY_DRIVE_INSTALL_UNSEND,
										sendDataObject);
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
							}
						}.execute(0);
						
					}
				}
				GoLauncherUtils.setGoLauncherUninstalled(context, false);
			}
		} else if ("com.sytadex.go.launcherex.MyThemes.mythemeaction_screenedit".equals(action) 
				&& GoLauncherUtils.isGoLauncherExistByPackageName(context,
						AppUtil.LAUNCHER_PACKAGE)) {
			String pkgName = intent.getStringExtra("pkgname");
			if (context.getPackageName().equals(pkgName)) {
				try {
					PackageManager pm = context.getPackageManager();
					// Launchers below version code 299 get the upgrade notification with
					// ViewPageActivity enabled, and the method returns before the disable below. A
					// failed package lookup falls through to disabling the component.
					if (pm.getPackageInfo(AppUtil.LAUNCHER_PACKAGE,
							0).versionCode < 299) {
						GoLauncherUtils.setShowUpgradeDialog(context, true);
						ComponentUtils.enableComponent(context,
								context.getPackageName(),
								ViewPageActivity.class.getName());
						Intent it = new Intent(context, NotificationActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("show_upgrade_dialog_by_apply_theme", true);
						context.startActivity(it);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ComponentUtils.disableComponent(context,
						context.getPackageName(),
						ViewPageActivity.class.getName());
			}
		}

		// 强制退出本进程
		if (mIsAutoExit && !GoLauncherUtils.isShowUpgradeDialog(context)) {
			// Reached for every action, matched or not; the upgrade-dialog flag set in the
			// branches above keeps the process alive after an upgrade activity is started.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean isGoLauncher(Context context, Intent intent) {
		boolean isGoLauncher = false;
		String dataString = intent.getDataString();
		// "package:" is 8 characters, so only a longer string carries a package name, e.g.
		// "package:com.x" yields "com.x".
		if (dataString != null && dataString.length() > 8) {
			String packageName = dataString.substring("package:".length());
			isGoLauncher = GoLauncherUtils.isGoLauncher(context, packageName);
		}
		return isGoLauncher;
	}

	private boolean needShowThemeIcon(Context context, Intent intent) {
		boolean needShow = false;
		String dataString = intent.getDataString();
		if (dataString != null && dataString.length() > 8) {
			// The removed package's name is not examined; only whether any launcher remains
			// installed decides the result.
			if (GoLauncherUtils.getAllGoLauncher(context).size() == 0) {
				needShow = true;
			}
		}
		return needShow;
	}
}
