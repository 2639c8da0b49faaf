/*
 * Shows a full-screen loading page: a background color, a logo image with a caption, two policy
 * lines (the second with a tappable link span), and a custom-drawn spinner view that fills the
 * layout behind them. The spinner's draw method is a timed state machine that schedules its own
 * next frame with invalidate. The step after the short enter phase calls ready on the registered
 * callback, and the final step posts exit, which calls destoryLoadingView. Callers register the
 * callback, may replace the spinner text, and call callLoadingDone to end the spinning loop; the
 * Back key does the same. All sizes are scaled from display density.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.demo.wpalbum.utils.AppUtil;

import com.vivid.launcher.theme.rugby.R;

/**
 * Root layout whose children are built in code, not inflated, so each constructor assembles the
 * full view tree.
 */
public class LockerLoadingView extends RelativeLayout {
	/**
	 * Fixed child ids; LOGOTEXT_ID is what lets the logo image be placed ABOVE the caption through
	 * a RelativeLayout rule.
	 */
	private static final int LOGOTEXT_ID = 65537;
	private static final int LOGOIMAGE_ID = 65538;
	private static final int LOGOTEXTPOLICY1_ID = 65539;
	private static final String TAG = "LockerLoadingView";
	private AnimationView mAnimationView;
	private TextView mLogoText;
	private TextView mLogoImage;
	/**
	 * Pixel distances set in addAminationView; the bottom margins are measured up from the
	 * parent's bottom edge.
	 */
	private int mLogoTextBottom;
	private int mPolicyText1Bottom;
	private int mPolicyText2Bottom;
	private int mLogoBottom;
	private int mLogoWidth;
	private int mColor;
	private float mDensity;
	private int mLogoTextSize;
	private int mPolcyTextSize;
	private int mLogoTextColor;
	private int mPolicyTextColor;
	private TextView mPolicyText1;
	private TextView mPolicyText2;
	/**
	 * Gets ready when the enter phase ends and destoryLoadingView when the animation is over;
	 * while null, neither call is made.
	 */
	private LockerLoadingCallBack mLockerLoadingCallBack = null;
	public LockerLoadingView(Context context) {
		super(context);
		addAminationView(context);
	}

