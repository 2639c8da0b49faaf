/*
 * Builds and sends operation records for statistic seq 103. A caller creates StatisticParams
 * through its Builder with a context and an operation code, sets any optional fields, and builds
 * it. It then passes the result to uploadSqe103StatisticData. That method drops records without a
 * code, and on a background thread joins the fields with "||" and hands the string to
 * uploadStatisticData along with the seq and function id.
 */
package com.evrotia.commerce.chargelocker.statistic;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.component.manager.ProductInfo;
import com.evrotia.commerce.chargelocker.thread.ChargeLockerThreadExecutorProxy;
import com.evrotia.commerce.chargelocker.util.StringUtils;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

/** 操作项目的103统计基类 */
public class BaseSeq103OperationStatistic extends AbsBaseStatistic {

	/** 上报的统计Seq */
	public static final int OPERATION_LOG_SEQ = 103;
	/** 统计点Id，该数据统计不以功能点Id为维度，但需要统一下该字段 */
	public static final int FUN_ID = 455;
	/** 统计时，同一字段多值时间的分隔符 */
	protected static final String ASSOCIATED_OBJ_SEPARATE = ";";
	/** 用于区分不同来源的统计用户数据的分隔符 */
	protected static final String SENDER_OBJ_SEPARATE = "#";

	/** 足记锁屏,点击广告 */
	protected static final String OC_CLICK_AD = "ad_a000";
	/** 足记锁屏,滑动解锁 */
	protected static final String OC_UNLOCK = "slide_unlock";
	/** 足记锁屏,关闭按钮 */
	protected static final String OC_CLICK_CLOSE_BUTTON = "close_bu_cli";
	/** 足记锁屏, 关闭足记锁屏 */
	protected static final String OC_CLOSE_LOCKER = "close_locker";
	/** 足记锁屏, 广告删除 */
	protected static final String OC_AD_DELETE = "ad_del";
	/** 足记锁屏,请求图片 */
	protected static final String OC_DATA_REQ = "req_data";
	/** 足记锁屏,显示广告 */
	protected static final String OC_SHOW_AD = "ad_f000";
	/** 足记锁屏,显示足记界面 */
	protected static final String OC_SHOW_LOCKER = "f000_locker";
	/** 足记锁屏,接收通知拿数据 */
	protected static final String OC_DATA_NOTI = "noti_data";
	/** 足记锁屏,参数错误 */
	protected static final String OC_PARM_ERROR = "parm_error";
	/** 足记锁屏,接收到插USB广播 */
	protected static final String OC_USB_IN = "in_data_line";
	/** 足记锁屏,接收到拔USB广播 */
	protected static final String OC_USB_OUT = "pu_data_line";

	/** 封装的统计参数类，由于统计时的字段和参数较多，所以建个类来封装，方便辅助类接收 */
	static class StatisticParams {
		/**
		 * This is always the application context, taken by the Builder.
		 */
		public final Context mContext;
		/** 功能id */
		public final int mFunID;
		/** 操作代码 */
		public final String mOptionCode;
		/** 操作结果，1表示成功，2表示失败。可不填，不填默认为1 */
		public final int mOptionResults;
		/**
		 * 统计对象，用于后台对不同来源的区分，多个来源以#号区分开来<br>
		 * 注：不需要加区分时，传null或""即可
		 */
		public final String mSender;
		/** 入口，可不填，不填时使用产品的统计ID填充 */
		public final String mEntrance;
		/** Tab分类，如果有tab分类逻辑,则需要填上 */
		public final String mTabCategory;
		/** 某些统计会有位置统计 */
		public final String mPosition;
		/** 一个统计对象可能与多个关联对象有关 */
		public final String mAssociatedObj;
		/** 如果上广告相关id，则传入id */
		public final String mAId;
		/** 备注 */
		public final String mRemark;
		/** 是否是怪异产品（GO键盘） */
		public final boolean mIsWeridProduct;

		/** StatisticParams的参数封装类，用于接收初始化时参数 */
		static class Builder {
			private final Context mContext;
			private final String mOptionCode;
			private String mSender;
			private int mOptionResults;
			private String mEntrance;
			private String mTabCategory;
			private String mPosition;
			private String mAssociatedObj;
			private String mAId;
			private String mRemark;
			private boolean mIsWeridProduct;

			/** 构造StatisticParams类，构造参数封装类时用户应传递的参数
			 * @param context 上下文
			 * @param optionCode 操作代码 */
			public Builder(Context context, String optionCode) {
				// Keeps the application context instead of the one passed in. The context must not
				// be null, or this line throws.
				mContext = context.getApplicationContext();
				ProductInfo productInfo = ConfigManager.getInstance(mContext).getClientProduct();
				// instanceof is false for null, so a missing product gives a record without the
				// leading timestamp and leaves mEntrance null unless entrance() sets it.
				mIsWeridProduct = productInfo instanceof ProductInfo.GOKeyboardProductInfo;
				if (productInfo != null) {
					mEntrance = StringUtils.toString(Integer.valueOf(productInfo.mStatisticsProductId));
				}
				mOptionCode = optionCode;
				mOptionResults = 1;
			}

			/** 可不填
			 * @param sender 统计对象 */
			public Builder sender(String sender) {
				mSender = sender;
				return this;
			}

