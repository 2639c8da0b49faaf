/*
 * PreviewLoadingManager implements this, syncing the view on ready() and detaching it on
 * destoryLoadingView().
 */
package com.sytadex.go.launcherex.theme.classic;

/**
 * LockerLoadingView reports to its owner through this: ready() once its loading circle shows,
 * destoryLoadingView() once its exit animation is over.
 */
public interface LockerLoadingCallBack {
    void ready();

    void destoryLoadingView();
}
