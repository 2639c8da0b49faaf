/*
 * Wraps a WebView in a RelativeLayout together with a hidden black frame for full-screen video, a
 * top horizontal progress bar and a centred spinner. The inner WebChromeClient drives both bars
 * from page progress, unless an IProgressListener returns false, and swaps the frame and the
 * WebView when the page enters or leaves full-screen video. The hosting activity forwards back
 * presses to onBackPressed and must call destroy last. Short taps are tracked separately as a
 * click flag read through getClickFlag.
 */
package com.evrotia.commerce.chargelocker.component.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evrotia.commerce.chargelocker.R;
import com.evrotia.commerce.chargelocker.util.DrawUtils;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

/**
 * <br>Title: 带进度条的webView
 */

public class ProgressWebView extends RelativeLayout {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private ProgressBar mRoundProgressBar;
	
	/**
	 * Set true by a short tap in onInterceptTouchEvent; nothing in this class sets it back to
	 * false, so callers reset it through setClickFlag.
	 */
	private boolean mIsClick = false;
	private float mDownEventX;
    private float mDownEventY;
	private float mTouchSlot;

	private WebChromeClient mWebChromeClient;
	private FrameLayout mFullVideoView;
	private View mVideoLoadingView;
	/**
	 * Lower bound of the random floor shown on the horizontal bar while a page loads.
	 */
	private static final int MIN_PROGRESS = 5;
	private IProgressListener mIProgressListener;
	
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors make this check, so creating the view from any other context throws
		// IllegalArgumentException.
		if (context instanceof Activity) {
			mWebView = new WebView(context, attrs);
			init();
		} else {
			throw new IllegalArgumentException("context "
					+ "is not Activity,ProgressWebView need "
					+ "Activity for fullscreen video play");
		}

	}

	public ProgressWebView(Context context) {
		super(context);
		if (context instanceof Activity) {
			mWebView = new WebView(context);
			init();
		} else {
			throw new IllegalArgumentException("context "
					+ "is not Activity,ProgressWebView need "
					+ "Activity for fullscreen video play");
		}
	}

	private void init() {
		configWebView();
		// Children are added in drawing order: the page first, then the video frame above it, then
		// the two progress bars on top.
		addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getContext());
		fl.setVisibility(View.GONE);
		setFullVideoView(fl);
		addView(fl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams lp;
		mProgressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DrawUtils.dip2px(4));
		mProgressBar.setLayoutParams(lp);
		Drawable drawable = getResources().getDrawable(
				R.drawable.cl_webview_progressbar);
		mProgressBar.setProgressDrawable(drawable);
		addView(mProgressBar);
		// 增加等待的进度条
		RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRoundProgressBar = (ProgressBar) LayoutInflater.from(getContext())
				.inflate(R.layout.cl_progressbar, null);
		addView(mRoundProgressBar, rparam);
		// A press and release closer together than this many pixels count as a tap.
		mTouchSlot = DrawUtils.dip2px(10);

	}

	private void configWebView() {
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebChromeClient = new WebChromeClient();
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	public void loadUrlWithCustomUA(String url, String customUA) {
		LogUtils.d("ChargeWebActivity", "url=" + url + " customUA=" + customUA);
		if (!TextUtils.isEmpty(customUA)) {
			mWebView.getSettings().setUserAgentString(customUA);
		}
		mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public boolean onBackPressed() {
		// Returns true only when full-screen video was showing and has now been closed, so the
		// caller skips its default back handling.
		return mWebChromeClient.onBackPressed();
	}

	public void setFullVideoView(FrameLayout fl) {
		mFullVideoView = fl;
		mFullVideoView.setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            mDownEventX = ev.getX();
            mDownEventY = ev.getY();
            break;
        }

        case MotionEvent.ACTION_UP: {
            // Straight-line distance between down and up; a 3px by 4px move gives 5px, which
            // counts as a tap whenever mTouchSlot exceeds 5.
            double dxSquared = Math.pow(ev.getX() - mDownEventX, 2);
            double dySquared = Math.pow(ev.getY() - mDownEventY, 2);
            double distance = Math.sqrt(dxSquared + dySquared);
            if (distance < mTouchSlot) {
                setClickFlag(true);
            }
            break;
        }
		}
		// The gesture is only observed: the parent's result is returned, so touches still reach
		// the WebView.
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setClickFlag(boolean isClicked) {
		this.mIsClick = isClicked;
	} 
	
	public boolean getClickFlag() {
		return mIsClick;
	}

	public void destroy() {
		// mWebView is null afterwards, so this must be the last call made on the view.
		mWebView.destroy();
		mWebView = null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		private CustomViewCallback mCustomViewCallback;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			boolean needToShowProgress = true;
			if (mIProgressListener != null) {
				needToShowProgress = mIProgressListener.onProgressChanged(view,
						newProgress);
			}
			if (needToShowProgress) {
				// Scaling by 1.3 makes the bars finish early: raw 54 gives 70 and hides the
				// spinner, raw 77 gives 100 and hides the horizontal bar, while raw 76 gives only
				// 98.
				int progress = (int) (newProgress * 1.3);
				changeRoundProgress(progress);
				changeProgress(progress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view,
				android.webkit.WebChromeClient.CustomViewCallback callback) {
			LogUtils.d("wbq", "WebChromeClient-onShowCustomView");
			mCustomViewCallback = callback;
			// While the frame already holds a view, no other is added; onHideCustomView empties it
			// again.
			if (mFullVideoView.getChildCount() == 0) {
				mFullVideoView.addView(view);
			}
			mFullVideoView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				android.webkit.WebChromeClient.CustomViewCallback callback) {
			LogUtils.d("wbq", "WebChromeClient-onShowCustomView deprecation");
			onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			LogUtils.d("wbq", "WebChromeClient-onHideCustomView");
			mFullVideoView.removeAllViews();
			mFullVideoView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			// The callback is told once that the view is hidden and then dropped, so a second hide
			// does not notify it again.
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewCallback = null;
			}
		}
		
		public boolean onBackPressed() {
			boolean ret = false;
			if (mFullVideoView.getVisibility() == View.VISIBLE) {
				LogUtils.d("wbq", "WebChromeClient-onBackPressed true");
				onHideCustomView();
				ret = true;
			} else {
				LogUtils.d("wbq", "WebChromeClient-onBackPressed false");
			}
			return ret;
		}
		
		@Override
		public View getVideoLoadingProgressView() {
			View view;
			// The loading view is inflated once and reused, being made visible again on each later
			// request.
			if (mVideoLoadingView != null) {
				LogUtils.d("wbq", "WebChromeClient-getVideoLoadingProgressView not null");
				mVideoLoadingView.setVisibility(View.VISIBLE);
				view = mVideoLoadingView;
			} else {
				LogUtils.d("wbq", "WebChromeClient-getVideoLoadingProgressView null");
				view = mVideoLoadingView = LayoutInflater.from(ProgressWebView.this.getContext())
						.inflate(R.layout.cl_progressbar, null);
			}
			return view;
		}
	}

	public interface IProgressListener {
		/**
		 * 页面进度加载中 <br>
		 * 
		 * 
		 * @param webView
		 * @param newProgress
		 *            当前页面加载进度值 0 - 100 <br>
		 * @return 是否需要显示内部进度条 <br>
		 */
		public boolean onProgressChanged(WebView webView, int newProgress);
	}

	private void changeProgress(int newProgress) {
		if (newProgress >= 100) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			// Below 100 the bar shows at least a random value from 5 to 14, so early progress such
			// as 0 still shows a short stripe.
			newProgress = (int) Math.max(
					MIN_PROGRESS + Math.random() * 10, newProgress);
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			mProgressBar.setProgress(newProgress);
		}
				
	}

	private void changeRoundProgress(int newProgress) {
		// The spinner is only ever hidden here; nothing in this class shows it again once a page
		// has passed 70.
		if (newProgress >= 70) {
			if (mRoundProgressBar.getVisibility() 
					== View.VISIBLE) {
				mRoundProgressBar.setVisibility(View.GONE);
			}
		}
	}

	public void setProgressListener(IProgressListener iProgressListener) {
		mIProgressListener = iProgressListener;
	}
}
