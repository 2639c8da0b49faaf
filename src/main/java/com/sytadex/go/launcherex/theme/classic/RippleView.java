/*
 * Draws the ripple as a frame-by-frame animation driven from onDraw. A touch down stores the point
 * and resets the step counter. Each draw with the counter below RIPPLE_STEPS draws a larger circle
 * over the button and asks for the next frame.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The action button of the full-screen ad: a button that spreads a light circle from where it
 * is touched.
 */
public class RippleView extends Button {
	private static final int RIPPLE_STEPS = 10;

	private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRippleX;
	private float mRippleY;
	/**
	 * Starts at RIPPLE_STEPS, so nothing is drawn before the first touch.
	 */
	private int mRippleStep = RIPPLE_STEPS;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRipplePaint.setColor(0x40FFFFFF);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mRippleX = event.getX();
			mRippleY = event.getY();
			mRippleStep = 0;
			invalidate();
		}
		// The event still goes to Button, so clicks and pressed states work as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRippleStep < RIPPLE_STEPS) {
			mRippleStep++;
			// The radius grows by a tenth of the larger side each frame. On a 300 by 100 button,
			// step 1 gives 30 and step 10 gives 300, after which drawing stops.
			float radius = Math.max(getWidth(), getHeight()) * mRippleStep / (float) RIPPLE_STEPS;
			canvas.drawCircle(mRippleX, mRippleY, radius, mRipplePaint);
			postInvalidateOnAnimation();
		}
	}
}
