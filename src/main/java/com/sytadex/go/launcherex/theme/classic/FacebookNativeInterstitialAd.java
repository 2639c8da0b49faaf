/*
 * Shows a full-screen, title-less interstitial for a Facebook native ad that a caller stores
 * through the static setNativeAd before starting this activity. onCreate inflates the layout once.
 * Every onResume binds the stored ad to the views and, when a resource flag allows, starts a
 * looping glow on the action button through a weak-referenced handler, which onPause stops.
 * Closing by the close view or the back key reports onAdClosed once to the stored listener and
 * finishes. onDestroy then destroys the ad and clears the static ad and icon, so each showing
 * needs a fresh setNativeAd call.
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

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.vivid.launcher.theme.rugby.R;

import java.lang.ref.WeakReference;

/**
 * 全屏广告,Facebook
 */
public class FacebookNativeInterstitialAd extends Activity implements View.OnClickListener {
	private static final int TYPE_DIALOG_ENTER = 0;
	private static final int TYPE_DIALOG_EXIT_FINISH = 2;

	/**
	 * Held statically so the ad handed in before launch is still there when onResume reads it;
	 * recyleFbAd clears it.
	 */
	private static NativeAd sFBNativeAd;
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
	/**
	 * Set on the first close so a second tap or back press cannot report onAdClosed twice.
	 */
	private boolean mIsBacking;
	private CustomeHandler mHandler;

	public static final int START_BTN_ANIMATION = 0;
	private static AdSdkManager.ILoadAdvertDataListener sAdListener;
	// 广告 Icon 图
	private static Bitmap sIconBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		mHandler = new CustomeHandler(new WeakReference<FacebookNativeInterstitialAd>(this));
		View contentView = initView();
		setContentView(contentView);
	}

	/**
	 * Must be called before the activity resumes, since setFBNativeData reads these statics. A
	 * nativeAd that is not a NativeAd leaves the previously stored ad in place, while the listener
	 * and icon are always replaced.
	 */
	public static void setNativeAd(Object nativeAd, Bitmap iconBitmap,
								   AdSdkManager.ILoadAdvertDataListener adListener) {
		if (nativeAd instanceof NativeAd) {
			sFBNativeAd = (NativeAd)nativeAd;
		}
		sAdListener = adListener;
		sIconBitmap = iconBitmap;
	}

	/**
	 * Returns the blank root holding the ad content; afterwards mLayoutView points at the inner ad
	 * layout rather than the whole inflated content view.
	 */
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
		mAdChoiseLayout = mLayoutView.findViewById(R.id.ad_choice_layout);
		// 设置大图比例
		mBannerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs once, just before the first draw, and sets the media height to the measured
				// width × 0.535, replacing any size set before that draw; e.g. 1080 px wide gives
				// (int) 577.8 = 577. Removing the listener stops it resizing on later draws.
				int newWidth = mBannerView.getMeasuredWidth();
				int newheight = (int)(newWidth * 0.535);
				// 设置图片640*343
				mBannerView.setLayoutParams(new FrameLayout.LayoutParams(newWidth, newheight));
				mBannerView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// Resource flag; when false, neither onResume nor onPause touches the handler.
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
		setFBNativeData();
	}

	/**
	 * FaceBook 数据绑定
	 */
	private void setFBNativeData() {
		// With no stored ad nothing is bound, so the layout keeps its default content.
		if (sFBNativeAd != null) {
			mBannerView.setAutoplay(true);
			// A usable pre-fetched icon is shown directly; otherwise the SDK downloads the ad's
			// icon into the view.
			if (sIconBitmap != null && !sIconBitmap.isRecycled()) {
				mIconView.setImageBitmap(sIconBitmap);
			} else {
				NativeAd.Image adIcon = sFBNativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, mIconView);
			}
			// Add adChoices icon
			if (mAdChoiseView == null) {
				// Created only once because onResume calls this on every resume; without the null
				// check another view would be added each time.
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
			// Before the first layout the content width is 0, so the screen width is used instead.
			if (mFbAdLayout.getWidth() > 0) {
				mediaWidth = mFbAdLayout.getWidth();
			} else {
				mediaWidth = metrics.widthPixels;
			}
			if (adCoverImage != null) {
				int bannerWidth = adCoverImage.getWidth();
				int bannerHeight = adCoverImage.getHeight();
				// Height follows the cover's aspect ratio, capped at a third of the screen height;
				// e.g. 1080 wide, a 1200×628 cover and a 1920 tall screen give 1080/1200×628 =
				// 565.2 → 565, below the 640 cap. A zero cover width gives infinity, which casts
				// to Integer.MAX_VALUE, so the cap wins.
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
			// Unregistering first keeps repeated binds on each resume from stacking registrations;
			// the whole ad layout then becomes the clickable area.
			sFBNativeAd.unregisterView();
			sFBNativeAd.registerViewForInteraction(mFbAdLayout);
			mCloseView.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyleFbAd();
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
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if (!mIsBacking) {
			mIsBacking = true;
			// The listener receives the ad here, before onDestroy destroys it.
			sAdListener.onAdClosed(sFBNativeAd);
			finish();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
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

	/**
	 * Clears just the fullscreen bit, keeping the other window flags, so the status bar shows
	 * again.
	 */
	private void showStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	@Override
	public void onResume() {
		super.onResume();
		setShowAdView();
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
		private WeakReference<FacebookNativeInterstitialAd> mActivityWeakReference;

		public CustomeHandler(WeakReference<FacebookNativeInterstitialAd> weakReference) {
			mActivityWeakReference = weakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case START_BTN_ANIMATION: {
					FacebookNativeInterstitialAd activity = mActivityWeakReference.get();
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