	public LockerLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addAminationView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the attribute constructor has added the views already
		if (mAnimationView == null) {
			addAminationView(getContext());
		}
		
	}
	
	/**
	 * Reads colors and density-scaled sizes, then adds the spinner first so the text and logo
	 * children added after it are drawn on top of it.
	 */
	private void addAminationView(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mColor = context.getResources().getColor(R.color.ad_loadingpage_bgcolor);
		// Each size is density * n / 3, rounded, so it equals n pixels at density 3.0; for example
		// 204 / 3 gives 204 px at density 3.0 and 102 px at density 1.5.
		mLogoTextBottom = Math.round(mDensity * 204 / 3);
		mPolicyText1Bottom = Math.round(mDensity * 104 / 3);
		mPolicyText2Bottom = Math.round(mDensity * 54 / 3);
		mLogoWidth = Math.round(mDensity * 120 / 3);
		mLogoBottom = Math.round(mDensity * 24 / 3);
		mLogoTextSize = Math.round(mDensity * 36 / 3);
		mPolcyTextSize = Math.round(mDensity * 30 / 3);
		mLogoTextColor = context.getResources().getColor(R.color.ad_loadingpage_textcolor);
		mPolicyTextColor = context.getResources().getColor(R.color.loadingpage_policy_gray);
		// Guarded so this method creates at most one spinner view.
		if(mAnimationView == null) {
			mAnimationView = new AnimationView(context);
			addView(mAnimationView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
		
		mPolicyText1 = new TextView(context);
		RelativeLayout.LayoutParams policylayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		policylayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		policylayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		policylayoutParams.bottomMargin = mPolicyText1Bottom;
		mPolicyText1.setText(context.getResources().getText(R.string.ad_loadingpage_policy1_text));
		mPolicyText1.setId(LOGOTEXTPOLICY1_ID);
		mPolicyText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPolcyTextSize);
		mPolicyText1.setTextColor(mPolicyTextColor);
		addView(mPolicyText1, policylayoutParams);
		
		mPolicyText2 = new TextView(context);
		RelativeLayout.LayoutParams policy2layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		policy2layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		policy2layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		policy2layoutParams.bottomMargin = mPolicyText2Bottom;
		// The cast requires the resource to come back as a plain String, meaning the string
		// carries no styling spans.
		String policyText = (String) context.getResources().getText(R.string.ad_loadingpage_policy2_text);
		SpannableStringBuilder style = new SpannableStringBuilder(policyText);
		TextViewURLSpan myURLSpan = new TextViewURLSpan();
		// The link covers character 27 through the end, so the resource text must be at least 27
		// characters long or setSpan throws; the text before it stays plain.
		style.setSpan(myURLSpan, 27, policyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		mPolicyText2.setText(style);
		// Without LinkMovementMethod, taps would not reach the ClickableSpan's onClick.
		mPolicyText2.setMovementMethod(LinkMovementMethod.getInstance());
		mPolicyText2.setId(LOGOTEXTPOLICY1_ID);
		mPolicyText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPolcyTextSize);
		mPolicyText2.setTextColor(mPolicyTextColor);
		addView(mPolicyText2, policy2layoutParams);
		
		mLogoText = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The caption is the highest bottom-anchored child, and the logo image is stacked on top
		// of it.
		layoutParams.bottomMargin = mLogoTextBottom;
		mLogoText.setText(context.getResources().getText(R.string.ad_loadingpage_text));
		mLogoText.setId(LOGOTEXT_ID);
		mLogoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLogoTextSize);
		mLogoText.setTextColor(mLogoTextColor);
		// The font asset must exist, or createFromAsset throws.
		mLogoText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf"));
		addView(mLogoText, layoutParams);
		
		// A TextView used only to show its background drawable, sized as a mLogoWidth square.
		mLogoImage = new TextView(context);
		RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
				mLogoWidth, mLogoWidth);
		// Placement depends on the caption's id, so the caption must keep LOGOTEXT_ID.
		layoutParamsImage.addRule(RelativeLayout.ABOVE, LOGOTEXT_ID);
		layoutParamsImage.bottomMargin = mLogoBottom;
		layoutParamsImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLogoImage.setId(LOGOIMAGE_ID);
		mLogoImage.setBackgroundResource(R.drawable.ad_loadingpage_logo);
		addView(mLogoImage, layoutParamsImage);
	}
	
	public void setLockerLoadingCallback(LockerLoadingCallBack callBack) {
		mLockerLoadingCallBack = callBack;
	}
	
	/**
	 * Reached through post from the spinner's final state, so the callback runs after that last
	 * draw has returned.
	 */
	public void exit() {
		if(mLockerLoadingCallBack != null) {
			mLockerLoadingCallBack.destoryLoadingView();
		}
	}
	
	/**
	 * Called by the spinner when ENTER ends; ENTER is only entered from INIT, so this fires once
	 * per run.
	 */
	public void callLoading() {
		if(mLockerLoadingCallBack != null) {
			mLockerLoadingCallBack.ready();
		}
	}
	
	/**
	 * Only sets a flag. The spinner switches to the finish sequence at the end of its current 2000
	 * ms cycle, not at once.
	 */
	public void callLoadingDone() {
		if(mAnimationView != null) {
			mAnimationView.playDoneAnimation();
		}
	}
	
	public void setLoadingText(String text) {
		if(mAnimationView != null) {
			mAnimationView.setLoadingText(text);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any Back event other than ACTION_UP, including repeats, requests the finish sequence.
		// The event is still passed to super, so it is not consumed here.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			callLoadingDone();
		}
		return super.dispatchKeyEvent(event);
	}
	
	class AnimationView extends View {
		/**
		 * States advance through playAnimation in this order: INIT, ENTER, LOADING (repeating),
		 * LOADING_DONE, LOADING_DONE_ARC, LOADING_DONE_RARROW, LOADING_DONE_ZOOM, OVER.
		 */
		final static int ANIM_INIT = 1;
		final static int ANIM_ENTER = 2;
		final static int ANIM_LOADING = 3;
		final static int ANIM_LOADING_DONE = 4;
		final static int ANIM_LOADING_DONE_ARC = 5;
		final static int ANIM_LOADING_DONE_RARROW = 6;
		final static int ANIM_LOADING_DONE_ZOOM = 7;
		final static int ANIM_EXIT = 8;	
		final static int ANIM_OVER = 9;
		
		/**
		 * Phase lengths in milliseconds. Elapsed time divided by one of these gives that phase's
		 * fraction, and the phase ends when the fraction reaches 1.
		 */
		final static float DURATION_ENTER = 50; // ms
		final static float DURATION_LOADING = 2000; // ms
		final static float DURATION_DONE = 200; // ms
		final static float DURATION_ARC = 150;      // ms
		final static float DURATION_ZOOM = 100;      // ms
		
		private Interpolator mInterpolator = new LinearInterpolator();
		private Interpolator mAnticipateInterpolator = new AnticipateInterpolator();
		private Interpolator mDecelerateInterpolator = new DecelerateInterpolator();
		private Interpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		private long mStartTime;
		private boolean mRunable;
		/**
		 * Changed only through playAnimation, which also resets mStartTime so each new phase's
		 * fraction starts at 0.
		 */
		private int mAnimation = ANIM_INIT;
		private Paint mPaint = new Paint();
		/**
		 * Set by playDoneAnimation and checked only when a loading cycle completes.
		 */
		private boolean mDoneRequested = false;
		private PorterDuffXfermode mDstOutXfermode = null;
		private PorterDuffXfermode mSrcOutXfermode = null;
		
		private int mOutCircleRadias = 0;
		private int mInCircleRadias = 0;
		private int mCircleStrokeWidth = 0;
		
		/**
		 * True during the first loading cycle so the spinner fades in, false in later cycles, and
		 * set true again when leaving for LOADING_DONE.
		 */
		private boolean mIsFirstIn = true;
		private long mDoneStartTime;
		private RectF mArcRectF = null;
		private String mLoadingText = "";
		private Paint mLoadingPaint = new Paint();
		private float mLoadingTextLength;
		private SurfaceHolder mHolder;
		
		PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		private RectF mOval = new RectF();
		
		/**
		 * Decoded while the view is being constructed, before layout, so getWidth and getHeight
		 * are 0 inside loadBitmap. ANIM_OVER recycles and clears it, so every draw checks for null
		 * or recycled before using it.
		 */
		private Bitmap mUnlockerBitmap = loadBitmap(R.drawable.ad_preview_loading);
		/**
		 * Time of the INIT frame; LOADING compares against it to cap total spinning at
		 * DURATION_LOADING * 15 = 30000 ms.
		 */
		private long mFirstFrameTime;
		
		public AnimationView(Context context) {
			super(context);
			Global.init(context);
			// Outer ring radius; the spinner arc uses an inner radius one stroke width smaller.
			mOutCircleRadias = Global.dip2pxForXH(75);
			mCircleStrokeWidth = Global.dip2pxForXH(4);
			mInCircleRadias = mOutCircleRadias - mCircleStrokeWidth;
			
			mDstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
			mSrcOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
            mArcRectF = new RectF();
            
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeWidth(mCircleStrokeWidth);
            mPaint.setStrokeCap(Cap.ROUND);
            mLoadingPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf"));
            mLoadingPaint.setTextSize(context.getResources().getDimension(R.dimen.ad_launcherpage_loading_textsize));
            mLoadingPaint.setColor(context.getResources().getColor(R.color.ad_loadingpage_textcolor));
            mLoadingPaint.setAntiAlias(true);
            mLoadingText = (String) context.getResources().getText(R.string.ad_loading_text);
            // Measured once here and reused to center the text in drawLoading.
            mLoadingTextLength = mLoadingPaint.measureText(mLoadingText);
		}
		
		public void setLoadingText(String text) {
			// Null is ignored; new text is measured again so the centering stays correct.
			if(text != null) {
				mLoadingText = text;
				mLoadingTextLength = mLoadingPaint.measureText(mLoadingText);
			}
		}
		
		private void playAnimation(int animation) {
			mAnimation = animation;
			// All phase fractions are measured from this wall-clock time.
			mStartTime = System.currentTimeMillis();
		}
		
		private void playDoneAnimation(){
			mDoneRequested = true;
		}
		
		@Override
		public void draw(Canvas canvas) {
			// Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
			canvas.setDrawFilter(mDrawFilter);
			float fraction;
			int width = getWidth();
			int height = getHeight();
			switch (mAnimation) {
			// The first frame only paints the background, records mFirstFrameTime and moves to
			// ENTER.
			case ANIM_INIT:
				canvas.drawColor(mColor);
				mFirstFrameTime = System.currentTimeMillis();
				playAnimation(ANIM_ENTER);
				break;
			case ANIM_ENTER:
				canvas.drawColor(mColor);
				// Only the background is drawn in this phase; the fraction just decides when it
				// ends.
				fraction = (System.currentTimeMillis() - mStartTime) / DURATION_ENTER;
				if(fraction < 1) {
					fraction = mInterpolator.getInterpolation(fraction);
				} else {
					// Full alpha is restored before loading begins and ready is sent to the
					// callback.
					mPaint.setAlpha(255);
					LockerLoadingView.this.callLoading();
					playAnimation(ANIM_LOADING);
				}
				break;
			case ANIM_LOADING:
				canvas.drawColor(mColor);
				// A spin cycle lasts 2000 ms. At 1000 ms the fraction is 0.5, and in the first
				// cycle alpha is (int)(255 * 0.5) = 127.
				fraction = (System.currentTimeMillis() - mStartTime) / DURATION_LOADING;
				int alpha = 255;
				if(fraction < 1) {
					fraction = mInterpolator.getInterpolation(fraction);
					alpha = (int) (255 * fraction);
				} else {
					fraction = 1;
					alpha = 255;
	            	// At a cycle end the arc has shrunk to zero sweep, so switching states here
	            	// causes no visible jump.
	            	if(mDoneRequested) {
	            		mIsFirstIn = true;
		            	playAnimation(ANIM_LOADING_DONE);
	            	} else {
		            	mIsFirstIn = false;
	            		playAnimation(ANIM_LOADING);
	            	}
				}
				// After the first cycle the fade-in is skipped and the spinner stays opaque.
				if(!mIsFirstIn) {
					alpha = 255;
				}
				drawLoading(canvas, fraction, alpha);
				// The bitmap is drawn with mPaint, so it takes the alpha that drawLoading just set
				// and fades in along with the arc.
				if(mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()){
					final int bitLeft = (width - mUnlockerBitmap.getWidth()) / 2;
					final int bitTop = (height - mUnlockerBitmap.getHeight()) / 2;
					canvas.drawBitmap(mUnlockerBitmap, bitLeft, bitTop, mPaint);
				}
				// Starts the finish sequence 30000 ms after the first frame even without a done
				// request. It is checked every frame and resets mStartTime.
				if(System.currentTimeMillis() - mFirstFrameTime > DURATION_LOADING * 15) {
					playAnimation(ANIM_LOADING_DONE);
				}
				break;
			case ANIM_LOADING_DONE:
				canvas.drawColor(mColor);
				// Plays the first half of one more spin cycle (about 1000 ms) at full alpha, then
				// hands off to the arc fill.
				fraction = (System.currentTimeMillis() - mStartTime) / DURATION_LOADING;
				if(fraction < 0.5f) {
					fraction = mInterpolator.getInterpolation(fraction);
					drawLoading(canvas, fraction, 255);
				} else {
					drawLoading(canvas, fraction, 255);
					playAnimation(ANIM_LOADING_DONE_ARC);
				}
				if(mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()){
					final int bitLeft = (width - mUnlockerBitmap.getWidth()) / 2;
					final int bitTop = (height - mUnlockerBitmap.getHeight()) / 2;
					canvas.drawBitmap(mUnlockerBitmap, bitLeft, bitTop, mPaint);
				}
				break;
			case ANIM_LOADING_DONE_ARC:
				canvas.drawColor(mColor);
				fraction = (System.currentTimeMillis() - mStartTime) / DURATION_ARC;
				// Fills a pie starting at 90 degrees, the bottom of the circle, turning clockwise
				// over 150 ms. At 75 ms the sweep is 180 degrees.
				float sweepAngle = 360;
				if(fraction < 1) {
					fraction = mInterpolator.getInterpolation(fraction);
					sweepAngle = 360 * fraction;
				} else {
					fraction = 1;
					sweepAngle = 360;
					playAnimation(ANIM_LOADING_DONE_RARROW);
				}
				int rotateX = getWidth() / 2;
				int rotateY = getHeight() / 2;
				// setColor also resets alpha to 255, overriding the alpha left by drawLoading.
				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(mCircleStrokeWidth);
	            mPaint.setXfermode(null);
	            canvas.drawCircle(rotateX, rotateY, mOutCircleRadias, mPaint); 
	            mArcRectF.set(width / 2 - mOutCircleRadias, height / 2 - mOutCircleRadias, width / 2
	            		+ mOutCircleRadias, height / 2 + mOutCircleRadias);
	            mPaint.setStyle(Style.FILL);
	            mPaint.setColor(Color.WHITE);
				canvas.drawArc(mArcRectF, 90, sweepAngle, true, mPaint);
	            // Rotates the canvas by the current sweep so the bitmap turns by the same angle as
	            // the fill grows.
	            canvas.rotate(sweepAngle, rotateX, rotateY);
				if(mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()){
					final int bitLeft = (width - mUnlockerBitmap.getWidth()) / 2;
					final int bitTop = (height - mUnlockerBitmap.getHeight()) / 2;
					canvas.drawBitmap(mUnlockerBitmap, bitLeft, bitTop, mPaint);
				}
	            mPaint.setXfermode(null);
				
				break;
			case ANIM_LOADING_DONE_RARROW:
				canvas.drawColor(mColor);
				// Over 200 ms the disc, ring and bitmap shrink toward the center.
				fraction = (System.currentTimeMillis() - mStartTime) / DURATION_DONE;
				float scale;
				if(fraction < 1) {
					// AnticipateInterpolator goes below 0 early in the phase. At 0.5 it gives 0.25
					// * (1.5 - 2) = -0.125, so scale is 1.125 and the disc swells slightly before
					// shrinking to 0.
					fraction = mAnticipateInterpolator.getInterpolation(fraction);
					scale = (1 - fraction);
				} else {
					scale = 0;
					playAnimation(ANIM_LOADING_DONE_ZOOM);
				}
				rotateX = getWidth() / 2;
				rotateY = getHeight() / 2;
				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(mCircleStrokeWidth);
	            mPaint.setXfermode(null);
	            // save and restore limit the scale to this phase's shapes.
	            canvas.save();
	            canvas.scale(scale, scale, width / 2, height / 2);
	            canvas.drawCircle(rotateX, rotateY, mOutCircleRadias, mPaint); 
	            mArcRectF.set(width / 2 - mOutCircleRadias, height / 2 - mOutCircleRadias, width / 2
	            		+ mOutCircleRadias, height / 2 + mOutCircleRadias);
	            mPaint.setStyle(Style.FILL);
	            mPaint.setColor(Color.WHITE);
				canvas.drawArc(mArcRectF, 90, 360, true, mPaint);
				if(mUnlockerBitmap != null && !mUnlockerBitmap.isRecycled()){
					final int bitLeft = (width - mUnlockerBitmap.getWidth()) / 2;
					final int bitTop = (height - mUnlockerBitmap.getHeight()) / 2;
					canvas.drawBitmap(mUnlockerBitmap, bitLeft, bitTop, mPaint);
				}
	            canvas.restore();
				
				break;
			case ANIM_LOADING_DONE_ZOOM:
				canvas.drawColor(mColor);
				fraction = (System.currentTimeMillis() - mStartTime) / DURATION_ZOOM;
				// Over 100 ms a circle grows from the center to half the view height; at 50 ms its
				// radius is height / 4.
				int radius = height / 2;
				if(fraction < 1) {
					fraction = mInterpolator.getInterpolation(fraction);
					radius = (int) (radius * fraction);
				} else {
					playAnimation(ANIM_OVER);
				}
				mPaint.setColor(Color.WHITE);
	            // Under SRC_OUT the result is the source times one minus the destination's alpha.
	            // Over the opaque background drawn just before, the circle's pixels come out
	            // cleared rather than white.
	            mPaint.setXfermode(mSrcOutXfermode);
	            canvas.drawCircle(width / 2, height / 2, radius, mPaint);
	            mPaint.setXfermode(null);
				break;
			case ANIM_OVER:
				canvas.drawColor(mColor);
				mRunable = false;
				// The bitmap is recycled here, and later draws skip it through their null checks.
				if(mUnlockerBitmap != null) {
					mUnlockerBitmap.recycle();
					mUnlockerBitmap = null;
				}
				// Posting defers exit until after this draw returns, instead of running the
				// callback inside it.
				post(new Runnable() {
				
					@Override
					public void run() {
						LockerLoadingView.this.exit();
					}
				});
				
				// Returning skips invalidate, which ends the frame loop.
				return;
			default:
				break;
			}
			// Requests the next frame; every state except ANIM_OVER reaches this line.
			invalidate();
		}
		
		// Draws the spinning arc on the inner circle and the loading text below it.
		private void drawLoading(Canvas canvas, float fraction, int alpha) {
			// Squaring the fraction holds the start angle back early in the cycle, so the arc
			// opens up before its tail catches up.
			float front = fraction * fraction;
			// Start and end angles of the spinning arc over two turns. At fraction 0.5, front is
			// 0.25, startAngle is about 190 and endAngle is 480, a sweep of about 290 degrees. At
			// fraction 1 both reach 720, so the sweep shrinks to zero at the end of each cycle.
			final float startAngle = 360 * 2 * (mAccelerateDecelerateInterpolator.getInterpolation(front) * 2 / 3 + fraction / 3);
			final float endAngle = 360 * 2 * (mDecelerateInterpolator.getInterpolation(fraction) * 2 / 3 + fraction / 3);
			final int rotateX = getWidth() / 2;
			final int rotateY = getHeight() / 2;
            mPaint.setAlpha(alpha);
			// The arc sits on the inner radius, centered in the view, with the stroke width set in
			// the constructor.
			mOval.set(rotateX - mInCircleRadias, rotateY - mInCircleRadias, rotateX + mInCircleRadias, rotateY + mInCircleRadias);
			canvas.drawArc(mOval, startAngle, endAngle - startAngle, false, mPaint);
            // The text is centered using the cached width. Its baseline sits 72 * density / 3 px
            // below the inner circle, which is 72 px at density 3.0.
            canvas.drawText(mLoadingText, rotateX - mLoadingTextLength / 2, rotateY + mInCircleRadias + 72 * mDensity / 3, mLoadingPaint);
		}
		
		/**
		 * Decodes in two passes. The first, with inJustDecodeBounds, only reads the image size
		 * into opts; Global.calculateInSampleSize's result then becomes inSampleSize for the
		 * second pass, which decodes the real bitmap.
		 */
		private Bitmap loadBitmap(int resourceId) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resourceId, opts);
            opts.inSampleSize = Global.calculateInSampleSize(opts, getWidth(), getHeight());
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(getResources(), resourceId, opts);
		}

	}
	
	/**
	 * Link span for the second policy line, which draws the link and handles taps.
	 */
	private class TextViewURLSpan extends ClickableSpan {
		 
        @Override
        public void updateDrawState(TextPaint ds) {
        	// Draws the link in the policy blue, underlined, whatever the text view's own color
        	// is.
        	ds.setColor(getResources().getColor(R.color.loadingpage_policy_blue));
            ds.setUnderlineText(true);
        }
 
		@Override
		public void onClick(View widget) {
			// Opens the policy_url_id string resource through AppUtil.gotoBrowser, using this
			// layout's context.
			AppUtil.gotoBrowser(getContext(),getContext().getResources().getString(R.string.policy_url_id));
		}
	}
	
}
