package com.evrotia.commerce.chargelocker.view.animation;

/**
 * Told when a drag of VScrollView or AnimationView2Container starts, moves and ends.
 */
public interface OnScrollChangeListener {
    void onScrollStart();

    void onScrolling(int l, int t, int oldl, int oldt);

    void onScrollEnd();
}
