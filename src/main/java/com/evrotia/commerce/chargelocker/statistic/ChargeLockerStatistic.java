/*
 * Gives one static entry point for each charge-locker event. Each method builds StatisticParams
 * with its own fixed operation code plus the fields that event carries, then passes them to
 * uploadSqe103StatisticData. Each call returns at once, because the formatting and upload run on a
 * background thread.
 */
package com.evrotia.commerce.chargelocker.statistic;

import android.content.Context;

public class ChargeLockerStatistic extends BaseSeq103OperationStatistic {

	/** 足记统计：插USB广播 */
	public static void uploadUSBPlugIn(Context context) {
		// Only the code is given here. The result stays 1, the entrance comes from the product,
		// and every other field is written as "null".
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_USB_IN);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：拔USB广播 */
	public static void uploadUSBPlugOut(Context context, String sender) {
		// A null sender is accepted and shows up as "null" in the sender slot.
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_USB_OUT).sender(sender);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：请求图片 */
	public static void uploadDataReq(Context context) {
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_DATA_REQ);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：接收通知拿数据 */
	public static void uploadDataNoti(Context context, String tabCategory) {
		// tabCategory goes into the sixth field of the record, or the seventh for the keyboard
		// product.
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_DATA_NOTI).tabCategory(tabCategory);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：显示足记界面 */
	public static void uploadShowChargeLocker(Context context, String tabCategory) {
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_SHOW_LOCKER).tabCategory(tabCategory);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：显示广告图片 */
	public static void uploadShowAd(Context context, String sender, String tabCategory, String associatedObj) {
		// Showing an ad records which ad it was through sender and associatedObj, and under which
		// tab it was shown.
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_SHOW_AD).sender(sender)
				.tabCategory(tabCategory).associatedObj(associatedObj);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：点击广告 */
	public static void uploadClickAd(Context context, String sender, String tabCategory, String position,
			String associatedObj) {
		// A click adds position to the same fields that uploadShowAd sends, so click and show
		// records for one ad can be matched.
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_CLICK_AD).sender(sender)
				.tabCategory(tabCategory).position(position).associatedObj(associatedObj);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：滑动解锁 */
	public static void uploadSlideUnlock(Context context, String tabCategory) {
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_UNLOCK).tabCategory(tabCategory);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：点击关闭按钮 */
	public static void uploadClickCloseButton(Context context, String tabCategory) {
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_CLICK_CLOSE_BUTTON)
				.tabCategory(tabCategory);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：关闭足记锁屏 */
	public static void uploadCloseChargeLocker(Context context, String tabCategory) {
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_CLOSE_LOCKER).tabCategory(tabCategory);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：广告删除 */
	public static void uploadAdDelete(Context context, String tabCategory) {
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_AD_DELETE).tabCategory(tabCategory);
		uploadSqe103StatisticData(builder.build());
	}

	/** 足记统计：参数错误上报 */
	public static void uploadParamError(Context context, String position, String remark) {
		// Puts the host app's package name into the entrance field, replacing the product
		// statistics id the Builder set. This happens because entrance() is called after the
		// constructor.
		String entrance = context.getPackageName();
		StatisticParams.Builder builder = new StatisticParams.Builder(context, OC_PARM_ERROR).entrance(entrance)
				.position(position).remark(remark);
		uploadSqe103StatisticData(builder.build());
	}

}
