/*
 * Keeps one manager per activity, and getInstance drops the old manager, with its view, when asked
 * for a different activity. showLoading adds the view. setLoadingText and exitLoading may come
 * before the view's circle is up, so their values are stored and replayed in ready(). The view's
 * destoryLoadingView callback detaches it once the done animation ends.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shows a LockerLoadingView over the whole activity (on the decor view, so a later
 * setContentView keeps it on top) and takes it away once its exit animation is over.
 */
public class PreviewLoadingManager implements LockerLoadingCallBack {
    private static PreviewLoadingManager sInstance;

    private final Activity mActivity;
    private LockerLoadingView mLoadingView;
    private String mLoadingText;
    private boolean mExitRequested;

    private PreviewLoadingManager(Activity activity) {
        mActivity = activity;
    }

    public static synchronized PreviewLoadingManager getInstance(Activity activity) {
        // Compared by identity: a new activity instance, even of the same class, gets a new
        // manager.
        if (sInstance == null || sInstance.mActivity != activity) {
            // destory() is also static synchronized, so calling it here just re-enters the class
            // lock already held.
            destory();
            sInstance = new PreviewLoadingManager(activity);
        }
        return sInstance;
    }

    public void showLoading() {
        // Only one view at a time; a call while one is showing is ignored.
        if (mLoadingView != null) {
            return;
        }
        // Cleared so that an exit asked for an earlier view does not end this one at once.
        mExitRequested = false;
        mLoadingView = new LockerLoadingView(mActivity);
        mLoadingView.setLockerLoadingCallback(this);
        // Touches stop here, so nothing under the loading screen reacts.
        mLoadingView.setClickable(true);
        // Focusable, so the back key reaches it once it shows (see ready()).
        mLoadingView.setFocusable(true);
        mLoadingView.setFocusableInTouchMode(true);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mLoadingView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setLoadingText(String text) {
        mLoadingText = text;
        if (mLoadingView != null) {
            mLoadingView.setLoadingText(text);
        }
    }

    /** Starts the done animation; the view goes once it is over. */
    public void exitLoading() {
        mExitRequested = true;
        if (mLoadingView != null) {
            // Also called from ready(), so the exit runs whether or not the view was ready when
            // asked; with no view, only the flag is set.
            mLoadingView.callLoadingDone();
        }
    }

    @Override
    public void ready() {
        // The circle shows now: bring it up to date with what was asked before.
        mLoadingView.setLoadingText(mLoadingText);
        mLoadingView.requestFocus();
        if (mExitRequested) {
            mLoadingView.callLoadingDone();
        }
    }

    @Override
    public void destoryLoadingView() {
        if (mLoadingView != null) {
            ViewGroup parent = (ViewGroup) mLoadingView.getParent();
            // The parent may be null if the view was already removed, and the check keeps
            // removeView from running in that case.
            if (parent != null) {
                parent.removeView(mLoadingView);
            }
            mLoadingView.setLockerLoadingCallback(null);
            mLoadingView = null;
        }
    }

    public static synchronized void destory() {
        if (sInstance != null) {
            // The view is removed before the instance is dropped, so none stays on the old
            // activity's decor view.
            sInstance.destoryLoadingView();
            sInstance = null;
        }
    }
}
