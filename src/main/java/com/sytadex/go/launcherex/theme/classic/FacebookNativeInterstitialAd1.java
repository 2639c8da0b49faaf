/*
 * Shows a full-screen interstitial that binds a Facebook native ad from ADPreloader slot 0 or,
 * when none is usable, a preset placeholder ad built from resources. onCreate inflates the layout
 * and picks the source once. A recorded failure or a missing Facebook app forces the preset, a
 * loaded ad is bound at once, and a pending load shows the preset until the listener from
 * createFacebookAdListener delivers the result. The static sAdViewTouch decides whether the whole
 * layout or only the action button is clickable. Closing reports onAdClosed once, destroys the
 * stored ad and finishes; onDestroy detaches this screen from a load still pending.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.evrotia.business.advert.util.AppUtil;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.vivid.launcher.theme.rugby.R;

import java.lang.ref.WeakReference;

public class FacebookNativeInterstitialAd1 extends Activity implements View.OnClickListener {
	private static final int TYPE_DIALOG_ENTER = 0;
	private static final int TYPE_DIALOG_EXIT_FINISH = 2;

	/**
	 * Set by setNativeAd or by onAdLoaded; it is the object that setFBNativeData binds and
	 * recyleFbAd destroys.
	 */
	private static NativeAd sFBNativeAd;
	// The preloaded ad whose pending load this screen listens to
	private NativeAd mWaitingAd;
	private ViewGroup mParentView;
	private Context mContext;
	private View mLayoutView;
	private String mAdName = null;
	private ImageView mCloseView;
	private ImageView mIconView;
	private MediaView mBannerView;
	private LinearLayout mBannerImageLayout;
	private TextView mTitleView;
	private TextView mDetailView;
	private RippleView mOkView;
	/**
	 * Placeholder cover shown in place of the media view while the preset ad is displayed.
	 */
	private ImageView mPresetCover;
	// 点击余辉
	private View mOkAnimationView;
	private Animation mOkAnimation;
	private static final int MOVE_ANIMATION_DURATION = 100;
	private int mLayoutStyle = 1;
	/**
	 * 是否开启按钮动画
	 */
	private boolean mIsUserBtnAnimation;
	// 广告布局
	private RelativeLayout mFbAdLayout;
	private LinearLayout mAdChoiseLayout;
	private AdChoicesView mAdChoiseView;
	private boolean mIsBacking;
	private CustomeHandler mHandler;

	public static final int START_BTN_ANIMATION = 0;
	private static AdSdkManager.ILoadAdvertDataListener sAdListener;
	// 广告 Icon 图
	private static Bitmap sIconBitmap = null;
	/**
	 * Defaults to true, so the whole layout is clickable unless setNativeAd passes false; being
	 * static, it keeps the last value passed.
	 */
	private static boolean sAdViewTouch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		mHandler = new CustomeHandler(new WeakReference<FacebookNativeInterstitialAd1>(this));
		View contentView = initView();
		setContentView(contentView);
		// Ad selection and binding happen once here; onResume only re-attaches the close listener
		// and restarts the animation.
		setShowAdView();
	}

	/**
	 * The ad stored here is replaced when onAdLoaded delivers the preloaded ad; the click flag,
	 * listener and icon are always overwritten.
	 */
	public static void setNativeAd(Object nativeAd,
								   Bitmap iconBitmap,
								   AdSdkManager.ILoadAdvertDataListener adListener,
								   boolean adViewClickAble) {
		if (nativeAd instanceof NativeAd) {
			sFBNativeAd = (NativeAd)nativeAd;
		}
		sAdViewTouch = adViewClickAble;
		sAdListener = adListener;
		sIconBitmap = iconBitmap;
	}

	private View initView() {
		mParentView  = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.blank_layout, null);
		initShowAdView(mParentView);
		mLayoutView = mFbAdLayout;
		return mParentView;
	}

	/**
	 * 初始化 ShowAdView
	 */
	private void initShowAdView(ViewGroup parentView) {
		mLayoutView = LayoutInflater.from(mContext).inflate(R.layout.fb_native_ad_full_screen_content, null);
		mFbAdLayout = mLayoutView.findViewById(R.id.fb_full_screen_ad_content);
		mCloseView = mLayoutView.findViewById(R.id.close);
		mBannerImageLayout = mLayoutView.findViewById(R.id.banner_image_content);
		mBannerView = mLayoutView.findViewById(R.id.banner_image);
		mIconView = mLayoutView.findViewById(R.id.icon_image);
		mTitleView = mLayoutView.findViewById(R.id.title);
		mDetailView = mLayoutView.findViewById(R.id.detail);
		mOkView = mLayoutView.findViewById(R.id.btn);
		mPresetCover = mLayoutView.findViewById(R.id.presetCover);
		mAdChoiseLayout = mLayoutView.findViewById(R.id.ad_choice_layout);
		// 设置大图比例
		mBannerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int newWidth = mBannerView.getMeasuredWidth();
				int newheight = (int)(newWidth * 0.535);
				// 设置图片640*343
				mBannerView.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newheight));
				mBannerView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		mIsUserBtnAnimation = getResources().getBoolean(R.bool.full_ad_use_animation);
		mOkAnimationView = mLayoutView.findViewById(R.id.ok_light);
		mOkAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fb_full_ad_ok_anim);
		RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayoutView.setLayoutParams(lpParams);
		parentView.addView(mLayoutView);
	}

	private void setShowAdView() {
		// While the shared failure flag stays set, later screens go straight to the preset without
		// consulting the preloader.
		if (ADPreloader.sFacebookFailed ||
				!AppUtil.isAppExist(mContext, "com.facebook.katana")) {
			inflateFacebookAdWithPreset();
			ADPreloader.sFacebookFailed = true;
		} else {
			// No load has reported yet, so the preset fills the screen until onAdLoaded or onError
			// arrives.
			if (!ADPreloader.sFacebookResulted) {
				inflateFacebookAdWithPreset();
			}
			// A null ad leaves the screen as it is: the preset if drawn above, otherwise the
			// layout's default content.
			NativeAd fbNativeAD =  ADPreloader.getFacebookNativeAD(0);
			if (fbNativeAD != null) {
				AdListener adLister = createFacebookAdListener();
				// 1: 加载失败, 2: 已加载, 其他: 等待加载结果
				switch (ADPreloader.getFacebookNativeADState(0)) {
					case ADPreloader.STATE_FAILED:
						// Settled states call the listener directly, so they get the same handling
						// as a live callback.
						adLister.onError(fbNativeAD, null);
						break;
					case ADPreloader.STATE_LOADED:
						adLister.onAdLoaded(fbNativeAD);
						break;
					default:
						// While the load is still pending, the listener receives the result when
						// it comes; onDestroy hands the ad back to the preloader.
						fbNativeAD.setAdListener(adLister);
						mWaitingAd = fbNativeAD;
						break;
				}
			}
		}
	}

	/**
	 * 创建 Facebook 广告监听器
	 */
	AdListener createFacebookAdListener() {
		return new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				// Marks that a result has arrived, so later screens skip the placeholder-first
				// step, then shows the preset; slot 0 gets true here and false in onAdLoaded.
				ADPreloader.sFacebookResulted = true;
				inflateFacebookAdWithPreset();
				ADPreloader.setFacebookNativeADState(0, true);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				ADPreloader.sFacebookResulted = true;
				// A result that is not a NativeAd still counts as a result, but nothing is bound.
				if (ad instanceof NativeAd) {
					ADPreloader.setFacebookNativeADState(0, false);
					NativeAd fbNativeAD = (NativeAd) ad;
					// Clears any view registration left from an earlier screen before the ad is
					// bound here.
					fbNativeAD.unregisterView();
					sFBNativeAd = fbNativeAD;
					setFBNativeData();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		};
	}

	/**
	 * FaceBook 数据绑定
	 */
	private void setFBNativeData() {
		// Binds sFBNativeAd, the ad that onAdLoaded has just handed over, in place of the preset.
		mAdChoiseLayout.setVisibility(View.VISIBLE);
		// Reverses inflateFacebookAdWithPreset's visibility changes so the media view replaces the
		// placeholder cover.
		mBannerView.setVisibility(View.VISIBLE);
		mPresetCover.setVisibility(View.GONE);
		mBannerView.setAutoplay(true);
		// A usable pre-fetched icon is shown directly; otherwise the SDK downloads the ad's icon
		// into the view.
		if (sIconBitmap != null && !sIconBitmap.isRecycled()) {
			mIconView.setImageBitmap(sIconBitmap);
		} else {
			NativeAd.Image adIcon = sFBNativeAd.getAdIcon();
			NativeAd.downloadAndDisplayImage(adIcon, mIconView);
		}
		// Add adChoices icon
		if (mAdChoiseView == null) {
			// Created once; a second load result would otherwise add another AdChoices view.
			NativeAd.Image icon = sFBNativeAd.getAdChoicesIcon();
			if (icon != null) {
				mAdChoiseView = new AdChoicesView(this, sFBNativeAd, true);
			} else {
				mAdChoiseView = new AdChoicesView(this, sFBNativeAd);
			}
			mAdChoiseLayout.addView(mAdChoiseView);
		}
		int mediaWidth;
		int mediaHeight;
		NativeAd.Image adCoverImage = sFBNativeAd.getAdCoverImage();
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// When this runs from onCreate the layout has no width yet, so the screen width is used.
		if (mFbAdLayout.getWidth() > 0) {
			mediaWidth = mFbAdLayout.getWidth();
		} else {
			mediaWidth = metrics.widthPixels;
		}
		if (adCoverImage != null) {
			int bannerWidth = adCoverImage.getWidth();
			int bannerHeight = adCoverImage.getHeight();
			// Height follows the cover's aspect ratio, capped at a third of the screen; e.g. 1080
			// wide, a 1200×628 cover and a 1920 tall screen give 565, below the 640 cap.
			mediaHeight = Math.min((int) ((double) mediaWidth / bannerWidth * bannerHeight), metrics.heightPixels / 3);
		} else {
			mediaHeight = metrics.heightPixels / 3;
		}
		mBannerView.setLayoutParams(new FrameLayout.LayoutParams(mediaWidth, mediaHeight));
		mBannerView.setNativeAd(sFBNativeAd);
		mTitleView.setText(sFBNativeAd.getAdTitle());
		if (sFBNativeAd.getAdBody() != null) {
			mDetailView.setText(sFBNativeAd.getAdBody());
		}
		mOkView.setText(sFBNativeAd.getAdCallToAction());
		mBannerView.setNativeAd(sFBNativeAd);
		sFBNativeAd.unregisterView();
		// The clickable area matches the preset's: the whole layout when touch is enabled,
		// otherwise only the action button.
		if (sAdViewTouch) {
			sFBNativeAd.registerViewForInteraction(mFbAdLayout);
		} else {
			sFBNativeAd.registerViewForInteraction(mOkView);
		}
		mCloseView.setOnClickListener(this);
	}

	private void inflateFacebookAdWithPreset() {
		// INVISIBLE keeps the AdChoices space in the layout while the real ad views are hidden and
		// the preset cover is shown.
		mAdChoiseLayout.setVisibility(View.INVISIBLE);
		mBannerView.setVisibility(View.GONE);
		mPresetCover.setVisibility(View.VISIBLE);
		int bgRes = (int) (Math.random() * 10) % 3 + 1;
		bgRes = R.drawable.preset_facebook_ad_cover;
		mPresetCover.setImageResource(bgRes);
		mTitleView.setText(R.string.preset_facebook_ad_title);
		mDetailView.setText(R.string.preset_facebook_ad_body);
		mIconView.setImageResource(R.drawable.preset_facebook_ad_icon);
		mOkView.setText(R.string.preset_facebook_ad_action);

		// Every preset click opens the link resource through AppUtil.gotoDownload.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getResources().getString(R.string.preset_facebook_ad_link);
				AppUtil.gotoDownload(url, mContext);
			}
		};
		// The action button is always clickable; title, icon, detail and the whole layout are
		// clickable only when touch is enabled.
		if (sAdViewTouch) {
			mTitleView.setOnClickListener(clickListener);
			mIconView.setOnClickListener(clickListener);
			mLayoutView.setOnClickListener(clickListener);
			mDetailView.setOnClickListener(clickListener);
		}
		mOkView.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still pending then only records its result, and no longer reaches this screen.
		if (mWaitingAd != null) {
			mWaitingAd.setAdListener(ADPreloader.createStateListener(0));
		}
	}

	// 回收广告 Icon 图对象 和 Facebook 对象
	private void recyleFbAd() {
		// Unregisters the views before destroying the shared ad; the icon bitmap reference is only
		// dropped, not recycled.
		if (sFBNativeAd != null) {
			sFBNativeAd.unregisterView();
			sFBNativeAd.destroy();
			sFBNativeAd = null;
		}
		sIconBitmap = null;
	}

	@Override
	public void onBackPressed() {
		if (!mIsBacking) {
			mIsBacking = true;
			// The listener gets the ad, which is null if only the preset was shown, before
			// recyleFbAd destroys and clears it.
			sAdListener.onAdClosed(sFBNativeAd);
			recyleFbAd();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the close view uses this listener, and it goes through the same once-only back
			// path.
			case R.id.close: {
				onBackPressed();
				break;
			}
			default:
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mCloseView.setOnClickListener(this);
		if (mIsUserBtnAnimation) {
			// The first glow comes after 200 ms; the handler then repeats it every 1500 ms.
			mHandler.sendEmptyMessageDelayed(START_BTN_ANIMATION, 200);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIsUserBtnAnimation) {
			// Dropping all pending messages ends the loop, because each run schedules the next
			// one.
			mHandler.removeCallbacksAndMessages(null);
			stopBtnAnimation();
		}
	}

	private void stopBtnAnimation() {
		mOkAnimationView.clearAnimation();
		mOkAnimationView.setVisibility(View.INVISIBLE);
	}

	private void runBtnAnimation() {
		if (mOkAnimationView.getVisibility() != View.VISIBLE) {
			mOkAnimationView.setVisibility(View.VISIBLE);
		}
		mOkAnimationView.startAnimation(mOkAnimation);
	}

	/**
	 * Holds the activity weakly so queued delayed messages do not keep it alive; the loop ends
	 * once the activity is collected or finishing.
	 */
	static class CustomeHandler extends Handler {
		private WeakReference<FacebookNativeInterstitialAd1> mActivityWeakReference;

		public CustomeHandler(WeakReference<FacebookNativeInterstitialAd1> weakReference) {
			mActivityWeakReference = weakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case START_BTN_ANIMATION: {
					FacebookNativeInterstitialAd1 activity = mActivityWeakReference.get();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					activity.runBtnAnimation();
					// 循环播放按钮动画
					this.sendEmptyMessageDelayed(START_BTN_ANIMATION, 1500);
				}
				break;
				default:
					break;
			}
		}
	}
}
