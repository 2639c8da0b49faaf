package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.view.View;

/**
 * Banner with the slide icon in the bottom row, without the body text.
 */
public class AdBannerSlideNoDetailBottomView extends AdBannerWithSlideIconInBottomView {

    public AdBannerSlideNoDetailBottomView(Context context) {
        super(context);
        mBody.setVisibility(View.GONE);
    }
}
