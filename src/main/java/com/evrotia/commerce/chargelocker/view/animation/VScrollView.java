package com.evrotia.commerce.chargelocker.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical scroll view of the ad area. On release it settles fully up when dragged past half its
 * range, else back down, and then reports the end.
 */
public class VScrollView extends ScrollView {

    private boolean mCanScrollVertical = true;

    private boolean mIsScrolling = false;

    private com.evrotia.commerce.chargelocker.view.animation.OnScrollChangeListener mListener;

    public VScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScrollVertical(boolean canScroll) {
        mCanScrollVertical = canScroll;
    }

    public void setOnScrollChangeListener(com.evrotia.commerce.chargelocker.view.animation.OnScrollChangeListener listener) {
        mListener = listener;
    }

    /**
     * 0 at the bottom of the range, 1 fully scrolled up; 0 when there is nothing to scroll.
     */
    public float getScrollPercent() {
        int range = getScrollRange();
        return range <= 0 ? 0 : Math.min(1f, (float) getScrollY() / range);
    }

    private int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScrollVertical && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScrollVertical) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !mIsScrolling) {
            mIsScrolling = true;
            if (mListener != null) {
                mListener.onScrollStart();
            }
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(ev);
        }
        // A cancel ends the drag without a fling, so the settle below is where the view stops.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mIsScrolling) {
            mIsScrolling = false;
            scrollTo(0, getScrollPercent() >= 0.5f ? getScrollRange() : 0);
            if (mListener != null) {
                mListener.onScrollEnd();
            }
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrolling(l, t, oldl, oldt);
        }
    }
}
