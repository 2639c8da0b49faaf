/*
 * Decides whether the charge lock screen and its ads may be shown, and stores the switches,
 * counters and timestamps behind that decision in one preferences file. A single instance is built
 * by getInstance, which loads the last saved server config from preferences into mCurrentcfg;
 * upConfig later replaces it. lockerUsable combines the user switch, the server switch and the
 * install length for the current version. canShowAD adds the ad limits: the daily count, the gap
 * since the last ad, the daily time window, the lock screen count and the screen-state rule.
 * Callers feed these checks through addOneRecordADShowTimes, addOneRecordLockerShowtTimes and
 * saveLastScreenAction.
 */
package com.evrotia.commerce.chargelocker.component.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evrotia.commerce.chargelocker.component.bean.LockercfgBean;
import com.evrotia.commerce.chargelocker.mainview.AdFluctuateSlideView;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.util.common.preference.PreferencesManager;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Every key below lives in this one preferences file, opened through PreferencesManager with
     * the mode from getPreferencesModeByAPI.
     */
    private static final String SP_FILE_NAME_CHARGE_LOCKER = "charge_locker"; // sp名称
    // sp字段-客户端开启锁屏的开关
    private static final String SP_KEY_CHARGE_LOCKER_SWITCH = "charge_locker_switch";
    // sp字段-客户端广告开启开关
    private static final String SP_KEY_CHARGE_AD_SWITCH = "charge_ad_switch";
    // sp字段-配置参数
    private static final String SP_KEY_CHARGE_LOCKER_CFG = "charge_locker_cfg";
    // sp字段-最近广告显示时间
    private static final String SP_KEY_CHARGE_LOCKER_AD_LAST_SHOW_TIME = "charge_locker_ad_last_show_time";
    // sp字段-广告展示的次数
    private static final String SP_KEY_CHARGE_LOCKER_AD_TIMES = "charge_locker_ad_times";
    // sp字段-锁屏界面发现展示的次数
    private static final String SP_KEY_CHARGE_LOCKER_SHOW_TIMES = "charge_locker_show_times";
    // sp字段-当前版本的安装时长
    private static final String SP_KEY_CHARGE_LOCKER_INSTALL_LENGTH = "charge_locker_install_length";

    /**
     * 开关值-默认
     */
    public final static int SWITCH_DEFULE = 0;
    /**
     * 开关值-强制开
     */
    public final static int SWITCH_ON = 1;
    /**
     * 开关值-强制关
     */
    public final static int SWITCH_OFF = 2;

    private static final String TAG = "ConfigManager";
    private static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
    // 默认的广告获取开关
    private static final boolean USERSWITCH_DEFAULT = true;
    /**
     * Set once, inside a block synchronized on the class in getInstance, and never reset
     * afterwards.
     */
    private static ConfigManager sINSTANCE;

    private Context mContext;
    private PreferencesManager mPm;
    private ProductInfo mProductInfo;
    private ClientParam mClientParam;

    /**
     * Null until a config is loaded or received; almost every server-driven getter returns false
     * or 0 while it is null.
     */
    private LockercfgBean mCurrentcfg;
    /**
     * Starts as screen-on, so before any saveLastScreenAction call checkScreenOn4AD treats the
     * previous screen state as on.
     */
    private String mLastScreenAction = Intent.ACTION_SCREEN_ON;

    private ConfigManager() {

    }

    // fb广告展示的数据
    private AdFluctuateSlideView.FbAdBean mFbAdBean;
    // 本地广告展示的数据
    private AdFluctuateSlideView.OfflineAdBean mOfflineAdBean;

    /**
     * Hides the cached ad once getFbCacheDataIsValid fails, more than an hour after the last
     * setmFbAdData, even though the field itself still holds the object.
     */
    public AdFluctuateSlideView.FbAdBean getmFbAdData() {
        if (getFbCacheDataIsValid()) {
            if (mFbAdBean != null) {
                return mFbAdBean;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public AdFluctuateSlideView.OfflineAdBean getmOfflineAdData() {
        if (mOfflineAdBean != null) {
            return mOfflineAdBean;
        } else {
            return null;
        }
    }

    /**
     * Stamps the save time before storing, and stamps it even when the argument is null, so
     * validity is measured from the latest set call.
     */
    public void setmFbAdData(AdFluctuateSlideView.FbAdBean mAdData) {
        saveFbCacheDataTime();
        this.mFbAdBean = mAdData;
    }

    public void setmOfflineAdData(AdFluctuateSlideView.OfflineAdBean mAdData) {
        this.mOfflineAdBean = mAdData;
    }

    /**
     * 获得操作对象
     * 
     * @param context
     *            context
     * 
     * @return ConfigManager对象
     */
    public final static ConfigManager getInstance(Context context) {
        // Returns null if no instance exists yet and context is null; later calls may pass null
        // and still get the existing instance.
        synchronized (ConfigManager.class) {
            if (sINSTANCE == null && context != null) {
                sINSTANCE = new ConfigManager();
                // Keeps the application context rather than the caller's, because the instance
                // outlives any single activity or service.
                sINSTANCE.mContext = context.getApplicationContext();
                sINSTANCE.getPreferencesManager();
                sINSTANCE.mClientParam = new ClientParam(sINSTANCE.getPreferencesManager());
                // Must run after the preferences manager is created, since it reads the saved
                // config JSON through mPm.
                sINSTANCE.buildLocalConfig();
            }
            return sINSTANCE;
        }
    }

    // ============================设置============================= //

    private PreferencesManager getPreferencesManager() {
        // Lazily creates the shared manager; reads sINSTANCE's mode, so it relies on getInstance
        // having assigned sINSTANCE first.
        if (mPm == null && mContext != null) {
            mPm = new PreferencesManager(mContext, SP_FILE_NAME_CHARGE_LOCKER,
                    sINSTANCE.getPreferencesModeByAPI());
        }
        return mPm;
    }

    /**
     * 是否是新用户，即线上没有配置参数
     * 
     * @return true/false
     */
    public boolean isNewuser() {
        // A missing config means nothing was ever received and saved, since buildLocalConfig
        // leaves the field null on empty or unparsable data.
        return mCurrentcfg == null;
    }

    /**
     * 判断闭屏弹窗是否可以展示
     * 
     * @return true/false
     */
    public boolean closeDialogdisplayable() {
        return mCurrentcfg == null ? false : mCurrentcfg.getmCloseSwitch();
    }

    /**
     * 用户点击开启/关闭锁屏功能 安装时长一样可以设置开关，但无法触发锁屏
     * 
     * @param on
     *            用户的选择结果
     * @return true 成功 false 失败
     */
    public boolean setLockerSwitchByUser(boolean on) {
        // 设置总开关
        PreferencesManager pfm = new PreferencesManager(mContext, SP_FILE_NAME_CHARGE_LOCKER,
                sINSTANCE.getPreferencesModeByAPI());
        // The user's choice always becomes an explicit ON or OFF; the DEFULE value is only ever
        // the unset fallback.
        int mySwitch = on ? SWITCH_ON : SWITCH_OFF;
        // Writing the same value again is skipped and reported as false, so false means either
        // unchanged or not persisted.
        if (mySwitch != getLockerUserSwitch()) {
            pfm.putInt(SP_KEY_CHARGE_LOCKER_SWITCH, mySwitch);
            pfm.commit();
            LogUtils.i(TAG, "设置锁屏开关：" + (on ? "开" : "关"));
            // Success is confirmed by re-reading through a new manager instead of trusting commit.
            return mySwitch == getLockerUserSwitch();
        }
        return false;
    }

    /**
     * 获得用户设置闭屏开关
     * 
     * @return 开关值
     */
    public int getLockerUserSwitch() {
        PreferencesManager pfm = new PreferencesManager(mContext, SP_FILE_NAME_CHARGE_LOCKER,
                sINSTANCE.getPreferencesModeByAPI());
        // Returns SWITCH_DEFULE when the user has never chosen, which lockerUsable treats the same
        // as on.
        return pfm.getInt(SP_KEY_CHARGE_LOCKER_SWITCH, SWITCH_DEFULE);
    }

    /**
     * 闭屏功能的开关: true :开 false :关
     */
    public boolean lockerUsable() {
        if (mCurrentcfg != null) {
            int mySwitch = getLockerUserSwitch();
            boolean allSwitch = mCurrentcfg.getSwitch();
            LogUtils.i(TAG, "锁屏可用性：" + (mySwitch == SWITCH_DEFULE ? "默认开" : (""
                    + (mySwitch == SWITCH_ON ? "主动开" : "")))
                    + ",服务器开关：" + allSwitch);
            // The user switch only needs to be other than OFF, while the server switch and the
            // install-length check must both pass; for example DEFULE with server on and 30 hours
            // installed against a 24 hour setting gives true.
            return (mySwitch != SWITCH_OFF) && allSwitch && checkInstallLength();
        } else {
            return false;
        }

    }

    /**
     * 用户设置广告开关 若闭屏开关为默认值，闭屏开关将强制开
     * 
     * @param on
     *            用户操作结果
     * @return true 成功 false 失败
     */
    public boolean setLockerADSwitchByUser(boolean on) {
        PreferencesManager pfm = new PreferencesManager(mContext, SP_FILE_NAME_CHARGE_LOCKER,
                sINSTANCE.getPreferencesModeByAPI());
        // Only a change of value is written; repeating the current value returns false and leaves
        // the locker switch alone.
        if (on != getLockerADUserSwitch()) {
            // Turning the ad switch either way pins an unset locker switch to ON, so the locker is
            // on explicitly from then on.
            if (getLockerUserSwitch() == SWITCH_DEFULE) {
                // 同步Locker开关
                setLockerSwitchByUser(true);
            }
            pfm.putBoolean(SP_KEY_CHARGE_AD_SWITCH, on);
            pfm.commit();
            LogUtils.i(TAG, "设置广告开关：" + (on ? "开" : "关"));
            // As with the locker switch, success is checked by reading the value back.
            return on == getLockerADUserSwitch();
        }
        return false;
    }

    /**
     * 获得用户广告开关设置状态
     * 
     * @return true/false
     */
    protected boolean getLockerADUserSwitch() {
        PreferencesManager pfm = new PreferencesManager(mContext, SP_FILE_NAME_CHARGE_LOCKER,
                sINSTANCE.getPreferencesModeByAPI());
        // Defaults to true, so ads are allowed until the user turns them off.
        boolean res = pfm.getBoolean(SP_KEY_CHARGE_AD_SWITCH, USERSWITCH_DEFAULT); // 默认打开
        LogUtils.i(TAG, "获取广告开关：" + (res ? "开" : "关"));
        return res;
    }

    /**
     * 闭屏开关对于用户是否可见
     * 
     * @return true 可见 false 不可见
     */
    protected boolean getSetSwitchVisibility() {
        if (mCurrentcfg == null) {
            return false;
        } else {
            return mCurrentcfg.getSwitch();
        }
    }

    /**
     * 广告开关是否对于用户可见 当全开关关闭时，以及单独的广告开关关闭时都不可见
     * 
     * @return true/false
     */
    @Deprecated
    protected boolean getSetADSwitchVisibility() {
        {
            // Visible only when a config exists and both its master switch and its ad switch are
            // on.
            if ((mCurrentcfg == null) || (!mCurrentcfg.getSwitch())
                    || (!mCurrentcfg.getAdSwitch())) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 闭屏是否可以展示广告 开关和限制条件。 当服务器开关 与 用户开关同时开时才可展示
     * 
     * @return true 可以展示 false 不可展示
     */
    public boolean canShowAD() {
        if (mCurrentcfg == null) {
            return false;
        }
        // The context check guards the PowerManager lookup in checkScreenOn4AD and the preferences
        // access below.
        if (mContext == null) {
            return false;
        }
        boolean adswitch = mCurrentcfg.getAdSwitch();
        boolean adUserswitch = getLockerADUserSwitch();
        LogUtils.i(TAG, "canShowAD-->用户广告开关：" + (adUserswitch ? "开" : "关"));
        LogUtils.i(TAG, "canShowAD-->服务器广告开关：" + (adswitch ? "开" : "关"));
        if (!adUserswitch || !adswitch) {
            return false;
        } else {
            // 限制条件有：广告展示次数，时间间隔，时间范围，锁屏界面展示次数，亮暗屏策略
            int times = mCurrentcfg.getmAdShowtimes();
            int currenTimes = getHasShowTimes();
            long currentTime = System.currentTimeMillis();

            // 展示结果
            LogUtils.i(TAG, "canShowAD-->：可以显示：" + times + "，已经显示：" + currenTimes);
            // Conditions short-circuit left to right, so later checks and their logging run only
            // when earlier ones pass; for example a daily limit of 3 with 3 already shown returns
            // false without looking at the clock.
            return (times > currenTimes)
                    && checkADSplittime(currentTime)
                    && checkADTimeScope(currentTime)
                    && firstCountIsEnough()
                    && checkScreenOn4AD();
        }
    }

    /**
     * 检查当前时间是否在广告时间范围之内
     * 
     * @return true/false
     */
    private boolean checkADTimeScope(long currentTimeStamp) {
        // Start and end come from the config as epoch milliseconds, and only their time of day is
        // used.
        if (mCurrentcfg == null) {
            return false;
        }
        SimpleDateFormat localFormat = new SimpleDateFormat("HHmmss");
        // The current time is formatted in the device's default zone, while the config bounds
        // below are formatted in GMT+8, so the comparison holds as intended only when the device
        // clock is in that zone.
        String currentTimeString = localFormat.format(new Date(currentTimeStamp));
        // 北京时间的时区
        SimpleDateFormat beijingFormat = new SimpleDateFormat("HHmmss");
        beijingFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String startTimeString = beijingFormat.format(new Date(mCurrentcfg.getmAdStarttime()));
        String endTimeString = beijingFormat.format(new Date(mCurrentcfg.getmAdEndtime()));
        // 获得long类型的时分秒值
        long currentTime = Long.parseLong(currentTimeString);
        long startTime = Long.parseLong(startTimeString);
        long endTime = Long.parseLong(endTimeString);

        // Both ends are inclusive, and a window whose end value is lower than its start, such as
        // 220000 to 60000, matches no time.
        boolean result = (startTime <= currentTime && currentTime <= endTime);
        LogUtils.i(TAG,
                "checkADTimeScope-->结果:" + result + ", 原始数据：[" + mCurrentcfg.getmAdStarttime()
                        + ", " + mCurrentcfg.getmAdEndtime() + "]"
                        + ", 时分秒范围：["
                        + startTimeString + ", " + endTimeString + "], 当前时间" + currentTimeString);

        return result;
    }

    /**
     * 检查时间间隔是否符合展示广告条件
     * 
     * @return true/false
     */
    private boolean checkADSplittime(long currentTime) {
        // 从sp中获取最近广告展示的时间,与当前系统时间间隔是否重新配置广告条件
        long lastTime = getADLastShowTime();
        // Relies on canShowAD having confirmed mCurrentcfg is not null, since the config is
        // dereferenced below without a check.
        boolean result = false;

        // If no ad was ever recorded the last time is 0, so the gap is huge and this check passes;
        // a clock set backwards makes the gap negative and fails it.
        long spiltTime = (currentTime - lastTime)
                / DateUtils.SECOND_IN_MILLIS;// 转换成秒

        // The gap must be strictly greater than the configured seconds; for example 100000 ms
        // since the last ad gives 100 seconds, which passes a setting of 60 but fails a setting of
        // 100.
        result = (spiltTime > mCurrentcfg.getmAdSplittime());

        LogUtils.i(TAG, "checkADSplittime-->：时间间隔结果：" + result + ",配置间隔：" + mCurrentcfg.getmAdSplittime()
                + ",上次广告展示时间：" + lastTime + ",当前时间：" + currentTime);

        return result;
    }

    /**
     * 更新广告展示时间
     */
    private void upADLastShowTime() {
        if (getPreferencesManager() != null) {
            // Called only from addOneRecordADShowTimes, so the gap is measured from the last
            // counted display.
            mPm.putLong(SP_KEY_CHARGE_LOCKER_AD_LAST_SHOW_TIME, System.currentTimeMillis());
            mPm.commit();
        }
    }

    /**
     * 获得广告最近展示时间
     * 
     * @return long
     */
    private long getADLastShowTime() {
        if (getPreferencesManager() != null) {
            return mPm.getLong(SP_KEY_CHARGE_LOCKER_AD_LAST_SHOW_TIME, 0);
        } else {
            return 0;
        }
    }

    /**
     * 获得当天广告已经显示的次数
     * 
     * @return 已经显示的次数
     */
    private int getHasShowTimes() {
        if (getPreferencesManager() != null) {
            // The counter key carries the local yyyy-MM-dd date, so each day starts counting again
            // from 0 without any explicit reset.
            String today = new SimpleDateFormat(SIMPLE_DATE_FORMAT)
                    .format(Calendar.getInstance().getTime());
            LogUtils.i(TAG, "getHasShowTimes-->：获取当天广告已经显示的次数：时间间隔条件："
                    + mPm.getInt(SP_KEY_CHARGE_LOCKER_AD_TIMES + today, 0));
            return mPm.getInt(SP_KEY_CHARGE_LOCKER_AD_TIMES + today, 0);
        } else {
            return 0;
        }

    }

    /**
     * 对当天的广告展示次数加一
     * 
     * @return 增加一次后，sp里的数字
     */
    public int addOneRecordADShowTimes() {
        if (getPreferencesManager() != null) {
            Calendar calendar = Calendar.getInstance();
            // The key is built the same way as in getHasShowTimes, so both read and write the same
            // daily counter.
            String today = new SimpleDateFormat(SIMPLE_DATE_FORMAT).format(calendar
                    .getTime());

            String key = SP_KEY_CHARGE_LOCKER_AD_TIMES + today;
            // A missing key counts as 0, so the first display of a day stores 1.
            int times = mPm.getInt(key, 0) + 1;
            LogUtils.i(TAG, "getADShowTimes-->：增加一次显示的记录,目前：" + times);
            mPm.putInt(key, times);
            mPm.commit();

            // 更新时间
            upADLastShowTime();

            // 清除昨天的数据
            calendar.add(Calendar.DATE, -1);
            String yesterday = SP_KEY_CHARGE_LOCKER_AD_TIMES
                    + new SimpleDateFormat(SIMPLE_DATE_FORMAT).format(calendar
                    .getTime());
            if (mPm.contains(yesterday)) {
                mPm.remove(yesterday);
            }

            return times;
        } else {
            return 0;
        }
    }

    /**
     * 判断锁屏界面发现计数是否满足
     */
    private boolean firstCountIsEnough() {
        boolean ret = false;
        if (mCurrentcfg != null) {
            int hasCount = getLockerShowtCount();
            // Strictly greater: with a server value of 3 the lock screen must have been counted at
            // least 4 times before ads are allowed.
            if (hasCount > mCurrentcfg.getmAdFirstcount()) {
                ret = true;
            }
            LogUtils.i(TAG, "firstCountIsEnough-->无广告上限条件：" + ret + ",已经显示："
                    + hasCount + ",服务器:" + mCurrentcfg.getmAdFirstcount());
        }
        return ret;
    }

    /**
     * 根据后台设定的广告展示时机和当前屏幕亮暗判断是否可展示广告
     */
    private boolean checkScreenOn4AD() {
        if (mCurrentcfg == null) {
            return false;
        }
        if (mContext == null) {
            return false;
        }
        boolean result = true;
        // A value of 0 allows ads in any screen state; 1 requires the screen to be on now and the
        // last saved action to be screen-on; 2 allows ads in every other combination.
        final int adOpportunity = getAdOpportunity();
        if (adOpportunity == 0) {
            LogUtils.i(TAG, "checkScreenOn4AD-->亮暗屏策略结果==>策略全开：true,服务器：" + adOpportunity);
        } else {
            // PowerManager.isScreenOn reports whether the screen is on at the moment of the check.
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            boolean screenOn = pm.isScreenOn(); // 当前屏幕状态时候亮屏
            // Both states must agree for the screen-on branch; screen on now after a saved
            // screen-off action falls into the else branch, where only 2 passes.
            if (screenOn && Intent.ACTION_SCREEN_ON.equals(mLastScreenAction)) {
                // 当前亮屏，上次亮屏
                if (adOpportunity == 1) {
                    LogUtils.i(TAG, "checkScreenOn4AD-->亮暗屏策略结果==>亮屏：true，上次屏幕状态："
                            + mLastScreenAction.equals(Intent.ACTION_SCREEN_ON) + ",当前屏幕状态：" + screenOn
                            + ",服务器：" + adOpportunity);
                } else {
                    // A value of 2 with the screen on now and last on fails here, and so does any
                    // value other than 0, 1 or 2.
                    result = false;
                    LogUtils.i(TAG, "checkScreenOn4AD-->亮暗屏策略结果==>亮屏：false，上次屏幕状态："
                            + mLastScreenAction.equals(Intent.ACTION_SCREEN_ON) + ",当前屏幕状态：" + screenOn
                            + ",服务器：" + adOpportunity);
                }
            } else {
                // 暗屏逻辑(当前暗屏,上次亮屏) || (当前暗屏,上次暗屏)
                if (adOpportunity == 2) {// 必须暗屏
                    LogUtils.i(TAG, "checkScreenOn4AD-->亮暗屏策略结果==>暗屏：true，上次屏幕状态："
                            + mLastScreenAction.equals(Intent.ACTION_SCREEN_ON) + ",当前屏幕状态：" + screenOn
                            + ",服务器：" + adOpportunity);
                } else {
                    result = false;
                    LogUtils.i(TAG, "checkScreenOn4AD-->亮暗屏策略结果==>不符合：false，上次屏幕状态："
                            + mLastScreenAction.equals(Intent.ACTION_SCREEN_ON) + ",当前屏幕状态：" + screenOn
                            + ",服务器：" + adOpportunity);
                }

            }
        }
        return result;
    }

    /**
     * 获得锁屏界面发现展示的计数
     */
    private int getLockerShowtCount() {
        // This counter has no date in its key, so unlike the ad count it keeps growing across
        // days.
        if (getPreferencesManager() != null) {
            LogUtils.i(TAG, "getHasShowTimes-->：获取显示锁屏界面的次数："
                    + mPm.getInt(SP_KEY_CHARGE_LOCKER_SHOW_TIMES, 0));
            return mPm.getInt(SP_KEY_CHARGE_LOCKER_SHOW_TIMES, 0);
        } else {
            return 0;
        }
    }

    /**
     * 锁屏界面发现的计数加一
     */
    public void addOneRecordLockerShowtTimes() {
        // The read and the write are separate steps without synchronization, so two callers at
        // once can record one increment between them.
        if (getPreferencesManager() != null) {
            int hasCount = getLockerShowtCount();
            hasCount = hasCount + 1;
            LogUtils.i(TAG, "getHasShowTimes-->：增加一次显示锁屏界面的次数：目前" + hasCount);
            mPm.putInt(SP_KEY_CHARGE_LOCKER_SHOW_TIMES, hasCount);
            mPm.commit();
        }
    }

    // ============================Client参数============================= //
    public String getClientGoogleAdId() {
        // These client values are delegated to ClientParam, which is handed the preferences store
        // to read from or write to.
        return mClientParam.getClientGoogleAdId(new PreferencesManager(mContext,
                SP_FILE_NAME_CHARGE_LOCKER, sINSTANCE.getPreferencesModeByAPI()));
    }

    public boolean setClientGoogleAdId(String googleAdId) {
        return mClientParam.setClientGoogleAdId(new PreferencesManager(mContext,
                SP_FILE_NAME_CHARGE_LOCKER, sINSTANCE.getPreferencesModeByAPI()), googleAdId);
    }

    public long getClientInstallTimeMillis() {
        return mClientParam.getClientInstallTimeMillis(getPreferencesManager());
    }

    public boolean setClientInstallTimeMillis(long installTimeMillis) {
        return mClientParam.setClientInstallTimeMillis(getPreferencesManager(), installTimeMillis);
    }

    /**
     * 获取上次配置的时间
     * 
     * @return 长整型
     */
    public long getLastConfigTimeMillis() {
        // Returns 0 when nothing was stored or no context was available.
        if (getPreferencesManager() != null) {
            return mPm.getLong(SP_KEY_CHARGE_LOCKER_LAST_CONFIG_TIME, 0);
        } else {
            return 0;
        }

    }

    private static final String SP_KEY_CHARGE_LOCKER_LAST_CONFIG_TIME = "charge_locker_last_config_time";

    /**
     * 保存上次配置时间
     * 
     * @return true/false
     */
    public boolean setLastConfigTimeMillis(long installTimeMillis) {
        if (getPreferencesManager() != null) {
            // Zero or negative times are not stored, and the method returns false for them.
            if (installTimeMillis > 0) {
                mPm.putLong(SP_KEY_CHARGE_LOCKER_LAST_CONFIG_TIME, installTimeMillis);
                return mPm.commit();
            }
        }
        return false;
    }

    public String getClientBuychannel() {
        return mClientParam.getClientBuychannel(new PreferencesManager(mContext,
                SP_FILE_NAME_CHARGE_LOCKER, sINSTANCE.getPreferencesModeByAPI()));
    }

    public boolean setClientBuychannel(String buyChannel) {
        return mClientParam.setClientBuychannel(new PreferencesManager(mContext,
                SP_FILE_NAME_CHARGE_LOCKER, sINSTANCE.getPreferencesModeByAPI()), buyChannel);
    }

    public int getClientChannel() {
        return mClientParam.getClientChannel(getPreferencesManager());
    }

    public boolean setClientChannel(int channel) {
        return mClientParam.setClientChannel(getPreferencesManager(), channel);
    }

    public String getClientdDataChannel() {
        return mClientParam.getClientdDataChannel(getPreferencesManager());
    }

    public boolean setClientDataChannel(String dataChannel) {
        return mClientParam.setClientDataChannel(getPreferencesManager(), dataChannel);
    }

    public String getClientEntranceID() {
        return mClientParam.getClientEntranceID(getPreferencesManager());
    }

    public boolean setClientEntranceID(String entranceID) {
        return mClientParam.setClientEntranceID(getPreferencesManager(), entranceID);
    }

    public int getClientUpgrade() {
        return mClientParam.getClientUpgrade(getPreferencesManager());
    }

    public boolean setClientUpgrade(int upgrade) {
        return mClientParam.setClientUpgrade(getPreferencesManager(), upgrade);
    }

    /**
     * 获取客户端商品类型
     */
    private int getClientProductTypeValue() {
        return mClientParam.getClientProductTypeValue(getPreferencesManager());
    }

    /**
     * 设置客户端商品类型
     */
    public boolean setClientProductTypeValue(int productTypeValue) {
        return mClientParam.setClientProductTypeValue(getPreferencesManager(), productTypeValue);
    }

    // ============================服务器配置参数============================= //
    /**
     * 获得展示比率，行为统计方面
     */
    public int getAdShowrate() {
        // The server-config getters below return 0 or false while no config is loaded.
        return mCurrentcfg == null ? 0 : mCurrentcfg.getmAdShowrate();
    }

    /**
     * 获得模块id,用于统计
     */
    public int getmAdModuleID() {
        return mCurrentcfg == null ? 0 : mCurrentcfg.getmAdModuleID();
    }

    /**
     * 获得当前配置id
     */
    public int getCurrentcfgID() {
        return mCurrentcfg == null ? 0 : mCurrentcfg.getmID();
    }

    /**
     * 获得广告样式
     * 
     * @return 样式
     */
    public int getAdLayout() {
        return mCurrentcfg == null ? 0 : mCurrentcfg.getmAdLayout();
    }

    /**
     * 是否展示tipbox
     * 
     * @return true/false
     */
    public boolean canShowTipBox() {
        return mCurrentcfg == null ? false : mCurrentcfg.getmTipBox();
    }

    /**
     * 亮暗屏幕展示广告
     * 
     * @return 广告展示时机
     */
    public int getAdOpportunity() {
        // Supplies the 0, 1 or 2 rule that checkScreenOn4AD applies.
        return mCurrentcfg == null ? 0 : mCurrentcfg.getmAdOpportunity();
    }

    public boolean getWebViewSwitch() {
        return mCurrentcfg == null ? false : mCurrentcfg.getWebViewSwitch();
    }

    public void saveLastScreenAction(String action) {
        // Any other action, and null or empty text, is ignored, so only screen-on and screen-off
        // ever reach checkScreenOn4AD.
        if (!TextUtils.isEmpty(action)) {
            if (Intent.ACTION_SCREEN_ON.equals(action)
                    || Intent.ACTION_SCREEN_OFF.equals(action)) {
                mLastScreenAction = action;
                LogUtils.i(TAG, "saveLastScreenAction-->：保存上次屏幕状态：" + action);
            }
        }
    }

    // /////////////////跟版本号相关联的安装时长设置
    /**
     * 添加或者获取当前版本的安装时长
     */
    protected long currentVersionInstallLength() {
        // Returns 0 when no config is loaded, no context is available or the version lookup fails,
        // and in all of those cases checkInstallLength passes only if the configured hours are 0
        // or less.
        long installTimeMillis = 0;
        if (mCurrentcfg != null) {
            if (getPreferencesManager() != null) {
                int versionCode;
                try {
                    String pkName = mContext.getPackageName();
                    // The version code is part of the key, so each app version gets its own
                    // first-seen time and the install length restarts after an update.
                    versionCode = mContext.getPackageManager().getPackageInfo(pkName, 0).versionCode;
                } catch (Exception e) {
                    return installTimeMillis;
                }

                installTimeMillis = mPm.getLong(SP_KEY_CHARGE_LOCKER_INSTALL_LENGTH
                        + versionCode, 0);
                LogUtils.i("installTime", "安装时间点：" + installTimeMillis);
                long currentTimeMillis = System.currentTimeMillis();
                // 安装时间还没记录过
                if (installTimeMillis == 0) {
                    mPm.putLong(SP_KEY_CHARGE_LOCKER_INSTALL_LENGTH
                            + versionCode, currentTimeMillis);
                    mPm.commit();
                    installTimeMillis = currentTimeMillis;
                    LogUtils.i("installTime", "安装时间：重置");
                }
                LogUtils.i("installTime", "安装时长："
                        + (currentTimeMillis < installTimeMillis ? 0 : currentTimeMillis
                                - installTimeMillis));
                // If the stored start lies in the future, for example after the clock was set
                // back, the length counts as 0 instead of a negative number.
                if (currentTimeMillis < installTimeMillis) {
                    installTimeMillis = 0;
                } else {
                    installTimeMillis = currentTimeMillis - installTimeMillis;
                }

            }
        }
        return installTimeMillis;
    }

    /**
     * 检测安装长度是否满足条件
     */
    protected boolean checkInstallLength() {
        boolean result = false;
        if (mCurrentcfg != null) {
            // The server value is in hours; for example 24 gives 86400000 ms, and a value of 0
            // lets any recorded install length pass.
            long enableLength = mCurrentcfg.getLogicStartTime() * DateUtils.HOUR_IN_MILLIS; // 将设置的时间转换成毫秒数
            long installLength = currentVersionInstallLength();
            LogUtils.i("installTime", "安装生效时间：" + (installLength >= enableLength)
                    + ";[已安装：" + installLength + ",配置：" + enableLength + "]");
            if (installLength >= enableLength) {
                result = true;
            }
        }
        return result;

    }

    // ============================获得后台地址返回后更新
    // ============================= //
    /**
     * 存储配置数据
     * 
     * @param cfg
     *            配置实体bean
     */
    public void upConfig(LockercfgBean cfg) {
        if (getPreferencesManager() != null) {
            // A null config is stored as empty text, which buildLocalConfig treats as no saved
            // config the next time the instance is built.
            mPm.putString(SP_KEY_CHARGE_LOCKER_CFG, cfg != null ? cfg.toString() : "");
            mPm.commit();
            // Replacing the config takes effect at once for every check in this class, which reads
            // mCurrentcfg on each call.
            mCurrentcfg = cfg;
            if (mCurrentcfg != null) {
                // 上传配置匹配上的消息!
                ChargeLockerStatistic.uploadDataNoti(mContext, (mCurrentcfg.getmID()) + "");
            }
        }
    }

    /**
     * 从本地读取配置，若没有则不变
     */
    private void buildLocalConfig() {
        if (getPreferencesManager() != null) {
            // Reads the text that upConfig stored from the config's toString, parsing it as JSON.
            String jsonStr = mPm.getString(SP_KEY_CHARGE_LOCKER_CFG, "");
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    mCurrentcfg = new LockercfgBean(new JSONObject(jsonStr));
                } catch (JSONException e) {
                    // Unparsable text is logged and mCurrentcfg stays null, so the user is treated
                    // as new.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取当前配置的JSON格式
     */
    public String getCurrentcfgToString() {
        return mCurrentcfg != null ? mCurrentcfg.toString() : "";
    }

    private int getPreferencesModeByAPI() {
        // On Honeycomb and later MODE_MULTI_PROCESS is added so the preferences file is reloaded
        // when other processes have changed it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }

    // 保存fb缓存数据失效使用时间
    private static final String SP_KEY_CHARGE_LOCKER_FB_CACHE_DATA_SAVE_TIME = "charge_locker_fb_cache_data_time";

    public void saveFbCacheDataTime() {
        if (getPreferencesManager() != null) {
            mPm.putLong(SP_KEY_CHARGE_LOCKER_FB_CACHE_DATA_SAVE_TIME, System.currentTimeMillis());
            mPm.commit();
        }
    }

    /**
     * Cached ad data is considered valid for one hour after saveFbCacheDataTime.
     */
    private final static long SP_KEY_CHARGE_LOCKER_FB_CACHE_DATA_VALID_TIME = 1 * DateUtils.HOUR_IN_MILLIS;

    /**
     * 获取fb缓存数据是否可用
     */
    public boolean getFbCacheDataIsValid() {
        boolean result = false;
        if (getPreferencesManager() != null) {
            long time = mPm.getLong(SP_KEY_CHARGE_LOCKER_FB_CACHE_DATA_SAVE_TIME, 0);
            long currentTime = System.currentTimeMillis();
            // Math.abs makes a save time up to an hour in the future count as valid too; a save
            // time of 0 (never saved) is far in the past and fails.
            if ((Math.abs(currentTime - time) < SP_KEY_CHARGE_LOCKER_FB_CACHE_DATA_VALID_TIME)) {
                result = true;
            }
        }
        return result;
    }

    // 保存提示tipbox百分之一所需的时间
    private static final String SP_KEY_CHARGE_LOCKER_ONE_MINUTE_TIME = "charge_locker_one_minute_time";

    /**
     * Stores the value given by the caller as is; getOnePercentMinute returns 0 when nothing has
     * been stored.
     */
    public void saveOnePercentTime(float minute) {
        if (getPreferencesManager() != null) {
            mPm.putFloat(SP_KEY_CHARGE_LOCKER_ONE_MINUTE_TIME, (minute));
            mPm.commit();
        }
    }

    public float getOnePercentMinute() {
        if (getPreferencesManager() != null) {
            return mPm.getFloat(SP_KEY_CHARGE_LOCKER_ONE_MINUTE_TIME, 0);
        }
        return 0;
    }

    /**
     * Held only in memory, so it is lost when the process restarts.
     */
    private boolean mIsAdClick = false;

    public boolean ismIsAdClick() {
        return mIsAdClick;
    }

    public void setmIsAdClick(boolean mIsAdClick) {
        this.mIsAdClick = mIsAdClick;
    }

    public ProductInfo getClientProduct() {

        // A default product is replaced on each call, so once a real type value is stored the next
        // call produces the matching product; any other product is kept.
        if (mProductInfo == null || (mProductInfo instanceof ProductInfo.DefaultProductInfo)) {
            ProductInfo.ProductType productType = ProductInfo.ProductType
                    .fromValue(getClientProductTypeValue());
            mProductInfo = ProductInfo.produce(productType);
        }
        return mProductInfo;
    }
}
