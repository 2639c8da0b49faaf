package com.evrotia.commerce.chargelocker.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The charge locker's background threads and its way back to the main thread.
 */
public class ChargeLockerThreadExecutorProxy {

	private static final int POOL_SIZE = 3;
	private static ScheduledThreadPoolExecutor sExecutor;
	private static Handler sMainHandler;

	public static synchronized void init() {
		if (sExecutor == null) {
			sExecutor = new ScheduledThreadPoolExecutor(POOL_SIZE);
		}
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static void execute(Runnable runnable) {
		runOnAsyncThread(runnable, 0);
	}

	/**
	 * Runs on a background thread after delay ms.
	 */
	public static void runOnAsyncThread(Runnable runnable, long delay) {
		init();
		sExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
	}

	public static void runOnMainThread(Runnable runnable) {
		init();
		sMainHandler.post(runnable);
	}
}
