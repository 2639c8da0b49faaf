/*
 * Drives ConfigManager through LockercfgBean configs built from BASE. It checks lockerUsable and
 * canShowAD against user switches, show counts, the gap between ads, the time window, the screen
 * state and the install length. config merges the overrides into a fresh copy of BASE, so each
 * call replaces the whole config rather than stacking on the last one. Some cases write counters
 * straight into the charge_locker preferences to move time without waiting.
 */
package com.evrotia.commerce.chargelocker.component.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.evrotia.commerce.chargelocker.component.bean.LockercfgBean;

import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.evrotia.commerce.chargelocker.LockerTests.newProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
	/** Everything on, ads all day (00:00:00 to 23:59:59 GMT+8), no limits reached. */
	private static final String BASE = "{id:7,switch:true,ad_switch:true,close_switch:false,tip_box:false,"
			+ "webview_switch:false,ad_showtimes:5,ad_starttime:57600000,ad_endtime:143999000,ad_splittime:600,"
			+ "ad_firstcount:0,ad_showrate:100,ad_module_id:1,ad_layout:1,ad_opportunity:0,logic_starttime:0}";

	private Application mApp;
	private ConfigManager mCm;
	/**
	 * This is the preferences file ConfigManager reads; tests write its keys directly to fake past
	 * times.
	 */
	private SharedPreferences mSp;

	@Before
	public void setUp() {
		newProcess();
		mApp = RuntimeEnvironment.getApplication();
		mCm = ConfigManager.getInstance(mApp);
		mSp = mApp.getSharedPreferences("charge_locker", Context.MODE_PRIVATE);
	}

	/**
	 * Keys in changes overwrite those of BASE. org.json's lenient parser accepts the unquoted keys
	 * used in both strings.
	 */
	private void config(String changes) throws Exception {
		JSONObject json = new JSONObject(BASE);
		JSONObject more = new JSONObject(changes);
		for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
			String key = keys.next();
			json.put(key, more.get(key));
		}
		mCm.upConfig(new LockercfgBean(json));
	}

	/** The user's switches turn the locker and its ad off and on again. */
	@Test
	public void userSwitchesDecideLockerAndAd() throws Exception {
		// Before any config is applied, the locker counts as unusable.
		assertFalse(mCm.lockerUsable());
		config("{}");
		mCm.addOneRecordLockerShowtTimes();
		assertTrue(mCm.lockerUsable());
		assertTrue(mCm.canShowAD());

		// The setters return true only when the value changed. Turning the ad off leaves the
		// locker's user switch at SWITCH_ON.
		assertTrue(mCm.setLockerADSwitchByUser(false));
		assertFalse(mCm.canShowAD());
		assertEquals(ConfigManager.SWITCH_ON, mCm.getLockerUserSwitch());
		assertTrue(mCm.setLockerSwitchByUser(false));
		// Setting the same value a second time reports no change.
		assertFalse(mCm.setLockerSwitchByUser(false));
		assertFalse(mCm.lockerUsable());

		mCm.setLockerSwitchByUser(true);
		mCm.setLockerADSwitchByUser(true);
		assertTrue(mCm.lockerUsable());
		assertTrue(mCm.canShowAD());
		// The config's switches win over the user's: with both user switches on, turning them off
		// in the config still gives false.
		config("{switch:false,ad_switch:false}");
		assertFalse(mCm.lockerUsable());
		assertFalse(mCm.canShowAD());
	}

	/** canShowAD: first count, daily count, gap, time window, screen rule; lockerUsable: install length. */
	@Test
	public void adAndLockerRules() throws Exception {
		// With ad_firstcount 1, one recorded locker show yields no ad and a second show does.
		config("{ad_firstcount:1}");
		mCm.addOneRecordLockerShowtTimes();
		assertFalse(mCm.canShowAD());
		mCm.addOneRecordLockerShowtTimes();
		assertTrue(mCm.canShowAD());

		// This allows one ad a day, so a single recorded ad blocks the next. The negative split
		// time keeps the gap rule from deciding the result.
		config("{ad_showtimes:1,ad_splittime:-1}");
		mCm.addOneRecordADShowTimes();
		assertFalse(mCm.canShowAD());

		// Back on BASE, with its 600 s split time, the ad just recorded still blocks. Moving the
		// last show time 601 000 ms, that is 601 s, into the past clears the gap.
		config("{}");
		assertFalse(mCm.canShowAD());
		mSp.edit().putLong("charge_locker_ad_last_show_time", System.currentTimeMillis() - 601000).commit();
		assertTrue(mCm.canShowAD());

		TimeZone zone = TimeZone.getDefault();
		// The window in BASE is described in GMT+8, so the default zone is set to it and restored
		// in finally, leaving other tests' zone untouched.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			// Start and end both lie an hour from now, so the window excludes the current time.
			long later = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
			config("{ad_starttime:" + later + ",ad_endtime:" + later + "}");
			assertFalse(mCm.canShowAD());
		} finally {
			TimeZone.setDefault(zone);
		}

		// With the screen off, ad_opportunity 1 refuses and 2 allows. After the screen is on and
		// SCREEN_ON has been recorded, 2 refuses as well.
		shadowOf(mApp.getSystemService(PowerManager.class)).setIsInteractive(false);
		config("{ad_opportunity:1}");
		assertFalse(mCm.canShowAD());
		config("{ad_opportunity:2}");
		assertTrue(mCm.canShowAD());
		shadowOf(mApp.getSystemService(PowerManager.class)).setIsInteractive(true);
		mCm.saveLastScreenAction(Intent.ACTION_SCREEN_ON);
		assertFalse(mCm.canShowAD());

		// With logic_starttime 1 the locker is refused at first. An install length stored one hour
		// and one second in the past, under a key suffixed with the version code, makes it usable.
		config("{logic_starttime:1}");
		assertFalse(mCm.lockerUsable());
		int version = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
		mSp.edit().putLong("charge_locker_install_length" + version,
				System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS - 1000).commit();
		assertTrue(mCm.lockerUsable());
	}
}
