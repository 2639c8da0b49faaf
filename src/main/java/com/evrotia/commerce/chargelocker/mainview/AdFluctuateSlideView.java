/*
 * Builds a charging lock-screen panel as a custom ViewGroup that stacks a battery-percent block
 * above an animated container, which can hold a pull-down ad. At construction, init reads the show
 * rate and style from ConfigManager, sizes the children, optionally starts an ad request, and
 * registers battery and screen listeners. Ad results arrive through an AdSdkManager listener: a
 * fresh network result is shown, and on failure or close the code falls back to a NativeAd or
 * offline ad cached in ConfigManager. Every view change is posted to the main thread. The owner
 * must call onDestory to unregister the listeners.
 */
package com.evrotia.commerce.chargelocker.mainview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.AdSdkLogUtils;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.chargelocker.R;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerSlideNoDetailBottomView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithButtonInBottomView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithButtonNoDetailView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithButtonView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithSlideIconInBottomView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithSlideIconView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.FacebookAdBaseView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.SpeedTabView;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.thread.ChargeLockerThreadExecutorProxy;
import com.evrotia.commerce.chargelocker.util.DrawUtils;
import com.evrotia.commerce.chargelocker.util.broadcast.BatteryBroadCast;
import com.evrotia.commerce.chargelocker.util.broadcast.ScreenBroadCast;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;
import com.evrotia.commerce.chargelocker.view.animation.AnimationView1Container;
import com.evrotia.commerce.chargelocker.view.animation.AnimationViewTopContainer;
import com.evrotia.commerce.chargelocker.view.animation.VScrollView;

import java.util.List;

/**
 * <br>类描述: 可下拉显示广告界面的view
 * <br>功能详细描述:
 */

public class AdFluctuateSlideView extends ViewGroup {

    /**
     * Kept from the constructor and used long after init, inside listener callbacks and posted
     * runnables, for resources, ConfigManager and statistics.
     */
    private Context mContext;

    /**
     * 是否展示广告
     */
    private boolean mIsAdShow;

    /**
     * fb广告
     */
    private FacebookAdBaseView mAdView;

    private static final int DISTANCE = 300;

    private static final int RATE = 5;

    //速度
    private VelocityTracker mVelocityTracker;

    // 是否正在请求广告
    private boolean mIsloadAd = false;

    /**
     * 是否已经展示
     */
    private boolean mHasShowAd = false;

    /**
     * 是否为下拉打开
     */
    private boolean mIsDragOpen = false;

    /**
     * 当前广告的类型 0 离线广告 2 fb
     */
    private int mType = -1;

    /**
     * 是否是在充电
     */
    private boolean mIsCharging = true;

    /**
     * 速度变化，百分比等主视图
     */
    private SpeedTabView mChangeTabView;

    /**
     * 当前广告样式
     */
    private int mStyle;

    /**
     * 当前广告展示比例
     */
    private int mShowRate;

    /**
     * 变色区域视图
     */
    private AnimationViewTopContainer mAnimationView;

    /**
     * fb id
     */
    private String mFbId;

    /**
     * 模块 id
     */
    private int mModuleId;

    /**
     * 离线广告mapId
     */
    private int mOfflineMapId;

    /**
     * 可滑动广告区域的scrollView
     */
    private VScrollView mScrollView;

    /**
     * 广告布局
     */
    private LinearLayout mLinearlayout;

    /**
     * 百分比
     */
    private TextView mPercent;

    /**
     * 还剩多少分钟
     */
    private TextView mLeftMinutes;

    /**
     * <br>类描述:构造方法
     * <br>功能详细描述:
     *
     * @param context
     * @param bIsAdShow true 展示广告布局 false 仅仅充电速度，剩余多少分钟等
     */
    public AdFluctuateSlideView(Context context, AttributeSet attrs, boolean bIsAdShow) {
        super(context, attrs);
        mContext = context;
        mIsAdShow = bIsAdShow;

        // init reads mContext and mIsAdShow, so both must be assigned first. It inflates the
        // children, may start an ad request and registers broadcast listeners, so every instance
        // needs a matching onDestory.
        init(mContext, mIsAdShow);
    }

    /**
     * <br>类描述:构造方法
     * <br>功能详细描述:
     *
     * @param context
     * @param bIsAdShow true 展示广告布局 false 仅仅充电速度，剩余多少分钟等
     */
    public AdFluctuateSlideView(Context context, boolean bIsAdShow) {
        super(context);
        mContext = context;
        mIsAdShow = bIsAdShow;

        // Same setup as the other constructor, without XML attributes; mIsAdShow stays fixed for
        // the view's lifetime and gates every ad path.
        init(mContext, mIsAdShow);
    }

    /**
     * <br>功能简述:锁屏消失的时候注销 广播
     * <br>功能详细描述:
     * <br>注意:
     */
    public void onDestory() {
        // Removes the same listener instances that init registered, so later battery or screen
        // events no longer reach changebattery or stateOnloadAd on this view.
        BatteryBroadCast.getInstance(mContext).unregisterListener(mBatteryListener);
        ScreenBroadCast.getInstance(mContext).unregisterListener(mIScreenStateListener);
        // Assumes init has run; mChangeTabView is created unconditionally there, so it is never
        // null here.
        mChangeTabView.stopAnimation();
    }

