/*
 * Keeps a background service alive that turns battery, screen and connectivity broadcasts into
 * lock-screen actions. On a charger plug-in, the battery receiver starts ChargeBatteryActivity
 * through the main-thread handler and records a start time; on unplug it uploads the charge
 * duration. onStartCommand reads a command extra: start saves an init bundle into ConfigManager,
 * stop ends the service, and open shows the locker. A normal start also schedules a daily config
 * request through CustomAlarmManager. onDestroy either restarts the service or kills its process,
 * depending on whether stopSelfSafely ran first.
 */
package com.evrotia.commerce.chargelocker.component.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.chargelocker.ChargeBatteryActivity;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.component.manager.ProductInfo;
import com.evrotia.commerce.chargelocker.component.themeavoid.ThemeAvoid;
import com.evrotia.commerce.chargelocker.http.ChargeLockerHttpHandler;
import com.evrotia.commerce.chargelocker.http.HttpURLs;
import com.evrotia.commerce.chargelocker.proxy.InterfaceProxy;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.thread.ChargeLockerThreadExecutorProxy;
import com.evrotia.commerce.chargelocker.util.CustomAlarmManager;
import com.evrotia.commerce.chargelocker.util.ServiceUtils;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnAlarmListener lets the repeating alarm set in initAlarmTask call onAlarm, and
 * each call fires a config request.
 */
public class ChargeLockerService extends Service implements CustomAlarmManager.OnAlarmListener {

	public static final String TAG = "ChargeLockerService";
	public static final String PROCESS_SUFFIX = "com.evrotia.commerce.chargelocker";
	/**
	 * 命令参数的名称
	 */
	public static final String COMMAND = "command";
	/**
	 * handlerCommand reads COMMAND with COMMAND_START as the default, so an intent with no command
	 * is a start. Any other value, such as 2, also falls through as a normal start but skips
	 * saving the init bundle.
	 */
	public static final int COMMAND_START = 0;
	public static final int COMMAND_STOP = 1;
	public static final int COMMAND_OPEN_LOCKER_ACTIVITY = 3;

	/**
	 * 初始化数据的Bundle存放数据相应key
	 */
	public static final String TESTSERVER = "testserver";
	public static final String BUYCHANNEL = "buychannel";
	public static final String CHANNEL = "channel";
	public static final String DATACHANNEL = "dataChannel";
	public static final String ENTRANCEID = "entranceID";
	public static final String PRODUCTTYPE_VALUE = "producttype_value";
	public static final String UPGRADE = "upgrade";
	public static final String INSTALL_TIME_MILLIS = "install_time_millis";

	/**
	 * UIRunnable.what codes that pick the main-thread action: show a toast, open the locker
	 * activity, or save the screen action.
	 */
	private static final int MSG_WHAT_TOAST = 1;
	private static final int MSG_WHAT_OPEN = 2;
	private static final int MSG_WHAT_SAVE = 3;

	private ConfigManager mConfigManager = null;
	private ConnectionChangeReceiver mConnectionChangeReceiver; // 网络状态变化广播接收器
	private IntentFilter mIntentFilter; // 意图过滤器
	private TelephonyManager mTelManager;
	private PowerConnectionReceiver mPowerConnectionReceiver; // 电量变化广播接收器
	private ScreenBroadcastReceiver mScreenBroadcastReceiver; // 屏幕状态广播接收器
	private ChargeLockerHttpHandler mHttpHandler;
	/**
	 * Set after the first scheduling, so later start commands on the same instance do not add or
	 * reset the daily alarm.
	 */
	private boolean mHasInitAlarmTask;
	/**
	 * Starts as UNKNOWN, so the first battery broadcast after creation never counts as a plug-in.
	 * If the service starts while already charging, no locker is shown, and CHARGING is only
	 * stored for the next broadcast.
	 */
	private int mCurrentChargeStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	/**
	 * 是否主动停止服务，为true时销毁后结束进程，否则重新启动服务
	 */
	private boolean mIsKillShelf = false;
	/**
	 * 充电开始时记录一个充电时间戳
	 */
	private long mChargeStart = 0l;

