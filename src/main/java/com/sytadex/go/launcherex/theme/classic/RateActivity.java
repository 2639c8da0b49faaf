/*
 * Has no layout of its own. onCreate hands this package's store details page to
 * AppUtil.gotoDownload and finishes at once, so the user sees only the store screen.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.os.Bundle;

import com.evrotia.business.advert.util.AppUtil;

/** Opened from the "theme applied" notification: takes the user to this theme's store page to rate it. */
public class RateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.gotoDownload("market://details?id=" + getPackageName(), this);
        finish();
    }
}