    /**
     * 带下载按钮的广告条样式
     */
    public static final int STYLE_BANNER_DOWNLOAD = 1;
    /**
     * 广告条样式（没有下载按钮）
     */
    public static final int STYLE_BANNER_NO_DOWNLOAD = 2;
    /**
     * 广告icon样式
     */
    public static final int STYLE_ICON = 3;
    /**
     * 广告条在底部 带下载按钮的
     */
    public static final int STYLE_BANNER_DOWNLOAD_BOTTOM = 4;
    /**
     * 广告条样式（在底部）（没有下载按钮）
     */
    public static final int STYLE_BANNER_NO_DOWNLOAD_IN_BOTTOM = 5;
    /**
     * 广告条样式 无detail
     */
    public static final int STYLE_BANNER_NO_DETAIL = 6;

    /**
     * 广告条样式 无detail 在底部
     */
    public static final int STYLE_BANNER_BOTTOM_NO_DETAIL = 7;

    /**
     * online广告
     */
    public static final String STYLE_AD_FACEBOOK = "511";
    /**
     * online广告
     */
    public static final String STYLE_AD_ADMOB = "512";
    /**
     * offline广告
     */
    public static final String STYLE_AD_OFFLINE = "888";


    /**
     * <br>功能简述:初始化
     * <br>功能详细描述:
     * <br>注意:
     *
     * @param context
     * @param bIsAdShow
     */
    private void init(final Context context, boolean bIsAdShow) {
        // Inflated with a null root; its layout params come from the addView call below, which
        // gives it full width and wrap-content height.
        RelativeLayout chargeLockerViewForHalf = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.cl_battery_percent_layout, null);
        mPercent = chargeLockerViewForHalf.findViewById(R.id.percent);
        mLeftMinutes = chargeLockerViewForHalf.findViewById(R.id.left_minites);
        // Show rate and style are read once. The padding, the container height mode, scroll
        // enabling and recoloring all branch on them, and a rate of exactly 100 selects the full
        // layout everywhere.
        mShowRate = ConfigManager.getInstance(context).getAdShowrate();
        mStyle = ConfigManager.getInstance(context).getAdLayout();

        //非全屏的bottom高度
        int bottom = (int) (context.getResources().getDimension(R.dimen.cl_percentage_padding_bottom_half));
        if (mShowRate != 100) {
            // Integer division against DENSITY_DEFAULT (160) makes this true for 480 to 639 dpi.
            // With a navigation bar, the bottom shrinks; for example, 116 px becomes (int)(116 /
            // 1.16) = 100.
            if (DrawUtils.sDensityDpi / DisplayMetrics.DENSITY_DEFAULT == 3 && DrawUtils.getNavBarHeight() > 0) {
                //非全屏，密度480，有虚拟按键的bottom
                bottom = (int) (bottom / 1.16);
            }
        }

        LogUtils.d("lxh", "是否展示广告 : " + bIsAdShow + "   广告展示比例 : " + mShowRate + "   广告展示类型: " + mStyle);
        // A full-rate, non-icon ad replaces the bottom padding outright. The density adjustment
        // above only runs when the rate is not 100, so the two never combine.
        if (bIsAdShow && mStyle != STYLE_ICON && mShowRate == 100) {
            bottom = (int) (context.getResources().getDimension(R.dimen.cl_percentage_padding_bottom_all));
        }

