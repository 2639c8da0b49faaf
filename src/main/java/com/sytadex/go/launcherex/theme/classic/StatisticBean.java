/*
 * A plain holder for one record. StatisticUtils.sendData reads its package-private fields directly
 * and writes them in declared order. The setters only store their argument. A field left unset is
 * null and shows up in the record as the text "null".
 */
package com.sytadex.go.launcherex.theme.classic;

/**
 * One install record of the theme: who (imei, country), which package, and the install,
 * activate and drive-install marks.
 */
public class StatisticBean {
	String mImei;
	String mCouontry;
	String mPackageName;
	String mInstall;
	String mActivate;
	String mDriveInstall;

	public void setmImei(String imei) {
		mImei = imei;
	}

	public void setmCouontry(String country) {
		mCouontry = country;
	}

	public void setmPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void setmInstall(String install) {
		mInstall = install;
	}

	public void setmActivate(String activate) {
		mActivate = activate;
	}

	public void setmDriveInstall(String driveInstall) {
		mDriveInstall = driveInstall;
	}
}