			/** 可不填，默认填1
			 * @param optionResults 操作结果，1表示成功，2表示失败 */
			public Builder optionResults(int optionResults) {
				mOptionResults = optionResults;
				return this;
			}

			/** 可不填
			 * @param entrance 入口 */
			public Builder entrance(String entrance) {
				mEntrance = entrance;
				return this;
			}

			/** 可不填
			 * @param tabCategory Tab分类，如果有tab分类逻辑,则需要填上 */
			public Builder tabCategory(String tabCategory) {
				mTabCategory = tabCategory;
				return this;
			}

			/** 可不填
			 * @param position 某些统计会有位置统计 */
			public Builder position(String position) {
				mPosition = position;
				return this;
			}

			/** 可不填
			 * @param associatedObj 一个统计对象可能与多个关联对象有关 */
			public Builder associatedObj(String associatedObj) {
				mAssociatedObj = associatedObj;
				return this;
			}

			/** 可不填
			 * @param aId 如果上广告相关id，则传入id */
			public Builder aId(String aId) {
				mAId = aId;
				return this;
			}

			/** 可不填
			 * @param remark 备注 */
			public Builder remark(String remark) {
				mRemark = remark;
				return this;
			}

			/** 构建StatisticParams类
			 * @return 返回BaseSeq103OperationStatistic.StatisticParams */
			public StatisticParams build() {
				return new StatisticParams(this);
			}
		}

		/** Builder类作为StatisticParams 的参数封装类，在这构造StatisticParams
		 * @param builder 参数封装类 */
		public StatisticParams(Builder builder) {
			mContext = builder.mContext;
			mOptionResults = builder.mOptionResults;
			mOptionCode = builder.mOptionCode;
			// Every operation code maps to the same FUN_ID of 455, so only mOptionCode tells
			// records apart.
			mFunID = getFunctionId(builder.mOptionCode);
			mSender = builder.mSender;
			mEntrance = builder.mEntrance;
			mTabCategory = builder.mTabCategory;
			mPosition = builder.mPosition;
			mAssociatedObj = builder.mAssociatedObj;
			mAId = builder.mAId;
			mRemark = builder.mRemark;
			mIsWeridProduct = builder.mIsWeridProduct;
		}

		/** @param optionCode 操作代码
		 * @return 功能点ID，固定返回FUN_ID */
		protected static int getFunctionId(String optionCode) {
			return FUN_ID;
		}

	}// End StatisticParams

	/** 在后台线程上报103统计，操作代码为空时不上报
	 * @param params 统计参数 */
	protected static void uploadSqe103StatisticData(final StatisticParams params) {
		boolean trigger = false;
		// A null or empty code ends here, before any work is queued. params itself must not be
		// null.
		if (!TextUtils.isEmpty(params.mOptionCode)) {
			trigger = true;
		}
		if (!trigger) {
			return;
		}

		// Copied into a final local so the anonymous Runnable can read it.
		final boolean isGoKeyboard = params.mIsWeridProduct;
		ChargeLockerThreadExecutorProxy.execute(new Runnable() {
			@Override
			public void run() {
				// Lowers this worker's priority so that formatting and uploading give way to
				// foreground threads.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// 字段内容间用双竖线分开，怪异产品在开头增加时间
				StringBuffer buffer = new StringBuffer();
				// For the keyboard product the record starts with System.currentTimeMillis() and
				// "||", which shifts every later field by one position.
				if (isGoKeyboard) {
					buffer.append(System.currentTimeMillis());
					buffer.append("||");
				}
				int funId = params.mFunID;
				// Fields follow in a fixed order, and an unset String appends as the text "null".
				// For example, with code "slide_unlock", tab "t1", entrance "12" and nothing else
				// set, the record is 455||null||slide_unlock||1||12||t1||null||null||null||null.
				buffer.append(funId);
				buffer.append("||");
				buffer.append(params.mSender);
				buffer.append("||");
				buffer.append(params.mOptionCode);
				buffer.append("||");
				buffer.append(params.mOptionResults);
				buffer.append("||");
				buffer.append(params.mEntrance);
				buffer.append("||");
				buffer.append(params.mTabCategory);
				buffer.append("||");
				buffer.append(params.mPosition);
				buffer.append("||");
				buffer.append(params.mAssociatedObj);
				buffer.append("||");
				buffer.append(params.mAId);
				buffer.append("||");
				buffer.append(params.mRemark);
				// Sends the record under seq 103 with the same funId that opens the record.
				uploadStatisticData(params.mContext, OPERATION_LOG_SEQ, funId, buffer);
				// The log line repeats every field so that what was sent can be checked in logcat.
				LogUtils.d("ChargeLockerStatistic", "uploadStatisticData( /功能点ID : " + funId + "   /统计对象(mapId) : "
						+ params.mSender + "   /操作代码 : " + params.mOptionCode + "   /操作结果 : " + params.mOptionResults
						+ "   /入口 : " + params.mEntrance + "   /Tab分类 : " + params.mTabCategory + "   /位置 : "
						+ params.mPosition + "   /关联对象 : " + params.mAssociatedObj + "   /广告ID : " + params.mAId
						+ "   /备注 : " + params.mRemark + " )");
			}
		});
	}

}
