/*
 * Reads every field of the config object strictly, so a missing key or a wrong type throws
 * JSONException and no bean is made. toString writes the same keys back in the same shape. That
 * lets the bean be stored as text and rebuilt with the constructor. The getters only return the
 * parsed values.
 */
package com.evrotia.commerce.chargelocker.component.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The charge-locker config the server answers. toString() gives back the JSON the constructor
 * reads, so ConfigManager can keep it as text.
 */
public class LockercfgBean {

	private static final String ID = "id";
	private static final String SWITCH = "switch";
	private static final String AD_SWITCH = "ad_switch";
	private static final String CLOSE_SWITCH = "close_switch";
	private static final String TIP_BOX = "tip_box";
	private static final String WEBVIEW_SWITCH = "webview_switch";
	private static final String AD_SHOWTIMES = "ad_showtimes";
	private static final String AD_STARTTIME = "ad_starttime";
	private static final String AD_ENDTIME = "ad_endtime";
	private static final String AD_SPLITTIME = "ad_splittime";
	private static final String AD_FIRSTCOUNT = "ad_firstcount";
	private static final String AD_SHOWRATE = "ad_showrate";
	private static final String AD_MODULE_ID = "ad_module_id";
	private static final String AD_LAYOUT = "ad_layout";
	private static final String AD_OPPORTUNITY = "ad_opportunity";
	private static final String LOGIC_STARTTIME = "logic_starttime";

	private int mID;
	private boolean mSwitch;
	private boolean mAdSwitch;
	private boolean mCloseSwitch;
	private boolean mTipBox;
	private boolean mWebViewSwitch;
	private int mAdShowtimes; // 每天广告展示次数
	private long mAdStarttime; // 广告时段开始，毫秒（取北京时间的时分秒）
	private long mAdEndtime; // 广告时段结束，毫秒
	private long mAdSplittime; // 广告间隔，秒
	private int mAdFirstcount; // 锁屏展示多少次后才有广告
	private int mAdShowrate;
	private int mAdModuleID;
	private int mAdLayout;
	private int mAdOpportunity; // 0 不限，1 亮屏，2 暗屏
	private long mLogicStartTime; // 安装多少小时后生效

	/**
	 * getBoolean also accepts the strings "true" and "false". getInt and getLong accept numbers
	 * and numeric strings and drop any fraction, so 3.9 reads as 3.
	 */
	public LockercfgBean(JSONObject json) throws JSONException {
		mID = json.getInt(ID);
		mSwitch = json.getBoolean(SWITCH);
		mAdSwitch = json.getBoolean(AD_SWITCH);
		mCloseSwitch = json.getBoolean(CLOSE_SWITCH);
		mTipBox = json.getBoolean(TIP_BOX);
		mWebViewSwitch = json.getBoolean(WEBVIEW_SWITCH);
		mAdShowtimes = json.getInt(AD_SHOWTIMES);
		// The window values are kept as sent, with no range or order check, so a start later than
		// the end is not rejected here.
		mAdStarttime = json.getLong(AD_STARTTIME);
		mAdEndtime = json.getLong(AD_ENDTIME);
		// This value's unit differs from the window values beside it, so check units before
		// comparing them.
		mAdSplittime = json.getLong(AD_SPLITTIME);
		mAdFirstcount = json.getInt(AD_FIRSTCOUNT);
		mAdShowrate = json.getInt(AD_SHOWRATE);
		mAdModuleID = json.getInt(AD_MODULE_ID);
		mAdLayout = json.getInt(AD_LAYOUT);
		mAdOpportunity = json.getInt(AD_OPPORTUNITY);
		mLogicStartTime = json.getLong(LOGIC_STARTTIME);
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		// The keys are non-null constants and no value is a double, so put has nothing here to
		// reject.
		try {
			json.put(ID, mID).put(SWITCH, mSwitch).put(AD_SWITCH, mAdSwitch)
					.put(CLOSE_SWITCH, mCloseSwitch).put(TIP_BOX, mTipBox)
					.put(WEBVIEW_SWITCH, mWebViewSwitch).put(AD_SHOWTIMES, mAdShowtimes)
					.put(AD_STARTTIME, mAdStarttime).put(AD_ENDTIME, mAdEndtime)
					.put(AD_SPLITTIME, mAdSplittime).put(AD_FIRSTCOUNT, mAdFirstcount)
					.put(AD_SHOWRATE, mAdShowrate).put(AD_MODULE_ID, mAdModuleID)
					.put(AD_LAYOUT, mAdLayout).put(AD_OPPORTUNITY, mAdOpportunity)
					.put(LOGIC_STARTTIME, mLogicStartTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If an exception is thrown, the object built so far is still returned as text.
		return json.toString();
	}

	public int getmID() {
		return mID;
	}

	public boolean getSwitch() {
		return mSwitch;
	}

	public boolean getAdSwitch() {
		return mAdSwitch;
	}

	public boolean getmCloseSwitch() {
		return mCloseSwitch;
	}

	public boolean getmTipBox() {
		return mTipBox;
	}

	public boolean getWebViewSwitch() {
		return mWebViewSwitch;
	}

	public int getmAdShowtimes() {
		return mAdShowtimes;
	}

	public long getmAdStarttime() {
		return mAdStarttime;
	}

	public long getmAdEndtime() {
		return mAdEndtime;
	}

	public long getmAdSplittime() {
		return mAdSplittime;
	}

	public int getmAdFirstcount() {
		return mAdFirstcount;
	}

	public int getmAdShowrate() {
		return mAdShowrate;
	}

	public int getmAdModuleID() {
		return mAdModuleID;
	}

	public int getmAdLayout() {
		return mAdLayout;
	}

	public int getmAdOpportunity() {
		return mAdOpportunity;
	}

	public long getLogicStartTime() {
		return mLogicStartTime;
	}
}
