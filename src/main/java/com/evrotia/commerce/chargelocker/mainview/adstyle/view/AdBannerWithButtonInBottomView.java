package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;

import com.evrotia.commerce.chargelocker.R;

/**
 * Banner on top, the icon, texts and install button in the row below it.
 */
public class AdBannerWithButtonInBottomView extends AdBannerWithButtonView {

    public AdBannerWithButtonInBottomView(Context context) {
        super(context, R.layout.cl_adbanner_with_button_inbottom_view);
    }
}
