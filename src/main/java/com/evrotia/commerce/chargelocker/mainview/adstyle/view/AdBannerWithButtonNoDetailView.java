package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.view.View;

/**
 * Banner with the install button, without the body text.
 */
public class AdBannerWithButtonNoDetailView extends AdBannerWithButtonView {

    public AdBannerWithButtonNoDetailView(Context context) {
        super(context);
        mBody.setVisibility(View.GONE);
    }
}
