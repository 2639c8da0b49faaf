/*
 * Sends the broadcasts a launcher sends and checks the manifest's ComponentControlReceiver. The
 * receiver opens an upgrade prompt once, and starts a note or disables the preview activity
 * depending on the launcher's version code. It also keeps an uninstalled flag in the ThemeUtils
 * preferences and writes one install statistic when a download click shortly preceded the add.
 * installLauncher sets the version code each case depends on, and send runs the main looper after
 * every broadcast so posted work finishes before the asserts.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher's broadcasts reach the manifest's ComponentControlReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ComponentControlReceiverTest {
	private static final String LAUNCHER = "com.vivid.launcher";
	private final Application mApp = RuntimeEnvironment.getApplication();

	private void installLauncher(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = LAUNCHER;
		info.versionCode = versionCode;
		shadowOf(mApp.getPackageManager()).installPackage(info);
	}

	/**
	 * Intents without data go through sendBroadcast, while intents carrying a package URI are
	 * passed straight to every registered receiver whose filter has the action. In both cases the
	 * main looper is idled afterwards.
	 */
	private void send(Intent intent) {
		if (intent.getData() == null) {
			mApp.sendBroadcast(intent);
		} else {
			// Robolectric drops the data scheme of manifest filters: hand the intent to the receiver
			for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
				if (wrapper.intentFilter.hasAction(intent.getAction())) {
					wrapper.broadcastReceiver.onReceive(mApp, intent);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Theme broadcasts name this theme package and the launcher package in their extras.
	 */
	private Intent themeAction(String action) {
		return new Intent(action).putExtra("pkgname", mApp.getPackageName())
				.putExtra("launcher_pkgname", LAUNCHER);
	}

	private Intent packageAction(String action) {
		return new Intent(action, Uri.parse("package:" + LAUNCHER));
	}

	private SharedPreferences prefs() {
		return mApp.getSharedPreferences(ThemeUtils.PREF_FILE, 0);
	}

	@Test
	public void hideThemeIconOpensUpgradePromptOnce() {
		// Version 300 leads to UpdataActivity for the launcher package. After that first prompt
		// isEverUsed is true, and a repeat of the broadcast starts nothing.
		installLauncher(300);
		send(themeAction("com.sytadex.go.launcherex.action.hide_theme_icon"));
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(UpdataActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LAUNCHER, started.getStringExtra("packageName"));
		assertTrue(ThemeUtils.isEverUsed(mApp));

		send(themeAction("com.sytadex.go.launcherex.action.hide_theme_icon"));
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void packageBroadcastsSetFlagsAndSendDriveInstallOnce() throws Exception {
		installLauncher(320);
		// The package is removed before the removed broadcast, matching the system state at the
		// time such a broadcast arrives. Reinstalling it and sending the replaced broadcast clear
		// go_launcher_uninstalled again.
		shadowOf(mApp.getPackageManager()).removePackage(LAUNCHER);
		send(packageAction(Intent.ACTION_PACKAGE_REMOVED));
		assertTrue(prefs().getBoolean("go_launcher_uninstalled", false));

		installLauncher(320);
		send(packageAction(Intent.ACTION_PACKAGE_REPLACED));
		assertFalse(prefs().getBoolean("go_launcher_uninstalled", true));

		File log = new File(mApp.getFilesDir(), "statistics.log");
		// Download click times are stored in seconds, hence the division by 1000.
		long now = System.currentTimeMillis() / 1000;
		// a download click longer than 1200 s ago drove no install
		ThemeUtils.setStatisticsClickDownloadTime(mApp, now - 1300);
		send(packageAction(Intent.ACTION_PACKAGE_ADDED));
		// The record may be written on another thread, so a short sleep comes before checking that
		// no log was created.
		Thread.sleep(100);
		assertFalse(log.exists());

		ThemeUtils.setStatisticsClickDownloadTime(mApp, now - 60);
		send(packageAction(Intent.ACTION_PACKAGE_ADDED));
		// Waits up to 500 rounds of 10 ms, about 5 s, for the unsent flag to clear. The flag
		// clears once the record has been written.
		for (int i = 0; i < 500 && ThemeUtils.getIsStatisticsDriveInstallUnsend(mApp); i++) {
			Thread.sleep(10);
		}
		String record = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Only the record's start and its last fields are compared, so the fields in between may
		// change.
		assertTrue(record, record.startsWith("19||"));
		assertTrue(record, record.trim().endsWith("||" + mApp.getPackageName() + "||1||-1||1"));
		assertFalse(ThemeUtils.getIsStatisticsDriveInstallUnsend(mApp));

		// A third add after the record was sent leaves the log byte for byte the same, so the
		// install is reported only once.
		send(packageAction(Intent.ACTION_PACKAGE_ADDED));
		Thread.sleep(100);
		assertEquals(record, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void screenEditOpensNoteForOldLauncherElseDisablesPreview() {
		// The preview component is ViewPageActivity; its enabled state shows whether the receiver
		// disabled it.
		ComponentName preview = new ComponentName(mApp, ViewPageActivity.class);
		// Version 298 gets the note with the upgrade-dialog extra and leaves the preview enabled.
		// Version 299 starts nothing and disables the preview, so the boundary lies between these
		// two.
		installLauncher(298);
		send(themeAction("com.sytadex.go.launcherex.MyThemes.mythemeaction_screenedit"));
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("show_upgrade_dialog_by_apply_theme", false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				mApp.getPackageManager().getComponentEnabledSetting(preview));

		installLauncher(299);
		send(themeAction("com.sytadex.go.launcherex.MyThemes.mythemeaction_screenedit"));
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				mApp.getPackageManager().getComponentEnabledSetting(preview));
	}
}
