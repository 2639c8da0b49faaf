/*
 * A LinearLayout that fills its facebook_native_ad child with one of three things: a Facebook
 * native ad, bundled preset content, or text and an icon supplied by the caller. initAD either
 * picks an ad by key from ADPreloader or takes a NativeAd directly. The AdListener from
 * createFacebookAdListener renders the ad on load or falls back to the preset on error, updating
 * ADPreloader's shared static flags. Each render path records the cover image size, which
 * onMeasure uses to give the media view or preset cover a height matching the available width,
 * less a shrink percentage. An optional LayoutMeasurer is called after each measure and layout
 * pass.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.evrotia.business.advert.util.AppUtil;
import com.vivid.launcher.theme.rugby.R;

public class FacebookNativeAdContainer extends LinearLayout {
	private static final String TAG = "DWM";

	private static final boolean DBG = false;

	/**
	 * Hook that lets a caller adjust children after this container measures and lays out; it
	 * receives the container's measured or final size.
	 */
	public interface LayoutMeasurer {

		void measure(int widthSize, int heightSize, ViewGroup vg);

		void layout(int width, int height, ViewGroup vg);

	}

	private LayoutMeasurer mLayoutMeasurer;

	public FacebookNativeAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacebookNativeAdContainer(Context context) {
		super(context);
	}

	/**
	 * Direct path: mAdKey is reset to -1 so the listener records no preloader state, and
	 * shrinkHeightPercent is ignored, leaving mShrinkHeightPercent as it was. An already loaded ad
	 * is rendered at once; otherwise the listener waits for the SDK's callback.
	 */
	public void initAD(NativeAd nativeAD, int shrinkHeightPercent) {
		mAdKey = -1;
		if (nativeAD != null) {
			AdListener listener = createFacebookAdListener();
			nativeAD.setAdListener(listener);
			if (nativeAD.isAdLoaded()) {
				listener.onAdLoaded(nativeAD);
			}
		}
	}

	/**
	 * Key into ADPreloader's per-key ad state; -1 means the ad did not come from the preloader, so
	 * the listener callbacks skip setFacebookNativeADState.
	 */
	int mAdKey = -1;
	/**
	 * Percentage cut from the scaled cover height in onMeasure; 0 keeps the full aspect-ratio
	 * height.
	 */
	int mShrinkHeightPercent = 0;

	public void initAD(int adKey, int shrinkHeightPercent) {
		mAdKey = adKey;
		mShrinkHeightPercent = shrinkHeightPercent;
		// The cast requires this view to be created with an Activity context; any other context
		// throws ClassCastException.
		mActivity = (Activity)getContext();
		switch (adKey) {
			case 0:
				getResources().getString(R.string.facebook_native_id_welcome);
				break;
			case ThemeRequestControl.RECOMMEND_AD_KEY:
				getResources().getString(R.string.facebook_native_id_recommeded);
				break;
			default:
				break;
		}

		// When Facebook has already failed or com.facebook.katana is not installed, only preset
		// content is shown and no preloaded ad is requested. The static failure flag is set so
		// that later containers take this path too.
		if (ADPreloader.sFacebookFailed || !AppUtil.isAppExist(mActivity, "com.facebook.katana")) {
			ADPreloader.sFacebookFailed = true;
			inflateFacebookAdWithPreset(findViewById(R.id.facebook_native_ad));
		} else {
			// Until the preloader has any result, preset content fills the entry as a placeholder,
			// which a later onAdLoaded replaces.
			if (!ADPreloader.sFacebookResulted) {
				inflateFacebookAdWithPreset(findViewById(R.id.facebook_native_ad));
			}
			NativeAd nativeAD = ADPreloader.getFacebookNativeAD(adKey);
			if (nativeAD != null) {
				AdListener listener= createFacebookAdListener();
				// Replays a result the preloader already has: a failed state goes to onError, a loaded one to
				// onAdLoaded. For any other state, the listener is attached to wait for the
				// result.
				switch (ADPreloader.getFacebookNativeADState(adKey)) {
					case ADPreloader.STATE_FAILED:
						listener.onError(nativeAD, null);
						break;
					case ADPreloader.STATE_LOADED:
						listener.onAdLoaded(nativeAD);
						break;
					default:
						nativeAD.setAdListener(listener);
						break;
				}
			}
		}
	}

	/**
	 * Shows caller-provided content instead of an ad, with mAdKey reset so no preloader state is
	 * touched. Zeroing the cover size below makes onMeasure skip its resize.
	 */
	void initADWithArgs(String title, String body, String action, Bitmap icon, OnClickListener listener) {

		mAdKey = -1;

		View facebookAdentry = findViewById(R.id.facebook_native_ad);
		facebookAdentry.setVisibility(View.VISIBLE);

		ImageView nativeAdIcon = facebookAdentry.findViewById(R.id.nativeAdIcon);

		TextView nativeAdTitle = facebookAdentry.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = facebookAdentry.findViewById(R.id.nativeAdBody);
		Button nativeAdCallToAction = facebookAdentry.findViewById(R.id.nativeAdCallToAction);

		findViewById(R.id.cover).setVisibility(View.GONE);


		nativeAdCallToAction.setText(action);
		nativeAdTitle.setText(title);
		nativeAdBody.setText(body);
		nativeAdBody.setMaxLines(10);

		// A null bitmap falls back to the bundled default icon.
		if (icon != null) {
			nativeAdIcon.setImageBitmap(icon);
		} else {
			nativeAdIcon.setImageResource(R.drawable.fb_ad_default);
		}

		mFBNativeAdCoverWidth = 0;
		mFBNativeAdCoverHeight = 0;

		facebookAdentry.setOnClickListener(listener);
		facebookAdentry.findViewById(R.id.nativeAdCallToAction).setOnClickListener(listener);
	}

	Activity mActivity;
	AdListener createFacebookAdListener() {
		return new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Both flags are static in ADPreloader, so a single error switches every later
				// initAD(int, int) call to preset content.
				ADPreloader.sFacebookResulted = true;
				// Ad error callback
				ADPreloader.sFacebookFailed = true;
				inflateFacebookAdWithPreset(findViewById(R.id.facebook_native_ad));
				if (mAdKey >= 0) {
					// The boolean marks failure: true here, false in onAdLoaded.
					ADPreloader.setFacebookNativeADState(mAdKey, true);
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onAdLoaded(Ad ad) {
				ADPreloader.sFacebookResulted = true;
				// Ad loaded callback
				if (ad instanceof NativeAd) {
					if (mAdKey >= 0) {
						ADPreloader.setFacebookNativeADState(mAdKey, false);
					}
					NativeAd nativeAd = (NativeAd)ad;
					nativeAd.unregisterView();
					View facebookAdentry = findViewById(R.id.facebook_native_ad);
					inflateFacebookAd(nativeAd, facebookAdentry, getContext());
				}
			}
		};
	}

	/**
	 * Null or empty values hide the text view instead of leaving a blank line; nothing here makes
	 * it visible again when a later call passes text.
	 */
	void setText(View adView, int resId, String value) {
		TextView tv = adView.findViewById(resId);
		if (value != null && value.length() > 0) {
			tv.setText(value);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	void inflateFacebookAd(NativeAd nativeAd, View adView, Context context) {
		adView.setVisibility(View.VISIBLE);

		setText(adView, R.id.nativeAdTitle, nativeAd.getAdTitle());
		setText(adView, R.id.nativeAdBody, nativeAd.getAdBody());
		setText(adView, R.id.nativeAdCallToAction, nativeAd.getAdCallToAction());


		// Downloading and setting the ad icon.
		com.facebook.ads.NativeAd.Image adIcon = nativeAd.getAdIcon();
		ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
		com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		// Without a cover image the previous size stays, which may be the preset's size or the
		// initial 1 by 1.
		if (adCoverImage != null) {
			mFBNativeAdCoverWidth = adCoverImage.getWidth();
			mFBNativeAdCoverHeight = adCoverImage.getHeight();
		}

		// Download and setting the cover image.
		MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
		nativeAdMedia.setNativeAd(nativeAd);
		nativeAdMedia.setVisibility(View.VISIBLE);

		// Looked up on the container rather than adView; this hides the preset cover that
		// inflateFacebookAdWithPreset may have shown.
		findViewById(R.id.presetCover).setVisibility(View.GONE);

		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * Shows the bundled preset title, body, icon and cover and hides the MediaView, so onMeasure
	 * sizes the preset cover instead. Clicks on the entry or its button open the preset link
	 * through AppUtil.gotoDownload.
	 */
	void inflateFacebookAdWithPreset(View adView) {
		adView.setVisibility(View.VISIBLE);

		ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);

		TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
		MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
		nativeAdMedia.setVisibility(View.GONE);
		Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
		ImageView presetCover = adView.findViewById(R.id.presetCover);
		presetCover.setVisibility(View.VISIBLE);

		Resources res = getResources();


		nativeAdCallToAction.setText(res.getString(R.string.preset_facebook_ad_action));
		nativeAdTitle.setText(res.getString(R.string.preset_facebook_ad_title));
		nativeAdBody.setText(res.getString(R.string.preset_facebook_ad_body));

		nativeAdIcon.setImageResource(R.drawable.preset_facebook_ad_icon);

		presetCover.setImageResource(R.drawable.preset_facebook_ad_cover);

		Drawable cover = presetCover.getDrawable();
		// The preset drawable's intrinsic size supplies the aspect ratio used by onMeasure.
		mFBNativeAdCoverWidth = cover.getIntrinsicWidth();
		mFBNativeAdCoverHeight = cover.getIntrinsicHeight();

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String actionLink = getResources().getString(R.string.preset_facebook_ad_link);

				AppUtil.gotoDownload(actionLink, getContext());

			}
		};

		adView.setOnClickListener(listener);
		adView.findViewById(R.id.nativeAdCallToAction).setOnClickListener(listener);
	}

	/**
	 * Cover size from the ad image or the preset drawable, of which onMeasure uses only the ratio;
	 * a width of 0 turns the resize off.
	 */
	int mFBNativeAdCoverWidth = 1;
	int mFBNativeAdCoverHeight = 1;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		View facebookAdentry = findViewById(R.id.facebook_native_ad);
		// The mFBNativeAdCoverWidth > 0 test also guards the division by that width below.
		if (facebookAdentry != null && facebookAdentry.getVisibility() != View.GONE && mFBNativeAdCoverWidth > 0) {

			View nativeAdMedia;
			
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);

			nativeAdMedia = (facebookAdentry.findViewById(R.id.nativeAdMedia));
			// When the MediaView is hidden, the preset cover is sized instead. With a shrink
			// percentage it is center-cropped, so the shortened height trims the image rather than
			// squashing it.
			if (nativeAdMedia.getVisibility() != View.VISIBLE) {
				nativeAdMedia = (facebookAdentry.findViewById(R.id.presetCover));
				if (mShrinkHeightPercent > 0) {
					((ImageView)nativeAdMedia).setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
			// Height follows the cover's aspect ratio at the measured width. For example, a
			// 1200x628 cover at width 1080 gives 565, and mShrinkHeightPercent 20 then reduces
			// that to 565 - 113 = 452.
			int scaleHeight = (int)((float)(mFBNativeAdCoverHeight * widthSize) / (float)mFBNativeAdCoverWidth);

			scaleHeight = scaleHeight - scaleHeight * mShrinkHeightPercent / 100;
			// requestLayout is called only when the height changes, so repeated measure passes
			// with the same size do not keep scheduling new layouts.
			if (nativeAdMedia.getLayoutParams().height != scaleHeight) {
				nativeAdMedia.getLayoutParams().height = scaleHeight;
				nativeAdMedia.requestLayout();
			}

		}
		if (mLayoutMeasurer != null) {
			mLayoutMeasurer.measure(getMeasuredWidth(), getMeasuredHeight(), this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mLayoutMeasurer != null) {
			mLayoutMeasurer.layout(getWidth(), getHeight(), this);
		}
	}

	public void setLayoutMeasurer(LayoutMeasurer layoutMeasurer) {
		mLayoutMeasurer = layoutMeasurer;
	}
}