	/**
	 * Bound to the main looper, so every UIRunnable, including starting the activity and showing
	 * toasts, runs on the UI thread whichever thread posts it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		LogUtils.i(TAG, "onCreate");
		// ConfigManager supplies the user switch, the locker-usable check and the saved client
		// fields, and every later step reads it.
		mConfigManager = ConfigManager.getInstance(this);

		// 电量及屏幕广播
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mPowerConnectionReceiver = new PowerConnectionReceiver();
		mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		// All three receivers share one filter, so each gets every battery, screen and connectivity broadcast.
		// Each must filter by what it reads; the connection receiver checks connectivity on each
		// of these broadcasts.
		registerReceiver(mPowerConnectionReceiver, mIntentFilter);
		registerReceiver(mScreenBroadcastReceiver, mIntentFilter);
		registerReceiver(mConnectionChangeReceiver, mIntentFilter);

		// Used only to skip showing the locker while a call is ringing or active.
		mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// 记录当前屏幕状态
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Seeds the stored screen action at creation, before any screen broadcast has arrived.
		if (pm.isScreenOn()) {
			mConfigManager.saveLastScreenAction(Intent.ACTION_SCREEN_ON);
		} else {
			mConfigManager.saveLastScreenAction(Intent.ACTION_SCREEN_OFF);
		}

		ChargeLockerThreadExecutorProxy.init();


		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i(TAG, "onBind");
		// Returning null means the service cannot be bound; it is driven only by the startService
		// intents built by the static helpers.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.i(TAG, "onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i(TAG, "onStartCommand");

		// true means the command was fully handled here (stop, open, or an SDK older than 14).
		// false means a start, an unknown command or a null intent that needs the normal checks
		// below.
		boolean handlerResult = handlerCommand(intent);

		// handlerCommand runs first, so a start bundle is still saved even when the switch is off
		// and the service stops right away.
		if (mConfigManager != null && mConfigManager.getLockerUserSwitch() == ConfigManager.SWITCH_OFF) {
			// 禁用状态立即停止
			stopSelfSafely();
			// The user switch wins over any command: even an open request ends here, and
			// stopSelfSafely makes onDestroy kill the process.
			return super.onStartCommand(intent, flags, startId);
		} else if (!handlerResult) {
			// 正常服务
			if (!ServiceUtils.isOthersRunning(getApplicationContext())) {
				// 判断主题是否屏蔽了锁屏
				ThemeAvoid themeAvoid = new ThemeAvoid();
				// The alarm is scheduled and START_STICKY returned only when no other instance is
				// reported running and ThemeAvoid allows showing. In every other case this
				// instance stops.
				if (themeAvoid.applyShow(getApplicationContext())) {
					initAlarmTask();
					return Service.START_STICKY;
				}
			}
			stopSelfSafely();
			return super.onStartCommand(intent, flags, startId);
		} else {
			// An open or stop command returns the default start mode without scheduling the alarm.
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * Example: if the last config was 30 hours ago, the step exceeds a day, so it requests now and
	 * repeats every 24 hours. If it was 6 hours ago, the first alarm fires after 18 hours. A
	 * stored time of 0 always gives an immediate request.
	 */
	private void initAlarmTask() {
		if (!mHasInitAlarmTask) {
			// 启动定时请求配置时机
			long lastTime = mConfigManager.getLastConfigTimeMillis();
			long currentTime = System.currentTimeMillis();
			long step = currentTime - lastTime;
			long oneday = DateUtils.DAY_IN_MILLIS; // 一天间隔
			// A step of exactly one day takes the else branch with a first delay of 0. A stored
			// time in the future makes the step negative, so the first delay exceeds a day.
			if (step > oneday) {
				requestConfigFromNet();
				CustomAlarmManager.getInstance(this).alarmRepeat(1, oneday, oneday, true, this);
			} else {
				CustomAlarmManager.getInstance(this).alarmRepeat(1, (oneday - step), oneday, true, this);
			}
			LogUtils.i(TAG, "请求时机：上次：" + lastTime + ",当前：" + currentTime + "，间隔：" + step);

			mHasInitAlarmTask = true;
		}
	}

