package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.chargelocker.R;
import com.evrotia.commerce.chargelocker.util.DrawUtils;

/**
 * The three charging stages: speed below 80%, continuous up to 99%, trickle when full. The stage
 * of the level is selected and blinks.
 */
public class SpeedTabView extends LinearLayout {

    private static final int[] STAGE_TEXTS = {R.string.cl_charge_stage_speed,
            R.string.cl_charge_stage_continuous, R.string.cl_charge_stage_trickle};

    private final TextView[] mTabs = new TextView[STAGE_TEXTS.length];

    public SpeedTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = DrawUtils.dip2px(8);
        for (int i = 0; i < STAGE_TEXTS.length; i++) {
            mTabs[i] = new TextView(context);
            mTabs[i].setText(STAGE_TEXTS[i]);
            mTabs[i].setTextSize(16);
            mTabs[i].setPadding(padding, padding, padding, padding);
            mTabs[i].setTextColor(getResources().getColor(R.color.cl_text_dim));
            addView(mTabs[i]);
        }
    }

    public void setChangeTab(int level) {
        int stage = level < 80 ? 0 : (level < 100 ? 1 : 2);
        if (mTabs[stage].isSelected() && mTabs[stage].getAnimation() != null) {
            return;
        }
        stopAnimation();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == stage);
            mTabs[i].setTextColor(getResources().getColor(i == stage ? R.color.cl_stage_current : R.color.cl_text_dim));
        }
        AlphaAnimation blink = new AlphaAnimation(1f, 0.5f);
        blink.setDuration(800);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        mTabs[stage].startAnimation(blink);
    }

    public void stopAnimation() {
        for (TextView tab : mTabs) {
            tab.clearAnimation();
        }
    }
}
