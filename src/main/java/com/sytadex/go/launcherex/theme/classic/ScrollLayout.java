/*
 * Places its children in a row of page slots, each as wide as the layout, and shows one page by
 * scrolling the layout's own content horizontally. Touches move the content directly while the
 * finger drags. On release, a fast fling or the nearest page picks the target, and snapToScreen
 * animates there through a Scroller that computeScroll steps frame by frame. mCurScreen holds the
 * page being shown or headed for. The listener hears each page change and every scroll frame.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A ViewGroup that shows its children side by side, one page the width of the layout, and pages
 * between them on a swipe or on snapToScreen.
 */
public class ScrollLayout extends android.view.ViewGroup {
    /**
     * In pixels per second, because onTouchEvent asks the tracker for velocity per 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Changes only in snapToScreen. onLayout reads it to restore the scroll position when the size
     * changes.
     */
    private int mCurScreen;
    private float mLastMotionX;
    private boolean mDragging;
    private final int mTouchSlop;
    private OnPagerChangedListener mListener;

    public ScrollLayout(Context context, int defaultScreen) {
        super(context);
        mScroller = new Scroller(context);
        mCurScreen = defaultScreen;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageChangedListener(OnPagerChangedListener listener) {
        mListener = listener;
    }

    /**
     * Every later snap animates through the new Scroller.
     */
    public void setScroller(Scroller scroller) {
        mScroller = scroller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each page gets the layout's own measure specs, so a page can be as large as the
            // whole layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page is centred in its own slot of the layout's width.
            int left = i * width + (width - child.getMeasuredWidth()) / 2;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // After a size change, the content jumps to the current page's new offset. This is skipped
        // while an animation is running, so it does not cut the animation short.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    public void snapToScreen(int whichScreen) {
        // Clamps the index to the pages that exist. With no children, min gives -1 and max lifts
        // it to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The animation lasts 2 ms per pixel of travel: a delta of 460 takes 920 ms, and a delta
        // of 0 ends at once.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        boolean changed = whichScreen != mCurScreen;
        mCurScreen = whichScreen;
        invalidate();
        // The listener hears only a real change of page. Snapping back to the same page still
        // animates but stays silent.
        if (changed && mListener != null) {
            mListener.onPagerSelected(whichScreen);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest page. With a width of 1080 and scrollX 1700, (1700 + 540) / 1080 =
        // 2. A width of 0 keeps the current page and avoids dividing by zero.
        snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true only while the animation runs. Each frame moves the content,
        // reports it and asks for another draw until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            if (mListener != null) {
                mListener.onPagerScrolled(mCurScreen, mScroller.getCurrX());
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taken over from the pages (which are clickable) once the finger moves sideways.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch that lands while an animation is running is taken straight away, so the
                // user can catch a moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts. The slop lets taps and small jitters reach the
                // clickable pages.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                // Up and cancel reset the flag, so the next gesture starts un-intercepted.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // The tracker is obtained lazily on the first event and recycled on up or cancel, so
            // one tracker exists per gesture.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // Stopping the animation leaves the content where it is, and the finger
                    // continues from there.
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger: moving left by 30 pixels scrolls 30 further
                // toward the next page. There is no clamp while dragging; the snap on release
                // brings the content back to a valid page.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, which goes back one page.
                // Flings past the first or last page fall through to the nearest-page snap.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        // Always true, so the layout keeps getting the rest of the gesture once it has one.
        return true;
    }
}
