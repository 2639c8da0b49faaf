/*
 * Runs ChargeLockerService under Robolectric against a local config server. It checks how the
 * service stores its start parameters, follows commands, decides to stop itself, fetches and keeps
 * the config, retries on connectivity and schedules a daily config alarm. start goes through the
 * real startService helper, then builds the service from the last intent that call queued, so the
 * same extras reach onStartCommand. Each test resets the singletons and the killed-process record
 * first, and stops the server afterwards.
 */
package com.evrotia.commerce.chargelocker.component.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.evrotia.commerce.chargelocker.ChargeBatteryActivity;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.component.manager.ProductInfo;
import com.evrotia.commerce.chargelocker.http.ChargeLockerHttpHandler;

import configserver.ConfigServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import static com.evrotia.commerce.chargelocker.LockerTests.await;
import static com.evrotia.commerce.chargelocker.LockerTests.newProcess;
import static com.evrotia.commerce.chargelocker.LockerTests.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockerServiceTest {
	private Application mApp;
	private ConfigManager mCm;
	private ConfigServer mServer;

	@Before
	public void setUp() {
		newProcess();
		mApp = RuntimeEnvironment.getApplication();
		mCm = ConfigManager.getInstance(mApp);
		mServer = startServer();
		// ShadowProcess keeps killed pids across tests; clearing them lets wasKilled reflect only
		// this test.
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * The loop keeps only the last queued intent, the one startService has just sent.
	 * startCommand(0, 1) then delivers it with start id 1.
	 */
	private ServiceController<ChargeLockerService> start() {
		ChargeLockerService.startService(mApp, ProductInfo.ProductType.GoLauncher, "gaid-1", 1234L, 3, "buy", "9",
				42, "entry", false, false);
		Intent intent = null;
		for (Intent next; (next = shadowOf(mApp).getNextStartedService()) != null; ) {
			intent = next;
		}
		return Robolectric.buildService(ChargeLockerService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Sends an intent whose only extra is COMMAND to the running service with start id 2, as a
	 * second startService would.
	 */
	private void command(ServiceController<ChargeLockerService> service, int command) {
		service.withIntent(new Intent(mApp, ChargeLockerService.class).putExtra(ChargeLockerService.COMMAND, command))
				.startCommand(0, 2);
	}

	/**
	 * Builds and starts a service, notes whether it called stopSelf during its start, then
	 * destroys it, so each check ends its instance before the next one is built.
	 */
	private boolean stopsAtStart() {
		ServiceController<ChargeLockerService> service = start();
		boolean stopped = shadowOf(service.get()).isStoppedBySelf();
		service.destroy();
		return stopped;
	}

	/** The start bundle is kept, the open command opens the lock screen, stop ends the process. */
	@Test
	public void serviceKeepsParamsAndFollowsCommands() {
		mCm.setLastConfigTimeMillis(System.currentTimeMillis());
		ServiceController<ChargeLockerService> service = start();
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// Every value passed to start comes back from ConfigManager's client getters, so the
		// service must copy its intent extras into ConfigManager.
		assertEquals("9", mCm.getClientdDataChannel());
		assertEquals("buy", mCm.getClientBuychannel());
		assertEquals(42, mCm.getClientChannel());
		assertEquals(1234L, mCm.getClientInstallTimeMillis());
		assertEquals("entry", mCm.getClientEntranceID());
		assertTrue(mCm.getClientProduct() instanceof ProductInfo.GoLauncherProductInfo);

		command(service, ChargeLockerService.COMMAND_OPEN_LOCKER_ACTIVITY);
		// The activity start is checked only after the main looper has run.
		shadowOf(mApp.getMainLooper()).idle();
		assertEquals(ChargeBatteryActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

		command(service, ChargeLockerService.COMMAND_STOP);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// The stop command stops the service and also kills the process; the kill is checked after
		// destroy.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The user switch, a theme that avoids the locker, or another app's running locker stop it. */
	@Test
	public void serviceStopsWhenSwitchedOffAvoidedOrRunningElsewhere() {
		mCm.setLastConfigTimeMillis(System.currentTimeMillis());
		// This is the baseline: with nothing against it the service keeps running. Each later true
		// is therefore due to the one condition set just before it.
		assertFalse(stopsAtStart());

		mCm.setLockerSwitchByUser(false);
		assertTrue(stopsAtStart());
		mCm.setLockerSwitchByUser(true);

		// An installed package with this name and version code makes the service stop. It is
		// deleted again, so the next case tests only the running service.
		PackageInfo avoid = new PackageInfo();
		avoid.packageName = "com.jb.gosms";
		avoid.versionCode = 319;
		shadowOf(mApp.getPackageManager()).installPackage(avoid);
		assertTrue(stopsAtStart());
		shadowOf(mApp.getPackageManager()).deletePackage("com.jb.gosms");

		// A ChargeLockerService running under another package counts as a locker already running,
		// so this one stops.
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("com.other.app", ChargeLockerService.class.getName());
		shadowOf(mApp.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(other));
		assertTrue(stopsAtStart());
	}

	/** The config from the server is applied, its time kept, and it survives a restart. */
	@Test
	public void configComesFromServerAndSurvivesRestart() throws Exception {
		ServiceController<ChargeLockerService> service = start();
		// With no last config time set, the service fetches on its own. The first wait ends once
		// the config id served by the local server is current, the second once its time is stored.
		await(() -> mCm.getCurrentcfgID() == 1101);
		await(() -> mCm.getLastConfigTimeMillis() > 0);
		assertTrue(mCm.lockerUsable());
		String saved = mCm.getCurrentcfgToString();
		service.destroy();

		// newProcess drops the in-memory ConfigManager, so the new instance can only hold the
		// config that was persisted.
		newProcess();
		ConfigManager restarted = ConfigManager.getInstance(mApp);
		assertEquals(saved, restarted.getCurrentcfgToString());
	}

	/** A failed request is asked again when the network comes back. */
	@Test
	public void failedRequestIsRetriedOnConnectivity() throws Exception {
		// Pointing the proxy at port 1, where the local server is not, makes the first request
		// fail.
		System.setProperty("http.proxyPort", "1");
		ServiceController<ChargeLockerService> service = start();
		await(() -> {
			// The handler's failure flag is only reachable through the private field, so it is
			// read by reflection.
			ChargeLockerHttpHandler handler = ReflectionHelpers.getField(service.get(), "mHttpHandler");
			return handler.isRequestFail();
		});
		// After a failed request the user still counts as new and no config time is stored.
		assertTrue(mCm.isNewuser());
		assertEquals(0, mCm.getLastConfigTimeMillis());

		System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
		// Restoring the server's port and broadcasting a connectivity change makes the service ask
		// for the config again.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> mCm.getCurrentcfgID() == 1101);
		service.destroy();
	}

	/** The daily alarm: set a day after the last config, firing it asks for the config. */
	@Test
	public void dailyAlarmAsksForConfig() throws Exception {
		// The last config was an hour ago, so the daily repeating alarm should fire 24 h minus
		// that hour, at most 23 h from now; the check allows an hour below that.
		mCm.setLastConfigTimeMillis(System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS);
		ServiceController<ChargeLockerService> service = start();
		ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);
		long in = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue(in > 22 * DateUtils.HOUR_IN_MILLIS && in <= 23 * DateUtils.HOUR_IN_MILLIS);
		assertTrue(mCm.isNewuser());

		// Firing the alarm starts a fetch. After destroy no alarm is left scheduled, so the
		// service cancels its alarm when it ends.
		alarms.fireAlarm(alarm);
		await(() -> mCm.getCurrentcfgID() == 1101);
		service.destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
