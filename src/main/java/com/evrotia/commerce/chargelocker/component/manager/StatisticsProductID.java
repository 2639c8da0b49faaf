/*
 * Holds fixed integer product identifiers as public compile-time constants, so their values are
 * copied into any class that reads them and a change needs that class recompiled.
 */
package com.evrotia.commerce.chargelocker.component.manager;

/**
 * 统计模块使用的产品ID，每个产品一个唯一ID
 */
public class StatisticsProductID {

	// GO桌面
	public static final int STATISTICS_PRODUCTID_ID_GO_LAUNCHER = 11;
	/**
	 * Each value in this class is distinct, and a new identifier must avoid every one of them.
	 */
	public static final int STATISTICS_PRODUCTID_ID_GO_KEYBOARD = 56;
	// go锁屏
	public static final int STATISTICS_PRODUCTID_ID_GO_LOCKER = 26;
	public static final int STATISTICS_PRODUCTID_ID_GO_LOCKER_VIP = 57;
	// GO备份
	public static final int STATISTICS_PRODUCTID_ID_GO_BACKUP = 3;
	public static final int STATISTICS_PRODUCTID_ID_GO_TASKMANAGER = 4;
	// GO信息
	public static final int STATISTICS_PRODUCTID_ID_GO_SMS = 6;
	/**
	 * The values are not in order of size, so check a new value against every constant here, not
	 * just the largest.
	 */
	public static final int STATISTICS_PRODUCTID_ID_APP_LOCKER = 100;
	// GO电量管理
	public static final int STATISTICS_PRODUCTID_ID_GO_POWER_MASTER = 8;
	// GO天气
	public static final int STATISTICS_PRODUCTID_ID_GO_WEATHER = 2;
	// NEXT桌面
	public static final int STATISTICS_PRODUCTID_ID_NEXT_LAUNCHER = 13;
	// NEXT浏览器
	public static final int STATISTICS_PRODUCTID_ID_NEXT_BROWSER = 21;
	// MINI桌面
	public static final int STATISTICS_PRODUCTID_ID_MINI_LAUNCHER = 41;
	public static final int STATISTICS_PRODUCTID_ID_MINI_LAUNCHER_PRO = 54;
	//go极速桌面
	public static final int STATISTICS_PRODUCTID_ID_ZERO_LAUNCHER = 73;
	// GO拨号
	public static final int STATISTICS_PRODUCTID_ID_GO_DIAL = 68;
	// kittyPlay扩展包的产品id
	public static final int STATISTICS_PRODUCTID_KITTY_PLAY_EX = 47;

	//卫士产品id
	public static final int STATISTICS_PRODUCTID_GO_SECURITY = 106;

	// NEXT GAME
	public static final int STATISTICS_PRODUCTID_ID_NEXT_GAME = 59;
	// 极速锁屏
	public static final int STATISTICS_PRODUCTID_ID_ZERO_LOCKER= 84;
	// 极速加速
	public static final int STATISTICS_PRODUCTID_ID_ZERO_SPEED= 91;
	//极速短信
	public static final int STATISTICS_PRODUCTID_ID_ZERO_SMS = 83;
	//极速相机
	public static final int STATISTICS_PRODUCTID_ID_ZERO_CAMERA = 87;
	/**
	 * The gaps between values, such as 59 to 73, do not mean those numbers are free for use
	 * elsewhere.
	 */
	public static final int STATISTICS_PRODUCTID_ID_ZERO_READER = 85;


}
