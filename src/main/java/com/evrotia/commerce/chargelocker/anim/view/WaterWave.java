/*
 * Draws a filled sine wave whose surface tracks the battery level. The level is recomputed each
 * frame from the view's screen position and sZeroLine. While waving, onDraw shifts the phase and
 * asks for the next frame. Battery changes arrive through BatteryBroadCast only while the view is
 * attached, and detaching also stops the frame loop.
 */
package com.evrotia.commerce.chargelocker.anim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.commerce.chargelocker.util.DrawUtils;
import com.evrotia.commerce.chargelocker.util.broadcast.BatteryBroadCast;

/**
 * The charging wave behind the lock screen. Its surface stands at the battery level between the
 * bottom of the view (0%) and the zero line (100%), and it moves while started.
 */
public class WaterWave extends View implements BatteryBroadCast.IBatteryChange {

    /**
     * Screen y of the top of the ad area; 0 until it is known, then the top of this view is used.
     */
    private static int sZeroLine = 0;

    /**
     * Used at a level of 20 or below; COLOR_NORMAL is used above that.
     */
    private static final int COLOR_LOW = 0x99ED5565;

    private static final int COLOR_NORMAL = 0x993D9ABE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mPath = new Path();

    /**
     * Reused buffer for the view's screen position, so onDraw allocates nothing for it.
     */
    private final int[] mLocation = new int[2];

    private int mLevel;

    private float mPhase = 0;

    private boolean mIsWaving = false;

    public WaterWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mLevel = BatteryBroadCast.getInstance(context).getCurrentBatteryLevel();
    }

    public static void setZeroLine(int screenY) {
        sZeroLine = screenY;
    }

    public void startWave() {
        mIsWaving = true;
        // Starts the frame loop, which onDraw keeps going while mIsWaving holds.
        invalidate();
    }

    public void stopWave() {
        // Only clears the flag. A frame already queued draws once more and then the loop stops.
        mIsWaving = false;
    }

    @Override
    public void onBatteryChange(int level) {
        mLevel = level;
        // Uses postInvalidate because the change may come off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BatteryBroadCast.getInstance(getContext()).registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BatteryBroadCast.getInstance(getContext()).unregisterListener(this);
        mIsWaving = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        getLocationOnScreen(mLocation);
        // Pixels from the view's top down to the zero line, clamped to 0..height. While sZeroLine
        // is still 0 this is 0, so the top of the view stands for full.
        int full = Math.max(0, Math.min(height, sZeroLine - mLocation[1]));
        // Level is clamped to 0..100. For example, with height 1000, full 200 and level 50:
        // surface = 1000 - 800 * 0.5 = 600 px from the top.
        float surface = height - (height - full) * Math.max(0, Math.min(100, mLevel)) / 100f;
        float amplitude = DrawUtils.dip2px(6);

        mPath.reset();
        mPath.moveTo(0, height);
        // Samples every 4 px and fits one sine period across the width. Math.max avoids dividing
        // by zero when the width is 0.
        for (int x = 0; x <= width; x += 4) {
            mPath.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(1, width) + mPhase));
        }
        mPath.lineTo(width, height);
        mPath.close();
        mPaint.setColor(mLevel <= 20 ? COLOR_LOW : COLOR_NORMAL);
        canvas.drawPath(mPath, mPaint);

        if (mIsWaving) {
            // Each frame moves the wave 0.12 radians, so a full cycle takes about 52 frames.
            mPhase += 0.12f;
            postInvalidateOnAnimation();
        }
    }
}
