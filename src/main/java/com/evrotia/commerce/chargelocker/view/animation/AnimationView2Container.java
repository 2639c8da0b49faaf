package com.evrotia.commerce.chargelocker.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds the ad. A sideways drag moves it: released a third of the width to the left it is removed
 * (when removing is available), to the right it opens the ad; otherwise it goes back.
 */
public class AnimationView2Container extends LinearLayout {

    public interface IRemoveListener {
        void onPreDragRemove();

        void onDragRemove();

        void onPreDragOpen();

        void onDragOpen();
    }

    private boolean mIsRemoveAvailable = true;

    private IRemoveListener mRemoveListener;

    private com.evrotia.commerce.chargelocker.view.animation.OnScrollChangeListener mScrollListener;

    private final int mTouchSlop;

    private float mDownX;

    private float mDownY;

    private boolean mIsDragging = false;

    public AnimationView2Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsRemoveAvailable(boolean isAvailable) {
        mIsRemoveAvailable = isAvailable;
    }

    public void setRemoveListener(IRemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setOnScrollChangeListener(com.evrotia.commerce.chargelocker.view.animation.OnScrollChangeListener listener) {
        mScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev) && mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    private boolean handleTouch(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    startDrag(dx);
                }
                if (mIsDragging) {
                    int oldX = getScrollX();
                    // Content follows the finger; leftwards only when it may be removed.
                    scrollTo((int) -(dx < 0 && !mIsRemoveAvailable ? 0 : dx), 0);
                    if (mScrollListener != null) {
                        mScrollListener.onScrolling(getScrollX(), 0, oldX, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP ? dx : 0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(float dx) {
        mIsDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mScrollListener != null) {
            mScrollListener.onScrollStart();
        }
        if (mRemoveListener != null) {
            if (dx < 0) {
                mRemoveListener.onPreDragRemove();
            } else {
                mRemoveListener.onPreDragOpen();
            }
        }
    }

    private void endDrag(float dx) {
        float threshold = getWidth() / 3f;
        if (dx <= -threshold && mIsRemoveAvailable) {
            scrollTo(getWidth(), 0);
            if (mRemoveListener != null) {
                mRemoveListener.onDragRemove();
            }
        } else {
            scrollTo(0, 0);
            if (dx >= threshold && mRemoveListener != null) {
                mRemoveListener.onDragOpen();
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollEnd();
        }
    }
}
