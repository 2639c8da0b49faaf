package com.evrotia.commerce.chargelocker.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen on/off, handed to its listeners.
 */
public class ScreenBroadCast extends BroadcastReceiver {

	public interface IScreenStateChange {
		void onScreenStateChange(boolean isOn);
	}

	private static ScreenBroadCast sInstance;
	private final List<IScreenStateChange> mListeners = new ArrayList<IScreenStateChange>();

	public static synchronized ScreenBroadCast getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ScreenBroadCast();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.getApplicationContext().registerReceiver(sInstance, filter);
		}
		return sInstance;
	}

	public synchronized void registerListener(IScreenStateChange listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unregisterListener(IScreenStateChange listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		List<IScreenStateChange> listeners;
		synchronized (this) {
			listeners = new ArrayList<IScreenStateChange>(mListeners);
		}
		for (IScreenStateChange listener : listeners) {
			listener.onScreenStateChange(isOn);
		}
	}
}
