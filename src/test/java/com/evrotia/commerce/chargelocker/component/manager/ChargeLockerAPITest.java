/*
 * Checks that starting the locker from the launcher activity, or from ChargeLockerAPI.initAPI,
 * leads to a ChargeLockerService start intent carrying an ini_params bundle. It also checks that a
 * rejected parameter is written to the statistics log. lockerStarted drains Robolectric's
 * started-service queue into mStarted, so it can be polled through await and keeps its result
 * across calls.
 */
package com.evrotia.commerce.chargelocker.component.manager;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;
import com.evrotia.statistic.Statistics;
import com.sytadex.go.launcherex.theme.classic.ViewPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evrotia.commerce.chargelocker.LockerTests.await;
import static com.evrotia.commerce.chargelocker.LockerTests.newProcess;
import static com.evrotia.commerce.chargelocker.LockerTests.statistics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockerAPITest {
	private Application mApp;
	/**
	 * Holds the first ChargeLockerService intent seen; once it is set, later polls stop consuming
	 * the queue.
	 */
	private Intent mStarted;

	@Before
	public void setUp() {
		newProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Pops started services until one whose component class is ChargeLockerService appears. Any
	 * other service popped on the way is discarded, because getNextStartedService removes each one
	 * it returns.
	 */
	private boolean lockerStarted() {
		Intent intent;
		while (mStarted == null && (intent = shadowOf(mApp).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& ChargeLockerService.class.getName().equals(intent.getComponent().getClassName())) {
				mStarted = intent;
			}
		}
		return mStarted != null;
	}

	/** The launcher activity starts the locker service with its parameters. */
	@Test
	public void launcherActivityStartsTheLocker() throws Exception {
		// Only create is run; the service start is then awaited, since it may come only after
		// background work.
		Robolectric.buildActivity(ViewPageActivity.class).create();
		await(this::lockerStarted);
		Bundle params = mStarted.getBundleExtra("ini_params");
		assertEquals(ProductInfo.ProductType.GoLauncher.getValue(), params.getInt(ChargeLockerService.PRODUCTTYPE_VALUE));
		assertEquals(Statistics.getGoogleAdId(mApp), params.getString("gadid"));
		assertEquals("9", params.getString(ChargeLockerService.DATACHANNEL));
		// The channel expected in the bundle is the statistics UID parsed as an int, so a
		// non-numeric UID would make this throw rather than fail.
		assertEquals(Integer.parseInt(Statistics.getUID(mApp)), params.getInt(ChargeLockerService.CHANNEL));
	}

	/** A bad parameter is reported as a 103 record in the || format; the locker still starts. */
	@Test
	public void badParameterReachesStatistics() throws Exception {
		// Per the expected record, one of these arguments is rejected as dataChannel, yet the test
		// still expects the service to start: a bad parameter is reported, not fatal.
		ChargeLockerAPI.initAPI(mApp, ProductInfo.ProductType.GoLauncher, "gaid", 1L, 0, "", "", 5);
		await(() -> statistics(mApp).contains("parm_error"));
		// The whole log must equal this single record, fields joined by || with a trailing || and
		// a newline, so any other statistic written during the start would fail the check.
		assertEquals("103||455||null||parm_error||1||" + mApp.getPackageName()
				+ "||null||dataChannel||null||null||\n", statistics(mApp));
		assertTrue(lockerStarted());
	}
}