	/**
	 * 指令处理，返回是否直接终止指令
	 */
	private boolean handlerCommand(Intent intent) {
		boolean result = true;
		// Devices below API 14 stop at once, whatever the command.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			stopSelfSafely();
			return result;
		} else {
			// The system redelivers a sticky service with a null intent, and returning false sends
			// it through the normal start checks with the saved config kept.
			if (intent == null) {
				return false;
			}

			int command = intent.getIntExtra(COMMAND, COMMAND_START);
			if (command == COMMAND_START) {
				getInitBundle(intent);
				result = false;
			} else if (command == COMMAND_STOP) {
				stopSelfSafely();// 直接请求服务结束
				return result;
			} else if (command == COMMAND_OPEN_LOCKER_ACTIVITY) {
				// Unlike showChargeBatteryActivity, this path posts the open without checking the
				// call state.
				UIRunnable uir = new UIRunnable();
				uir.what = ChargeLockerService.MSG_WHAT_OPEN;
				mHandler.post(uir);

				LogUtils.i("devlog","handlerCommand "+"启动充电锁");
				return result;
			} else {
				result = false;
			}
		}
		return result;
	}


	/**
	 * 安全的请求服务停止
	 * <p>
	 * 此处有标识mIsKillShelf，销毁时进行进程的自杀操作
	 */
	private void stopSelfSafely() {
		LogUtils.i(TAG, "stopSelfSafely");
		// The flag is set before stopSelf so onDestroy sees it and kills the process instead of
		// restarting.
		mIsKillShelf = true;
		stopSelf();
	}

	private void getInitBundle(Intent intent) {
		if (intent != null) {
			// The key matches the one written by the startService overload that takes init data; a
			// plain start has no bundle and leaves stored fields as they were.
			Bundle bundle = intent.getBundleExtra("ini_params");
			if (bundle != null) {
				saveBundle(bundle);
			}
		}
	}

	private void saveBundle(Bundle bundle) {
		// Missing int and long keys read as 0 and missing strings as null, and these are then
		// stored as they are.
		int producttypeValue = bundle.getInt(PRODUCTTYPE_VALUE);// 产品类型
		String googleAdId = bundle.getString("gadid"); // googleAdId
		long installTimeMillis = bundle.getLong(INSTALL_TIME_MILLIS); // 安装时间
		int upgrade = bundle.getInt(UPGRADE);
		String buychannel = bundle.getString(BUYCHANNEL);
		int channel = bundle.getInt(CHANNEL);
		String dataChannel = bundle.getString(DATACHANNEL);
		String entranceID = bundle.getString(ENTRANCEID);
		boolean showlog = bundle.getBoolean("showlog", false);
		// 是否打印log
		LogUtils.printLog(showlog);
		boolean bTestServer = bundle.getBoolean(TESTSERVER, false);
		// 服务器设置测试与正式
		HttpURLs.setTestServer(bTestServer);
		AdSdkApi.setTestServer(bTestServer);
		LogUtils.i(getClass().getName(), "saveBundle()新数据-->" + "GoogleAdId:" + googleAdId + ","
				+ "mInstallTimeMillis:" + installTimeMillis + "," + "mUpgrade:" + upgrade + "," + "mBuychannel:"
				+ buychannel + "," + "dataChannel:" + dataChannel + "," + "channel:" + channel + "," + "entranceID:"
				+ entranceID);

		mConfigManager.setClientGoogleAdId(googleAdId);
		mConfigManager.setClientInstallTimeMillis(installTimeMillis);
		mConfigManager.setClientUpgrade(upgrade);
		mConfigManager.setClientBuychannel(buychannel);
		mConfigManager.setClientChannel(channel);
		mConfigManager.setClientProductTypeValue(producttypeValue);
		mConfigManager.setClientDataChannel(dataChannel);
		// Appending an empty string turns a missing entrance ID into the text "null" rather than a
		// null value.
		mConfigManager.setClientEntranceID(entranceID + "");
		mConfigManager.setClientProductTypeValue(producttypeValue);
	}

	private void requestConfigFromNet() {
		LogUtils.i(TAG, "requestConfigFromNet" + "--->请求网络数据");
		// A new handler replaces the previous one each time, so ConnectionChangeReceiver only
		// checks whether the latest request failed.
		mHttpHandler = new ChargeLockerHttpHandler(this);
		mHttpHandler.requestConfig(this);
	}


	private void showChargeBatteryActivity() {
		// Any non-idle call state, ringing or off-hook, suppresses the locker.
		if (mTelManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			LogUtils.i(TAG, "通话状态：是");
		} else {// 不是通话状态
			LogUtils.i(TAG, "通话状态：否");

			UIRunnable uir = new UIRunnable();
			uir.what = ChargeLockerService.MSG_WHAT_OPEN;
			mHandler.post(uir);

			LogUtils.i("devlog","showChargeBatteryActivity "+"启动充电锁");
		}
	}

	private void showToast(String string) {
		UIRunnable uir = new UIRunnable();
		uir.what = MSG_WHAT_TOAST;
		uir.obj = string;
		mHandler.post(uir);

		LogUtils.i("devlog","showToast "+"启动充电锁");
	}

	/**
	 * A single Runnable type for all main-thread work; what picks the branch and obj carries the
	 * toast text or the screen action.
	 */
	class UIRunnable implements Runnable {
		public int what;
		public Object obj;
		public int adOpportunity;

		@Override
		public void run() {

			if (what == MSG_WHAT_TOAST) {
				if (obj != null && obj instanceof String) {
					String text = (String)obj;
					Toast.makeText(ChargeLockerService.this, text, Toast.LENGTH_SHORT).show();
				}
			} else if (what == MSG_WHAT_OPEN) {
				Intent intent = new Intent(getApplication(), ChargeBatteryActivity.class);
				// NEW_TASK is needed because the activity starts from a service context, which has
				// no task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				LogUtils.i(TAG, "启动充电锁");
				LogUtils.i("devlog","启动充电锁");
				startActivity(intent);
			} else if (what == MSG_WHAT_SAVE) {
				String action = null;
				if (obj != null) {
					// A null obj saves a null action.
					action = (String)obj;
				}
				if (mConfigManager != null) {
					mConfigManager.saveLastScreenAction(action);
				}
			}
		}
	}

	private void saveLastScreenAction(String action) {
		UIRunnable uir = new UIRunnable();
		uir.what = MSG_WHAT_SAVE;
		uir.obj = action;
		// The save runs 700 ms after the broadcast, while the charging path in
		// ScreenBroadcastReceiver saves at once.
		mHandler.postDelayed(uir, 700);

		LogUtils.i("devlog","saveLastScreenAction "+"启动充电锁");
	}

	/**
	 * 充电广播接收器 只在电量变化时进行回调
	 */
	public class PowerConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i(TAG, "收到电量通知");
			// The shared filter also delivers screen and connectivity intents, which carry no
			// EXTRA_STATUS. They read as UNKNOWN, so this receiver ignores them.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			if (status != BatteryManager.BATTERY_STATUS_UNKNOWN) {
				boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
						status == BatteryManager.BATTERY_STATUS_FULL);
				LogUtils.i(TAG, "充电状态：" + status + "==>" + isCharging);
				if (mConfigManager != null && mConfigManager.lockerUsable()) { // 是否开启充电锁设置判断
					if (isCharging) {
						if (mCurrentChargeStatus != BatteryManager.BATTERY_STATUS_FULL
								&& status == BatteryManager.BATTERY_STATUS_FULL) {
							// 刚充满时暂不处理
						}

						// 只有非充电状态插USB才生效
						boolean usable = (mCurrentChargeStatus != BatteryManager.BATTERY_STATUS_CHARGING
								&& mCurrentChargeStatus != BatteryManager.BATTERY_STATUS_FULL && mCurrentChargeStatus != BatteryManager.BATTERY_STATUS_UNKNOWN);

						if (usable) {


							// With the screen on, the locker opens only over the keyguard or a
							// home screen, but the animation is started either way. With the
							// screen off, it opens at once.
							if (isScreenPowerOn()) { // 亮屏时候安全判断
								if (isLocKScreen() || isHomesScreen()) { // 处于系统锁屏或桌面时才显示
									showChargeBatteryActivity();
								}
								InterfaceProxy.getInstance().animationByTag(InterfaceProxy.TAG_1, true);
							} else {// 黑屏状态直接显示充电锁
								showChargeBatteryActivity();
							}


							// The start time is set only on a plug-in move, so level-change
							// broadcasts do not reset it.
							mChargeStart = System.currentTimeMillis();
							LogUtils.i(TAG, "插USB：" + mChargeStart);
							ChargeLockerStatistic.uploadUSBPlugIn(context);
						}
					} else { // 非充电状态，关闭动画并统计充电时长

						if (status != BatteryManager.BATTERY_STATUS_UNKNOWN && !isCharging) {
							LogUtils.i(TAG, "--关闭动画指令");
							InterfaceProxy.getInstance().animationByTag(InterfaceProxy.TAG_1, false);

							if (ChargeLockerService.this.mChargeStart != 0l) {
								long time = System.currentTimeMillis();
								// Whole seconds, rounded down by integer division: 125,400 ms
								// gives 125.
								long duration = (time - ChargeLockerService.this.mChargeStart) / 1000;
								LogUtils.i(TAG, "拔USB：" + time + ",用时：" + (duration) + "秒");
								ChargeLockerStatistic.uploadUSBPlugOut(context, (duration) + "");
							}
							// Resetting to 0 stops later unplugged broadcasts from uploading the
							// same session again.
							ChargeLockerService.this.mChargeStart = 0l;
						}
					}
				} else {
					// Even with the locker not usable, unplugging still stops the animation and
					// uploads the duration of a session that started earlier.
					if (status != BatteryManager.BATTERY_STATUS_UNKNOWN && !isCharging) {
						LogUtils.i(TAG, "--关闭动画指令");
						InterfaceProxy.getInstance().animationByTag(InterfaceProxy.TAG_1, false);

						if (ChargeLockerService.this.mChargeStart != 0l) {
							long time = System.currentTimeMillis();
							long duration = (time - ChargeLockerService.this.mChargeStart) / 1000;
							LogUtils.i(TAG, "拔USB：" + time + ",用时：" + (duration) + "秒");
							ChargeLockerStatistic.uploadUSBPlugOut(context, (duration) + "");
						}
						ChargeLockerService.this.mChargeStart = 0l;
					}
				}

				// Every known status is stored whichever branch ran, so the next broadcast and
				// ScreenBroadcastReceiver compare against it.
				ChargeLockerService.this.mCurrentChargeStatus = status;
			}
		}
	}

	private boolean isHomesScreen() {
		boolean result = false;
		// From 5.0 on this returns false, so the screen-on path then depends only on the keyguard
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // only for below 5.0
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
			String topActivity = null;
			if (rti != null && rti.size() > 0) {
				// The package of the top activity in the single most recent task is compared with
				// every home-screen package.
				topActivity = rti.get(0).topActivity.getPackageName();
			}
			if (TextUtils.isEmpty(topActivity)) {
				result = false;
			} else {
				result = getHomes().contains(topActivity);
			}
		}

		return result;
	}

	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		// 属性
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Lists every activity that handles the home intent, so any installed launcher counts, not
		// just the default one.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	private boolean isLocKScreen() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	private boolean isScreenPowerOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(this.mPowerConnectionReceiver);
		unregisterReceiver(this.mScreenBroadcastReceiver);
		unregisterReceiver(this.mConnectionChangeReceiver); // 取消网络变化监听
		CustomAlarmManager.getInstance(this).destroy(); // 销毁定时器
		super.onDestroy();
		// Unless stopSelfSafely set the flag, the service is started again with a bare start
		// command, which keeps the saved config; otherwise the whole process is killed.
		if (!mIsKillShelf) { // 非自主退出则重新启动
			startService(getApplicationContext());
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * 屏幕解/锁（on/off）广播接收器
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only screen on and off actions are handled; the battery and connectivity broadcasts
			// from the shared filter are ignored.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
					|| Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				LogUtils.i(TAG, "屏幕通知" + intent.getAction());
				LogUtils.i(TAG,
						(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "亮起" : "")
								+ (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? "暗下" : "") + "，当前电池："
								+ ChargeLockerService.this.mCurrentChargeStatus + ",充电中?"
								+ (ChargeLockerService.this.mCurrentChargeStatus == BatteryManager.BATTERY_STATUS_CHARGING
										|| ChargeLockerService.this.mCurrentChargeStatus == BatteryManager.BATTERY_STATUS_FULL));

				// 如果已经在充电中则实时显示
				if (mConfigManager != null
						&& mConfigManager.lockerUsable()
						&& (ChargeLockerService.this.mCurrentChargeStatus == BatteryManager.BATTERY_STATUS_CHARGING
								|| ChargeLockerService.this.mCurrentChargeStatus == BatteryManager.BATTERY_STATUS_FULL)) {


					showChargeBatteryActivity();


					if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
						InterfaceProxy.getInstance().animationByTag(InterfaceProxy.TAG_1, true);
					} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						InterfaceProxy.getInstance().animationByTag(InterfaceProxy.TAG_1, false);
					}
					if (mConfigManager != null) {
						// On this path the action is saved at once; the else branch saves it after
						// the 700 ms delay.
						mConfigManager.saveLastScreenAction(intent.getAction());
					}
				} else {
					ChargeLockerService.this.saveLastScreenAction(intent.getAction());
				}
			}
		}
	}

	/**
	 * Description: 网络状态变化广播接收器
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for a network type the device lacks, hence the null
			// checks below.
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			LogUtils.i(TAG, "网络状态变化--->");
			if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
				LogUtils.i(TAG, "网络状态变化--->成功联网");
				// mHttpHandler stays null until the first request, so a connection only triggers a
				// retry after a request was made and failed.
				if (mHttpHandler != null && mHttpHandler.isRequestFail()) {
					LogUtils.i(TAG, "网络状态变化--->失败过");
					requestConfigFromNet();
				} else {
					LogUtils.i(TAG, "网络状态变化--->没失败过");
				}
			}
		}
	}

	/**
	 * 带初始化数据的启动服务
	 */
	public static void startService(Context context, ProductInfo.ProductType productType, String googleAdId,
			long installTimeMillis, int upgrade, String buychannel, String dataChannel, int channel, String entranceID, boolean showlog,
			boolean bTestServer) {
		if (context != null) {
			Intent intent = new Intent(context, ChargeLockerService.class);
			Bundle bundle = new Bundle();
			// productType must be non-null, since its value is read here without a check.
			bundle.putInt(PRODUCTTYPE_VALUE, productType.getValue());
			bundle.putString("gadid", googleAdId);
			bundle.putLong(INSTALL_TIME_MILLIS, installTimeMillis);
			bundle.putInt(UPGRADE, upgrade);
			bundle.putString(BUYCHANNEL, buychannel);
			bundle.putString(DATACHANNEL, dataChannel);
			bundle.putInt(CHANNEL, channel);
			bundle.putString(ENTRANCEID, entranceID);
			bundle.putBoolean("showlog", showlog);
			bundle.putBoolean(TESTSERVER, bTestServer);
			intent.putExtra("ini_params", bundle);
			context.startService(intent);
		}
	}

	/**
	 * 启动服务
	 */
	public static void startService(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, ChargeLockerService.class);
			// The explicit start command carries no init bundle, so the config saved earlier stays
			// unchanged.
			intent.putExtra(COMMAND, COMMAND_START);
			context.startService(intent);
		}
	}

	/**
	 * 停止服务
	 */
	public static void stopService(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, ChargeLockerService.class);
			intent.putExtra(COMMAND, COMMAND_STOP);
			// Sent through startService, so a service that is not running is created first, then
			// stopped, and its process killed in onDestroy.
			context.startService(intent);
		}
	}

	/**
	 * 打开充电锁
	 */
	public static void openChargeLockerActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, ChargeLockerService.class);
			// Opens the locker through handlerCommand, without the call-state check.
			intent.putExtra(COMMAND, COMMAND_OPEN_LOCKER_ACTIVITY);
			context.startService(intent);
		}
	}

	@Override
	public void onAlarm(int alarmId) {
		// Each daily alarm replaces mHttpHandler with a new request, which resets the failure
		// state the connectivity receiver checks.
		requestConfigFromNet();
	}
}
