/*
 * Gives the charge-locker tests four helpers: a fresh-process reset of four singletons, a local
 * config server reached through the JVM's HTTP proxy properties, a polling wait that keeps the
 * main looper running, and a reader for the statistics log. Tests call newProcess before asking
 * ConfigManager for its instance, so every singleton is built against the current test's
 * application.
 */
package com.evrotia.commerce.chargelocker;

import android.content.Context;
import android.os.Looper;

import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.util.CustomAlarmManager;
import com.evrotia.commerce.chargelocker.util.broadcast.BatteryBroadCast;
import com.evrotia.commerce.chargelocker.util.broadcast.ScreenBroadCast;

import configserver.ConfigServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the charge-locker tests. */
public final class LockerTests {

	/** A new process: the singletons that keep the last test's context go. */
	public static void newProcess() {
		// Clearing these static fields makes the next getInstance build a new object; without it a
		// singleton would keep the previous test's context and preferences.
		ReflectionHelpers.setStaticField(ConfigManager.class, "sINSTANCE", null);
		ReflectionHelpers.setStaticField(CustomAlarmManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(BatteryBroadCast.class, "sInstance", null);
		ReflectionHelpers.setStaticField(ScreenBroadCast.class, "sInstance", null);
	}

	/** The config stand-in, reached through the proxy settings. */
	public static ConfigServer startServer() {
		ConfigServer server = ConfigServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Waits for background work, running the main looper meanwhile. */
	public static void await(Callable<Boolean> done) throws Exception {
		// The wait runs at most 400 rounds of 25 ms, about 10 s, before failing. Each round first
		// runs queued main-looper tasks, so callbacks posted by background threads are delivered
		// before done is checked.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/**
	 * Returns the whole statistics.log from the app's files directory as UTF-8, or an empty string
	 * when nothing has been written yet, so contains checks work before the first record exists.
	 */
	public static String statistics(Context context) throws Exception {
		File file = new File(context.getFilesDir(), "statistics.log");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}
}
