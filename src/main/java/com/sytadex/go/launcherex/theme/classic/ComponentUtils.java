/*
 * Both public methods pass a fixed enabled state to one helper, which sets that state on the named
 * component through the PackageManager.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns one of the app's components on or off, without killing the app.
 */
public class ComponentUtils {

	public static void enableComponent(Context context, String packageName, String className) {
		setComponentState(context, packageName, className, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void disableComponent(Context context, String packageName, String className) {
		setComponentState(context, packageName, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void setComponentState(Context context, String packageName, String className, int state) {
		// DONT_KILL_APP keeps the app's process running after the change, and the new state stays
		// until it is set again.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, className),
				state, PackageManager.DONT_KILL_APP);
	}
}
