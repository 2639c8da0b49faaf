package com.evrotia.commerce.chargelocker.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Repeating alarms through AlarmManager; a receiver registered here hands each one to its
 * listener.
 */
public class CustomAlarmManager {

	public interface OnAlarmListener {
		void onAlarm(int alarmId);
	}

	private static final String EXTRA_ALARM_ID = "alarm_id";
	private static CustomAlarmManager sInstance;

	private Context mContext;
	private AlarmManager mAlarmManager;
	private String mAction;
	private SparseArray<OnAlarmListener> mListeners = new SparseArray<OnAlarmListener>();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra(EXTRA_ALARM_ID, -1);
			OnAlarmListener listener = mListeners.get(id);
			if (listener != null) {
				listener.onAlarm(id);
			}
		}
	};

	private CustomAlarmManager(Context context) {
		mContext = context.getApplicationContext();
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mAction = mContext.getPackageName() + ".chargelocker.ALARM";
		mContext.registerReceiver(mReceiver, new IntentFilter(mAction));
	}

	public static synchronized CustomAlarmManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CustomAlarmManager(context);
		}
		return sInstance;
	}

	private PendingIntent pendingIntent(int id) {
		Intent intent = new Intent(mAction).setPackage(mContext.getPackageName()).putExtra(EXTRA_ALARM_ID, id);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(mContext, id, intent, flags);
	}

	/**
	 * First alarm after first ms, then every interval ms; the same id replaces the earlier one.
	 */
	public void alarmRepeat(int id, long first, long interval, boolean wakeup, OnAlarmListener listener) {
		mListeners.put(id, listener);
		int type = wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
		mAlarmManager.setRepeating(type, SystemClock.elapsedRealtime() + first, interval, pendingIntent(id));
	}

	/**
	 * Cancels every alarm and lets go of the receiver.
	 */
	public void destroy() {
		synchronized (CustomAlarmManager.class) {
			for (int i = 0; i < mListeners.size(); i++) {
				mAlarmManager.cancel(pendingIntent(mListeners.keyAt(i)));
			}
			mListeners.clear();
			mContext.unregisterReceiver(mReceiver);
			sInstance = null;
		}
	}
}