        addView(chargeLockerViewForHalf, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Top padding starts from its dimension and may be overridden below; bottom may already
        // have been changed above.
        int top = (int) (context.getResources().getDimension(R.dimen.cl_percentage_padding_top));
        if (mShowRate != 100){
            // The quotient is 2 for 320 to 479 dpi. On such screens with at most 960 px height,
            // both paddings become fixed dp values, which discards any bottom value chosen
            // earlier.
            if (DrawUtils.sDensityDpi / DisplayMetrics.DENSITY_DEFAULT == 2 && DrawUtils.sHeightPixels <= 960) {
                //非全屏，密度320，且可用高度不大于960的top和bottom
                top = DrawUtils.dip2px(5.0f);
                bottom = DrawUtils.dip2px(25.0f);
            }
        }
        // Applied only after every adjustment, so the last matching branch decides the final
        // padding.
        chargeLockerViewForHalf.setPadding(0, top, 0, bottom);

        // The container has two inner areas: the first hosts the centered SpeedTabView, and the
        // second (mLinearlayout inside mScrollView) hosts the ad view.
        mAnimationView = (AnimationViewTopContainer) LayoutInflater.from(context).inflate(
                R.layout.cl_animation_views, null);
        AnimationView1Container animationView1Container = mAnimationView.findViewById(R.id.animation_view1_container);
        //充电速度百分比等界面
        mChangeTabView = new SpeedTabView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        animationView1Container.addView(mChangeTabView, layoutParams);

        mLinearlayout = mAnimationView.findViewById(R.id.animation_view2_container);
        mScrollView = mAnimationView.findViewById(R.id.vertical_srollview);

        // Without ads, the container keeps only the speed view; no request, drag listener or
        // height mode is set.
        if (bIsAdShow) {
            // Must run before mLinearlayout.addView(mAdView) and before any load callback posts UI
            // work, because it is the only place mAdView is assigned.
            addFbAd(context, mStyle);
            //发送广告请求
            mModuleId = ConfigManager.getInstance(context).getmAdModuleID();
            LogUtils.d("lxh", "向网络请求fb广告 模块id : " + mModuleId);
            loadFBNetAd(mModuleId);

            // The ad view sits in the scroll area but stays hidden. Only a show runnable from a
            // load or cache path makes both visible.
            mLinearlayout.addView(mAdView);
            mAdView.setVisibility(View.INVISIBLE);
            mScrollView.setVisibility(View.INVISIBLE);
            // Icon style gets a fixed header-height background and the icon half-height value.
            // Other styles use full total heights only at rate 100, and otherwise just set the
            // half-height background.
            if (mStyle == STYLE_ICON) {
                //icon样式的广告，默认展示不可下滑的一行高度
                LogUtils.d("xzn", "mStyle : " + mStyle + "   mShowRate : " + mShowRate);
                // Same setIsHalfState(false, ...) signature as the rate-100 branch, but with the
                // header height and the icon-specific half height.
                mAnimationView.setIsHalfState(false, (int) context.getResources().getDimension(R.dimen.cl_ad_header_height),
                        (int) context.getResources().getDimension(R.dimen.cl_ad_total_height_half_icon));
                mAnimationView.setIsRemoveAvailable(true);
                mAnimationView.setBackgroudViewHeight((int) context.getResources().getDimension(R.dimen.cl_ad_header_height));
            } else {
                if (mShowRate == 100) {
                    LogUtils.d("xzn", "mStyle : " + mStyle + "   mShowRate : " + mShowRate);
                    mAnimationView.setIsHalfState(false, (int) context.getResources().getDimension(R.dimen.cl_ad_total_height),
                            (int) context.getResources().getDimension(R.dimen.cl_ad_total_height_half));
                    mAnimationView.setIsRemoveAvailable(true);
                } else {
                    // Partial-rate, non-icon mode sets only the background height; neither half
                    // state nor remove availability is configured.
                    mAnimationView.setBackgroudViewHeight((int) context.getResources().getDimension(R.dimen.cl_ad_total_height_half));
                }
            }
            //onload的时候,将广告区域滑动手势取消掉
            mAnimationView.setVscrollViewCanScrollVertical(false);

            // A completed drag sets mIsDragOpen before triggering a click on the ad view, so
            // onAdClicked can report the click as drag-opened.
            mAnimationView.setOnDragOpenListener(new AnimationViewTopContainer.IDragListener() {

                @Override
                public void onDragOpen() {
                    mIsDragOpen = true;
                    // 设置dialog样式
                    mAdView.setOpenType(2);
                    // 模拟点击
                    mAdView.myClick();
                }
            });
        }
        // Added second, after the percent layout, so onLayout stacks it directly beneath that
        // block.
        addView(mAnimationView);

        //注册电池变化和屏幕变化的事件监听
        BatteryBroadCast.getInstance(context).registerListener(mBatteryListener);
        ScreenBroadCast.getInstance(context).registerListener(mIScreenStateListener);

        // Read synchronously so the percent and speed views have a value before the first
        // broadcast arrives.
        int currentBatteryLevel = BatteryBroadCast.getInstance(mContext)
                .getCurrentBatteryLevel();
        LogUtils.d("xexggs", "init batteryLevel : " + currentBatteryLevel);
        // A reading of 0 is re-read once, 800 ms later, on an async thread. Any other value,
        // including a real low level, is used immediately.
        if (currentBatteryLevel == 0) {
            //有可能是第一次充电导致初始值是0，所以此时延时下再获取下
            ChargeLockerThreadExecutorProxy.runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    int currentBatteryLevel = BatteryBroadCast.getInstance(mContext)
                            .getCurrentBatteryLevel();
                    LogUtils.d("xexggs", "init runOnAsyncThread batteryLevelSecond: " + currentBatteryLevel);
                    // Safe off the main thread because changebattery posts all of its view work to
                    // the main thread.
                    changebattery(currentBatteryLevel);
                }
            }, 800);
        } else {
            changebattery(currentBatteryLevel);
        }

        // This runs synchronously, before any runnable posted by changebattery. With a level of 0,
        // it shows the time for 100 percent until the posted update replaces it (only while
        // mIsCharging).
        mLeftMinutes.setText(getPowerInstruction(currentBatteryLevel));
    }

    /**
     * 添加fb广告样式
     */
    private void addFbAd(Context context, int style) {
        // Only the six listed styles have a view. STYLE_ICON (3) and any unknown value fall to the
        // default, so icon style still uses AdBannerWithButtonView.
        switch (style) {
            case STYLE_BANNER_DOWNLOAD:
                mAdView = new AdBannerWithButtonView(context);
                break;
            case STYLE_BANNER_NO_DOWNLOAD:
                mAdView = new AdBannerWithSlideIconView(context);
                break;
            case STYLE_BANNER_DOWNLOAD_BOTTOM:
                mAdView = new AdBannerWithButtonInBottomView(context);
                break;
            case STYLE_BANNER_NO_DOWNLOAD_IN_BOTTOM:
                mAdView = new AdBannerWithSlideIconInBottomView(context);
                break;
            case STYLE_BANNER_NO_DETAIL:
                mAdView = new AdBannerWithButtonNoDetailView(context);
                break;
            case STYLE_BANNER_BOTTOM_NO_DETAIL:
                mAdView = new AdBannerSlideNoDetailBottomView(context);
                break;
            default:
                mAdView = new AdBannerWithButtonView(context);
                break;
        }
    }

    /**
     * 请求fb广告
     */
    private void loadFBNetAd(final int moduleId) {
        // 请求广告
        mIsloadAd = true;
        // Every callback except onAdShowed clears mIsloadAd, so stateOnloadAd can start a new
        // request after success, failure, close or click.
        AdSdkManager.ILoadAdvertDataListener loadAdvertDataListener = new AdSdkManager.ILoadAdvertDataListener() {
            public void onAdShowed(Object adJsonData) {
            }

            // Each finished result adds one show record. Type 0 is handled as an offline list and
            // type 2 as an SDK source; any other type only clears the flag and records the show.
            public void onAdInfoFinish(boolean isCache, final AdModuleInfoBean adModuleInfoBean) {
                mIsloadAd = false;
                ConfigManager.getInstance(mContext).addOneRecordADShowTimes();
                LogUtils.d("lxh", "mType : " + adModuleInfoBean.getAdType());
                if (adModuleInfoBean.getAdType() == 0) {
                    //处理离线广告的
                    List<AdInfoBean> adInfoBeanList = adModuleInfoBean.getAdInfoList();
                    // A null or empty list shows nothing and leaves mHasShowAd and mType as they
                    // were, so the next screen-on may request again.
                    if (adInfoBeanList != null && adInfoBeanList.size() > 0) {
                        //取第一个离线信息
                        final AdInfoBean adInfoBean = adInfoBeanList.get(0);
                        LogUtils.d("lxh", "离线广告 : " + adInfoBean.getName());
                        // Cached in ConfigManager so isValid and loadCacheFBData can find this
                        // offline ad later, including after a failed request.
                        ConfigManager.getInstance(mContext).setmOfflineAdData(new OfflineAdBean(adInfoBean, mModuleId));
                        mHasShowAd = true;
                        mType = 0;
                        // Saved for the offline statistics; on this path, the upload below reads
                        // the map id directly from adInfoBean.
                        mOfflineMapId = adInfoBean.getMapId();
                        AdSdkApi.showAdvert(mContext, adInfoBean, null, null);
                        //添加主线程处理UI
                        Runnable offlineAdRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mAdView.setOfflineInfo(adInfoBean);
                                mAdView.setVisibility(View.VISIBLE);
                                mScrollView.setVisibility(View.VISIBLE);
                                // The same rule appears in every show runnable: vertical scrolling
                                // is enabled only for non-icon styles with a rate other than 100.
                                if (mStyle != AdFluctuateSlideView.STYLE_ICON && mShowRate != 100) {
                                    mAnimationView.setVscrollViewCanScrollVertical(true);
                                }
                                mAnimationView.setBackgroudViewVisible(true);
                            }
                        };
                        ChargeLockerThreadExecutorProxy.runOnMainThread(offlineAdRunnable);
                        // The offline statistic uses the map id as its id and the current config
                        // id, tagged STYLE_AD_OFFLINE.
                        ChargeLockerStatistic.uploadShowAd(mContext, String.valueOf(adInfoBean.getMapId())
                                , String.valueOf(ConfigManager.getInstance(mContext).getCurrentcfgID())
                                , STYLE_AD_OFFLINE);
                    }
                } else if (adModuleInfoBean.getAdType() == 2) {

                    //处理在线广告
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    // Only the first wrapper is used. If its object is not a NativeAd, nothing is
                    // cached or shown and mHasShowAd is unchanged.
                    final Object adObject = ((SdkAdSourceAdWrapper) sdkAdSourceAdInfoBean.getAdViewList().get(0)).getAdObject();
                    if (adObject instanceof NativeAd) {
                        final NativeAd ad = (NativeAd) adObject;
                        // Falls back to an empty string when no ids exist. mFbId then feeds this
                        // statistic and later click statistics.
                        String[] fbIds = adModuleInfoBean.getModuleDataItemBean().getFbIds();
                        if (fbIds != null && fbIds.length > 0) {
                            mFbId = fbIds[0];
                        } else {
                            mFbId = "";
                        }
                        LogUtils.d("lxh", "fb广告网络请求广告成功" + " mFbId : " + mFbId);
                        // Captures the current mModuleId with the ad, so loadCacheFBData can
                        // restore both ids when it shows this cached ad later.
                        FbAdBean bean = new FbAdBean(ad, mModuleId, mFbId);
                        ConfigManager.getInstance(mContext).setmFbAdData(bean);
                        mHasShowAd = true;
                        mType = 2;

                        //添加主线程处理UI
                        Runnable fbAdRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Same show sequence as the offline runnable, but fills the ad
                                // view from the NativeAd instead of an AdInfoBean.
                                mAdView.setFbInfo(ad);
                                mAdView.setVisibility(View.VISIBLE);
                                mScrollView.setVisibility(View.VISIBLE);
                                if (mStyle != AdFluctuateSlideView.STYLE_ICON && mShowRate != 100) {
                                    mAnimationView.setVscrollViewCanScrollVertical(true);
                                }
                                mAnimationView.setBackgroudViewVisible(true);
                            }
                        };
                        ChargeLockerThreadExecutorProxy.runOnMainThread(fbAdRunnable);

                        // Reports a show with mFbId, the current config id and STYLE_AD_FACEBOOK.
                        ChargeLockerStatistic.uploadShowAd(mContext, mFbId
                                , String.valueOf(ConfigManager.getInstance(mContext).getCurrentcfgID())
                                , STYLE_AD_FACEBOOK);
                    }
                }
            }

            // Clears only the in-flight flag; the show itself is driven by onAdInfoFinish.
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
                mIsloadAd = false;
                LogUtils.d("lxh", "onAdImageFinish adModuleInfoBean : " + adModuleInfoBean);
            }

            // A failed request falls back to cached data: the NativeAd first, then offline,
            // otherwise the ad area is hidden.
            public void onAdFail(int errType) {
                mIsloadAd = false;
                LogUtils.d("lxh", "广告网络请求广告失败 错误码 : " + AdSdkLogUtils.getFailStatusDescription(errType));
                //处理缓存中的fb广告
                loadCacheFBData();
            }

            // Closing takes the same fallback as a failure, so the ad area is refilled from cache
            // or hidden.
            public void onAdClosed(Object adObject) {
                mIsloadAd = false;
                LogUtils.d("lxh", "广告网络请求广告关闭 错误码 : ");
                //处理缓存中的fb广告
                loadCacheFBData();
            }

            // Reports the click as "2" after a drag-open and "1" otherwise. Resetting mIsDragOpen
            // means the next click counts as "1" unless another drag happens first.
            @Override
            public void onAdClicked(Object nativeAd) {
                mIsloadAd = false;
                LogUtils.d("lxh", "fb广告网络请求广告点击 mContext : " + mContext + "  isDragOpen : " + mIsDragOpen);
                if (mIsDragOpen) {
                    ChargeLockerStatistic.uploadClickAd(mContext, mFbId
                            , String.valueOf(ConfigManager.getInstance(mContext).getCurrentcfgID()), "2"
                            , STYLE_AD_FACEBOOK);
                } else {
                    ChargeLockerStatistic.uploadClickAd(mContext, mFbId
                            , String.valueOf(ConfigManager.getInstance(mContext).getCurrentcfgID()), "1"
                            , STYLE_AD_FACEBOOK);
                }
                mIsDragOpen = false;
                // Marks in ConfigManager that an ad was clicked; the flag is set on every click,
                // whichever label was reported.
                ConfigManager.getInstance(mContext).setmIsAdClick(true);
            }
        };
        // The request carries the module id, a null third argument and the listener above. Results
        // come back only through that listener's callbacks.
        AdSdkParamsBuilder builder = new AdSdkParamsBuilder.Builder(mContext
                , moduleId, null, loadAdvertDataListener).
                supportAdTypeArray(new int[]{0, 3})
                .build();
        AdSdkApi.loadAdBean(builder);
        LogUtils.d("lxh", "loadAd");
    }

    /**
     * <br>功能简述:广告网络请求
     * <br>功能详细描述:亮屏事件时才去网络请求广告
     * <br>注意:
     */
    private void stateOnloadAd() {
        // Runs on every screen-on and refreshes the battery display before deciding whether an ad
        // request is needed.
        int currentBatteryLevel = BatteryBroadCast.getInstance(mContext)
                .getCurrentBatteryLevel();
        LogUtils.d("xexggs", "stateOnloadAd batteryLevel : " + currentBatteryLevel);
        changebattery(currentBatteryLevel);

        // Skips the request while one is in flight or while a shown ad is still cached. For
        // example, mHasShowAd true with mType 2 and a cached NativeAd returns early.
        if ((mHasShowAd && isValid()) || mIsloadAd) {
            LogUtils.d("lxh", "已展示广告或正在请求广告或广告有效,则返回 mIsloadAd : " + mIsloadAd);
        } else {
            if (mIsAdShow) {
                LogUtils.d("lxh", "广告失效,并且要展示广告,从网络拿缓存数据 ");
                //发送广告请求
                loadFBNetAd(mModuleId);
            } else {
                LogUtils.d("lxh", "广告失效,并且不展示广告 ");
                return;
            }
        }
    }

    /**
     * <br>功能简述:UI显示的时候展示的广告是否有效
     * <br>功能详细描述:只有通过信息更新这个才有为有效值
     * <br>注意:
     */
    private boolean isValid() {
        // Valid means only that ConfigManager still holds data of the current mType. With mType -1
        // (nothing shown yet), the result is always false.
        boolean isValid = false;
        if (mType == 2) {
            LogUtils.d("lxh", "展示的是fb广告");
            //展示fb广告的话，看看缓存中的fb数据是否有效
            FbAdBean fbAdBean = ConfigManager.getInstance(mContext).getmFbAdData();
            NativeAd fbData = null;
            if (fbAdBean != null && fbAdBean.getmFbAdData() != null) {
                fbData = fbAdBean.getmFbAdData();
            }
            if (fbData != null) {
                LogUtils.d("lxh", "并且fb广告有效");
                isValid = true;
            }
        } else if (mType == 0) {
            LogUtils.d("lxh", "展示的是离线广告");
            //展示离线的话，看看离线数据是否有效
            OfflineAdBean offlineAdBean = ConfigManager.getInstance(mContext).getmOfflineAdData();
            AdInfoBean infoData = null;
            if (offlineAdBean != null && offlineAdBean.getmAdInfoBean() != null) {
                infoData = offlineAdBean.getmAdInfoBean();
            }
            if (infoData != null) {
                LogUtils.d("lxh", "并且离线广告有效");
                isValid = true;
            }
        }
        if (!isValid) {
            LogUtils.d("lxh", "广告无效");
        }
        return isValid;
    }

    /**
     * <br>功能简述:展示本地缓存广告数据
     * <br>功能详细描述:
     * <br>注意:
     */
    private boolean loadCacheFBData() {
        //尝试加载本地缓存数据
        //展示fb广告的话，看看缓存中的fb数据是否有效
        boolean hasCachedAd = true;
        LogUtils.d("lxh", "获取本地广告 ");
        // Checks the cached NativeAd first, so it wins over a cached offline ad when both exist.
        FbAdBean fbAdBean = ConfigManager.getInstance(mContext).getmFbAdData();
        NativeAd fbData = null;
        if (fbAdBean != null && fbAdBean.getmFbAdData() != null) {
            fbData = fbAdBean.getmFbAdData();
        }
        if (fbData != null) {
            ConfigManager.getInstance(mContext).addOneRecordADShowTimes();
            LogUtils.d("lxh", "fb本地缓存广告有效展示");
            // Restores the ids saved with the cached ad, so later click statistics and repeat
            // requests use the module and id it was loaded with.
            mFbId = fbAdBean.getmFbId();
            mModuleId = fbAdBean.getmModuleId();
            mHasShowAd = true;
            mType = 2;

            final NativeAd ad = fbData;
            //添加主线程处理UI
            Runnable fbAdRunnable = new Runnable() {
                @Override
                public void run() {
                    mAdView.setFbInfo(ad);
                    mAdView.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.VISIBLE);
                    if (mStyle != AdFluctuateSlideView.STYLE_ICON && mShowRate != 100) {
                        mAnimationView.setVscrollViewCanScrollVertical(true);
                    }
                    mAnimationView.setBackgroudViewVisible(true);
                }
            };
            ChargeLockerThreadExecutorProxy.runOnMainThread(fbAdRunnable);

            // Unlike the network path, this upload passes the restored module id in the position
            // where the network path passes the config id.
            ChargeLockerStatistic.uploadShowAd(mContext, mFbId
                    , String.valueOf(mModuleId), STYLE_AD_FACEBOOK);
        } else {
            //尝试加载离线
            OfflineAdBean offlineAdBean = ConfigManager.getInstance(mContext).getmOfflineAdData();
            AdInfoBean infoData = null;
            if (offlineAdBean != null && offlineAdBean.getmAdInfoBean() != null) {
                infoData = offlineAdBean.getmAdInfoBean();
            }
            if (infoData != null) {
                ConfigManager.getInstance(mContext).addOneRecordADShowTimes();
                LogUtils.d("lxh", "离线本地缓存广告有效展示");
                // Restores the module id and map id from the cached offline bean before showing
                // it.
                mModuleId = offlineAdBean.getmModuleId();
                mOfflineMapId = offlineAdBean.getmAdInfoBean().getMapId();
                mHasShowAd = true;
                mType = 0;
                final AdInfoBean bean = infoData;
                //添加主线程处理UI
                Runnable offlineAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mAdView.setOfflineInfo(bean);
                        mAdView.setVisibility(View.VISIBLE);
                        mScrollView.setVisibility(View.VISIBLE);
                        if (mStyle != AdFluctuateSlideView.STYLE_ICON && mShowRate != 100) {
                            mAnimationView.setVscrollViewCanScrollVertical(true);
                        }
                        mAnimationView.setBackgroudViewVisible(true);
                    }
                };
                ChargeLockerThreadExecutorProxy.runOnMainThread(offlineAdRunnable);

                // Reports the offline show with the restored map id and module id.
                ChargeLockerStatistic.uploadShowAd(mContext, String.valueOf(mOfflineMapId)
                        , String.valueOf(mModuleId), STYLE_AD_OFFLINE);
            } else {
                //直接隐藏
                hasCachedAd = false;
                //添加主线程处理UI
                Runnable hideAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mAdView.setVisibility(View.INVISIBLE);
                        mScrollView.setVisibility(View.INVISIBLE);
                    }
                };
                ChargeLockerThreadExecutorProxy.runOnMainThread(hideAdRunnable);
            }
        }
        return hasCachedAd;
    }

    /**
     * <br>功能简述:生成剩余充电时间的提示文字
     * <br>功能详细描述:
     *
     * @param level
     * @return
     */
    public Spanned getPowerInstruction(int level) {
        // Remaining minutes are per-percent minutes times the missing percent, cast to long (which
        // truncates). For example, 2.5 at level 10 gives 225, shown as 3 hours 45 minutes; 0.8 at
        // level 40 gives 48.
        long minutes = (long) (BatteryBroadCast.getInstance(mContext)
                .getOnePercentMinute() * (100 - level));

        long hour = minutes / 60;
        minutes = minutes % 60;

        String leftTime = "";

        // With zero hours, only minutes and their unit appear; otherwise hours, a space, minutes
        // and both units.
        if (0 != hour) {
            leftTime = hour
                    + mContext
                    .getString(R.string.cl_power_saving_time_unit_hour) + " " + minutes + mContext
                    .getString(R.string.cl_power_saving_time_unit_minute);
        } else {
            leftTime = minutes
                    + mContext
                    .getString(R.string.cl_power_saving_time_unit_minute);
        }

        // The time is wrapped in a font color tag, inserted into the resource format string, and
        // parsed by Html.fromHtml into a styled Spanned.
        String coloredLeftTime = String.format("<font color=\"#ffce54\">%s</font>",
                leftTime);
        String instructionHtml = getResources().getString(
                R.string.cl_power_saving_charging_text, coloredLeftTime);

        return Html.fromHtml(instructionHtml);
    }

    /**
     * 设置充电百分比，数字与百分号使用不同字体大小
     *
     * @param level
     * @return
     */
    public SpannableStringBuilder getBattery(int level) {
        // For example, level 85 gives "85" plus the percent sign, with the cl_percent_textsize
        // span over characters 0 to 2. The sign keeps the TextView's own size.
        String nowlevel = String.valueOf(level);
        String percentSign = mContext
                .getString(R.string.cl_power_percent_proportion);

        int levelSize = nowlevel.length();

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
                nowlevel + percentSign);
        // SPAN_EXCLUSIVE_INCLUSIVE would also extend the size span over text inserted at its end,
        // but the builder is returned without further edits.
        spannableBuilder.setSpan(
                new TextAppearanceSpan(null, Typeface.NORMAL, (int) (mContext
                        .getResources().getDimension(R.dimen.cl_percent_textsize)),
                        null, null), 0, levelSize,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }

    /**
     * <br>功能简述:当电量发生变化时，界面速度，颜色，剩余时间同步变化
     * <br>功能详细描述:
     * <br>注意:
     *
     * @param level
     */
    public void changebattery(final int level) {
        // All view work goes into one runnable posted to the main thread, so battery broadcasts,
        // init and async retries can all call this method.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The percent text always updates; the speed tab and remaining time update only
                // while mIsCharging is true.
                mPercent.setText(getBattery(level));
                if (mIsCharging) {
                    mChangeTabView.setChangeTab(level);
                    //根据百分比进度决定显示的分钟数
                    if (level == 100) {
                        mLeftMinutes.setText(mContext.getResources().getString(R.string.cl_power_saving_time_charge_full));
                    } else {
                        mLeftMinutes.setText(getPowerInstruction(level));
                    }
                }
                LogUtils.d("hzw", "changebattery : "+level+"  mIsAdShow : "+mIsAdShow+"   mAnimationView : "+ mAnimationView
                        +"  mShowRate : "+mShowRate + " mStyle : " +mStyle);
                // Recoloring happens only in partial-rate, non-icon ad mode, the same mode in
                // which the ad area can scroll.
                if (mIsAdShow && mAnimationView != null && mShowRate != 100 && mStyle != STYLE_ICON) {
                    mAnimationView.setViewColor(level);
                }
            }


        };
        ChargeLockerThreadExecutorProxy.runOnMainThread(runnable);
    }

    /**
     * <br>功能简述:显示电量有变化
     * <br>功能详细描述:
     * <br>注意:
     */
    public void startChange() {
        // Only sets the flag; the speed tab and remaining time update again on the next
        // changebattery.
        mIsCharging = true;
    }

    /**
     * <br>功能简述:停止电量有变化
     * <br>功能详细描述:
     * <br>注意:
     */
    public void stopChange() {
        // Clears the remaining time and stops the speed animation before disabling updates, so no
        // stale time stays visible while not charging.
        if (mLeftMinutes != null && mChangeTabView != null) {
            mLeftMinutes.setText("");
            mChangeTabView.stopAnimation();
        }
        mIsCharging = false;
    }

    /**
     * The broadcast's status value is passed straight to changebattery as the battery level.
     */
    private BatteryBroadCast.IBatteryChange mBatteryListener = new BatteryBroadCast.IBatteryChange() {
        @Override
        public void onBatteryChange(int status) {
            LogUtils.d("hqq", "BatteryBroadCast onBatteryChange level : " + status);
            LogUtils.d("xexggs", "onBatteryChange level: " + status);
            changebattery(status);
        }
    };

    /**
     * Only screen-on events act; screen-off is ignored, and the ad state is kept until the next
     * screen-on.
     */
    private ScreenBroadCast.IScreenStateChange mIScreenStateListener = new ScreenBroadCast.IScreenStateChange() {
        @Override
        public void onScreenStateChange(boolean isOn) {
            if (isOn) {
                LogUtils.d("lxh", "亮屏事件触发 ");
                stateOnloadAd();
            }
        }
    };

    /**
     * Children are stacked vertically from 0, each at its measured height. Horizontally, each
     * child spans the l and r values passed to this method.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int top = 0;
        //计算左，右，上，下的绝对位置
        int count = getChildCount();
        //布局的所有子视图
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int measureHeight = view.getMeasuredHeight();
            view.layout(l, top, r, top + measureHeight);
            top += measureHeight;
        }
    }


    /**
     * Children are measured with zero padding from this view's own specs. This view takes the spec
     * sizes rather than the sum of its children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //计算每个子视图的高度和宽度
        int count = getChildCount();
        //测量所有子视图
        for (int i = 0; i < count; i++) {
            //获取子视图
            View childAt = getChildAt(i);
            // Uses the params each child was added with: full width and wrap-content height for
            // the percent block, and the container's default params for the animation view.
            LayoutParams layoutParams = childAt.getLayoutParams();
            //获得期望宽高
            int width = getChildMeasureSpec(widthMeasureSpec, 0, layoutParams.width);
            int height = getChildMeasureSpec(heightMeasureSpec, 0, layoutParams.height);

            childAt.measure(width, height);

        }

        //自身宽高计算
        int measureWidth  = measureWidth(widthMeasureSpec);

        // Like the width, the height is the spec size under AT_MOST or EXACTLY, regardless of how
        // tall the children are.
        int measureHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);
    }


    /**
     * 返回本视图的宽度
     *
     * @param pWidthMeasureSpec
     * @return
     */
    private int measureWidth(int pWidthMeasureSpec) {
        // For example, EXACTLY 1080 or AT_MOST 1080 yields 1080.
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec); // 得到模式
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec); // 得到尺寸

        switch (widthMode) {
            /**
             * AT_MOST 和 EXACTLY 模式下取给定的尺寸，UNSPECIFIED 时为 0
             */
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param pHeightMeasureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int pHeightMeasureSpec) {
        // Mirrors measureWidth; for example, AT_MOST 1920 yields 1920 even if the children need
        // less.
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        switch (heightMode) {
            /**
             * AT_MOST 和 EXACTLY 模式下取给定的尺寸，UNSPECIFIED 时为 0
             */
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * <br>类描述: 离线广告bean
     * <br>功能详细描述:
     */
    public class OfflineAdBean {
        /**
         * Stored in ConfigManager by onAdInfoFinish and read back by isValid and loadCacheFBData.
         * As a non-static inner class, each instance also holds its enclosing view.
         */
        private AdInfoBean mAdInfoBean;
        private int mModuleId;

        public OfflineAdBean(AdInfoBean adInfoBean, int moduleId) {
            mAdInfoBean = adInfoBean;
            mModuleId = moduleId;
        }

        public AdInfoBean getmAdInfoBean() {
            return mAdInfoBean;
        }

        public void setmAdInfoBean(AdInfoBean mAdInfoBean) {
            this.mAdInfoBean = mAdInfoBean;
        }

        public int getmModuleId() {
            return mModuleId;
        }

        public void setmModuleId(int mModuleId) {
            this.mModuleId = mModuleId;
        }

    }

    /**
     * <br>类描述: fb广告bean
     * <br>功能详细描述:
     */
    public class FbAdBean {
        /**
         * Pairs a loaded NativeAd with the module id and id it was requested with. Stored in
         * ConfigManager and read by isValid and loadCacheFBData; like OfflineAdBean, it is an
         * inner class tied to its enclosing view.
         */
        private NativeAd mFbAdData;
        private int mModuleId;
        private String mFbId;

        public FbAdBean(NativeAd fbAdData, int moduleId, String fbId) {
            mFbAdData = fbAdData;
            mModuleId = moduleId;
            mFbId = fbId;
        }

        public NativeAd getmFbAdData() {
            return mFbAdData;
        }

        public void setmFbAdData(NativeAd mFbAdData) {
            this.mFbAdData = mFbAdData;
        }

        public int getmModuleId() {
            return mModuleId;
        }

        public void setmModuleId(int mModuleId) {
            this.mModuleId = mModuleId;
        }

        public String getmFbId() {
            return mFbId;
        }

        public void setmFbId(String mFbId) {
            this.mFbId = mFbId;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
