/*
 * Callbacks a pager sends to its listener: one when a page is chosen, and one for each scroll
 * step.
 */
package com.sytadex.go.launcherex.theme.classic;

public interface OnPagerChangedListener {
    /** The page the pager moves to. */
    void onPagerSelected(int index);

    /** The pager's scroll position while it moves towards a page. */
    void onPagerScrolled(int index, int targetX);
}
