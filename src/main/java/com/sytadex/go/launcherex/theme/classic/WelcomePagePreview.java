/*
 * Copies the drawables of the given preview images into a horizontal row of equal-width images,
 * centred, with a small margin around each.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** The welcome page's row of the theme's first three previews. */
public class WelcomePagePreview extends LinearLayout {

    public WelcomePagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows the images of the three given preview views. */
    public void setImageViews(ImageView... previews) {
        // Clearing first lets repeated calls replace the row instead of adding to it. The method
        // takes any number of previews, not just three.
        removeAllViews();
        int margin = FileUtil.dip2px(4, getContext());
        for (ImageView preview : previews) {
            ImageView image = new ImageView(getContext());
            // A drawable of its own: one drawable serves only one view.
            image.setImageDrawable(preview.getDrawable().getConstantState().newDrawable());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            // Width 0 with weight 1 gives every image an equal share. With 4 dp on each side,
            // neighbours sit 8 dp apart and the ends are inset by 4 dp.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, 0, margin, 0);
            addView(image, params);
        }
    }
}
