/*
 * Stand-in for the Facebook Audience Network SDK's AdChoicesView: the ad's AdChoices icon (loaded from
 * its URL when the ad has one) beside an "AdChoices" label; an expandable view shows the label only
 * after a tap on it.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        this(context, nativeAd, false);
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        int iconSize = (int) (16 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(), icon);
        addView(icon, new LayoutParams(iconSize, iconSize));
        final TextView label = new TextView(context);
        label.setText("AdChoices");
        label.setTextSize(10);
        label.setVisibility(expandable ? GONE : VISIBLE);
        addView(label);
        if (expandable) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    label.setVisibility(label.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
        }
    }
}
