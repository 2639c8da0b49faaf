package com.evrotia.commerce.chargelocker.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery level, handed to its listeners when it changes. While charging it measures the minutes
 * one percent takes and keeps them in ConfigManager.
 */
public class BatteryBroadCast extends BroadcastReceiver {

	public interface IBatteryChange {
		void onBatteryChange(int level);
	}

	private static BatteryBroadCast sInstance;
	private final List<IBatteryChange> mListeners = new ArrayList<IBatteryChange>();
	private Context mContext;
	private int mLevel;
	private boolean mCharging;
	/** when the level last rose while charging, 0 when not measuring */
	private long mLevelTime;

	public static synchronized BatteryBroadCast getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BatteryBroadCast();
			sInstance.mContext = context.getApplicationContext();
			Intent sticky = sInstance.mContext.registerReceiver(sInstance,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (sticky != null) {
				sInstance.mLevel = readLevel(sticky);
			}
		}
		return sInstance;
	}

	private static int readLevel(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return scale > 0 ? level * 100 / scale : level;
	}

	public synchronized void registerListener(IBatteryChange listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unregisterListener(IBatteryChange listener) {
		mListeners.remove(listener);
	}

	public int getCurrentBatteryLevel() {
		return mLevel;
	}

	/**
	 * Minutes one percent takes to charge, as last measured (0 before any measure).
	 */
	public float getOnePercentMinute() {
		return ConfigManager.getInstance(mContext).getOnePercentMinute();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
		int level = readLevel(intent);
		long now = System.currentTimeMillis();
		if (!charging || !mCharging) {
			mLevelTime = 0;
		} else if (level > mLevel) {
			// one measure spans whole percents, from one rise to the next
			if (mLevelTime != 0) {
				float minutes = (now - mLevelTime) / 60000f / (level - mLevel);
				ConfigManager.getInstance(mContext).saveOnePercentTime(minutes);
			}
			mLevelTime = now;
		}
		mCharging = charging;
		if (level == mLevel) {
			return;
		}
		mLevel = level;
		List<IBatteryChange> listeners;
		synchronized (this) {
			listeners = new ArrayList<IBatteryChange>(mListeners);
		}
		for (IBatteryChange listener : listeners) {
			listener.onBatteryChange(level);
		}
	}
}
