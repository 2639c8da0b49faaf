package com.evrotia.commerce.chargelocker.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the charging stage; it shrinks about its centre as the ad area scrolls up over it.
 */
public class AnimationView1Container extends RelativeLayout {

    private float mScaleValue = 1;

    public AnimationView1Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleValue(float scale) {
        mScaleValue = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getScaleValue() {
        return mScaleValue;
    }
}
