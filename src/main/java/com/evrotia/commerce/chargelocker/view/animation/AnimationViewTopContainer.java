/*
 * Coordinates a screen area made of a vertical scroll view, two animation containers, a gradient
 * overlay view and a background view, keeping their visibility, scale and size in step. Scroll
 * callbacks from the scroll view shrink the first container and switch the overlay and background.
 * Drag callbacks from the second container restore the first container, remove the scroll view, or
 * pass an open event to the registered listener. On a layout change, the overlay's screen y is
 * captured once and handed to WaterWave as its zero line. Child views are looked up in
 * onFinishInflate, so every public setter here must be called after inflation.
 */
package com.evrotia.commerce.chargelocker.view.animation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.evrotia.commerce.chargelocker.R;
import com.evrotia.commerce.chargelocker.anim.view.WaterWave;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.util.DrawUtils;
import com.evrotia.commerce.chargelocker.util.broadcast.BatteryBroadCast;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

public class AnimationViewTopContainer extends RelativeLayout {

    private VScrollView mScrollView;
    private AnimationView1Container mV1Container;
    private AnimationView2Container mV2Container;
    private View mIndistinct;
    private RelativeLayout mBackgroudView;
    /**
     * Screen y of the overlay's top edge, set once in setAdBottom; despite the name it is not the
     * view's bottom.
     */
    private int mBottom;
    /**
     * Share of the usable screen height (real height minus nav bar) that lies below mBottom, as a
     * percentage from 0 to 100.
     */
    private float mViewPercent;
    /**
     * Both gradients are kept as single instances and reused on every battery color change instead
     * of being rebuilt.
     */
    private GradientDrawable mGradientDrawableBlue = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{
                    0x443D9ABE,
                    0xFF3D9ABE
            }
    );
    private GradientDrawable mGradientDrawableYellow = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{
                    0x33ED5565,
                    0xFFED5565
            }
    );
    /**
     * Reused buffer for getLocationOnScreen, so a layout pass does not allocate.
     */
    private int[] mLocation = new int[2];
    /**
     * Latches after the first capture so later layouts never move the zero line.
     */
    private boolean mHasSetZeroLine = false;
    private View mPlaceHolderView;

    public AnimationViewTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Half state shows the placeholder and overlay and enables vertical scrolling. Otherwise the
     * placeholder is GONE, freeing its space, while the overlay is only INVISIBLE and keeps its
     * space. The scroll view is then resized.
     */
    public void setIsHalfState(boolean isHalfState, int height, int topMargin) {
        mPlaceHolderView.setVisibility(isHalfState ? View.VISIBLE : View.GONE);
        mIndistinct.setVisibility(isHalfState ? View.VISIBLE : View.INVISIBLE);
        mScrollView.setCanScrollVertical(isHalfState);
        // The cast holds because the scroll view's parent is this RelativeLayout, and
        // setLayoutParams is needed so the new size triggers a relayout.
        RelativeLayout.LayoutParams params = (LayoutParams) mScrollView.getLayoutParams();
        params.height = height;
        params.topMargin = topMargin;
        mScrollView.setLayoutParams(params);
    }

    /**
     * Writing the params back through setLayoutParams is what makes the new height take effect.
     */
    public void setBackgroudViewHeight(int height) {
        RelativeLayout.LayoutParams backgroundLay = (LayoutParams) mBackgroudView.getLayoutParams();
        backgroundLay.height = height;
        mBackgroudView.setLayoutParams(backgroundLay);
    }

    public void setBackgroudViewVisible(boolean visible) {
        if (visible) {
            mBackgroudView.setVisibility(VISIBLE);
        } else {
            mBackgroudView.setVisibility(INVISIBLE);
        }
    }

    public void setVscrollViewCanScrollVertical(boolean isCanScroll) {
        mScrollView.setCanScrollVertical(isCanScroll);
        // Only enabling scroll refreshes and shows the overlay; disabling leaves its color and
        // visibility as they were.
        if (isCanScroll) {
            //渐变色
            int currentBatteryLevel = BatteryBroadCast.getInstance(getContext()).getCurrentBatteryLevel();
            GradientDrawable gradientDrawable = setViewColor(currentBatteryLevel);

            // setViewColor has already applied this same drawable, so this line only repeats it.
            mIndistinct.setBackgroundDrawable(gradientDrawable);
            mIndistinct.setVisibility(VISIBLE);
            LogUtils.d("hzw", "mIndistinct.getBottom() : " + mBottom + "   mViewPercent : " + mViewPercent + "   DrawUtils.getRealHeight() : " + DrawUtils.getRealHeight() + "   DrawUtils.getNavBarHeight() : " + DrawUtils.getNavBarHeight());
        }
    }

    private void setAdBottom() {
        mIndistinct.getLocationOnScreen(mLocation);
        // A y of 0 is treated as not yet placed on screen, so the capture waits for a later
        // changed layout.
        if (mLocation[1] == 0) {
            return;
        }
        if (!mHasSetZeroLine) {
            mBottom = mLocation[1];
            // Example: real height 1920, nav bar 120, y 1020 gives 100 - 100*900/1800 = 50.
            mViewPercent = 100 - (float) ((100.0 * (mBottom - DrawUtils.getNavBarHeight())) / (DrawUtils.getRealHeight() - DrawUtils.getNavBarHeight()));
            LogUtils.d("hzw", "setAdBottom -----mIndistinct.getBottom() : " + mBottom + "   mViewPercent : " + mViewPercent + "   DrawUtils.getRealHeight() : " + DrawUtils.getRealHeight() + "   DrawUtils.getNavBarHeight() : " + DrawUtils.getNavBarHeight());
            mHasSetZeroLine = true;
            // WaterWave receives the same raw screen y, not the percentage.
            WaterWave.setZeroLine(mBottom);
        }
    }

    /**
     * * 改变遮罩层背景色
     * *颜色渐变分界点为20%
     *
     * @param batteryLevel 电池电量数值（宽泛）
     * @return 设置到遮罩层的渐变色
     */
    public GradientDrawable setViewColor(int batteryLevel) {
        GradientDrawable gradientDrawable = mGradientDrawableBlue;
        // The split is strict: a level of 21 picks blue, while 20 or lower picks the yellow
        // drawable.
        if (batteryLevel > 20) {
            LogUtils.d("hzw", "changebattery mGradientDrawableBlue ");
            mIndistinct.setBackgroundDrawable(mGradientDrawableBlue);
        } else {
            gradientDrawable = mGradientDrawableYellow;
            mIndistinct.setBackgroundDrawable(mGradientDrawableYellow);
        }
        // Redraws this container after the overlay background changes.
        invalidate();
        return gradientDrawable;
    }

    public void setIsRemoveAvailable(boolean isAvailable) {
        mV2Container.setIsRemoveAvailable(isAvailable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Unchanged layouts skip the capture, and setAdBottom itself also stops after the first
        // success.
        if (changed) {
            setAdBottom();
        }
    }

    public interface IDragListener {
        void onDragOpen();
    }

    private IDragListener mDragListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPlaceHolderView = findViewById(R.id.placeholder);
        mScrollView = findViewById(R.id.vertical_srollview);
        mIndistinct = findViewById(R.id.filter_view);
        mBackgroudView = findViewById(R.id.ad_backgroud_open_delete_relative);
        mV1Container = findViewById(R.id.animation_view1_container);
        mV2Container = findViewById(R.id.animation_view2_container);
        mScrollView.setOnScrollChangeListener(new com.evrotia.commerce.chargelocker.view.animation.OnScrollChangeListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrolling(int l, int t, int oldl, int oldt) {
                // The first container shrinks as the scroll advances: a percent of 0.25 gives
                // scale 0.75, and a full scroll gives 0.
                mV1Container.setScaleValue(1 - mScrollView.getScrollPercent());
                LogUtils.d("hqq", "onScrolling mScrollView.getScrollPercent() : " + mScrollView.getScrollPercent());

                // A full scroll hides the overlay. Any partial scroll shows it and hides the
                // background until onScrollEnd brings the background back.
                if (mScrollView.getScrollPercent() >= 1) {
                    mIndistinct.setVisibility(INVISIBLE);
                } else {
                    mIndistinct.setVisibility(VISIBLE);
                    //背景色
                    mBackgroudView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onScrollEnd() {
                LogUtils.i("matt", "AnimationViewTopContainer::onScrollEnd-->mV1Container.getScaleValue() = " + mV1Container.getScaleValue());

                // The background always returns at scroll end, with its height picked by whether
                // the view ended fully scrolled or bounced back to half.
                mBackgroudView.setVisibility(VISIBLE);
                // 如果滚动到最上方
                if (mScrollView.getScrollPercent() >= 1) {
                    //背景色
                    setBackgroudViewHeight((int) getContext().getResources().getDimension(R.dimen.cl_ad_backgroud_height));
                } else { // 回弹后，展示一半
                    setBackgroudViewHeight((int) getContext().getResources().getDimension(R.dimen.cl_ad_total_height_half));
                }
            }
        });

        mV2Container.setIsRemoveAvailable(true);
        mV2Container.setRemoveListener(new AnimationView2Container.IRemoveListener() {
            @Override
            public void onPreDragRemove() {
                // A fully shrunk first container (scale 0) is restored with an animation before
                // the drag continues.
                if (mV1Container.getScaleValue() == 0) {
                    v1ContainerResumeAnimation();
                }
            }

            @Override
            public void onDragRemove() {
                // After removal, the scroll view stays referenced by mScrollView, so later setters
                // act on a detached view.
                removeView(mScrollView);

                mIndistinct.setVisibility(INVISIBLE);

                mBackgroudView.setVisibility(INVISIBLE);

                // 广告删除,统计
                ChargeLockerStatistic.uploadAdDelete(getContext(), String.valueOf(ConfigManager.getInstance(getContext()).getCurrentcfgID()));
            }

            @Override
            public void onPreDragOpen() {
                if (mV1Container.getScaleValue() == 0) {
                    v1ContainerResumeAnimation();
                }

                mIndistinct.setVisibility(INVISIBLE);
            }

            @Override
            public void onDragOpen() {
                LogUtils.i("matt", "AnimationViewTopContainer::onDragOpen-->");
                // The listener is optional; with none set, only the background is hidden.
                if (mDragListener != null) mDragListener.onDragOpen();

                //设置背景不可见
                mBackgroudView.setVisibility(INVISIBLE);
            }
        });

        mV2Container.setOnScrollChangeListener(new com.evrotia.commerce.chargelocker.view.animation.OnScrollChangeListener() {
            @Override
            public void onScrollStart() {
                mIndistinct.setVisibility(INVISIBLE);
            }

            @Override
            public void onScrolling(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollEnd() {
                // The overlay returns only when the second container has settled back at
                // horizontal offset 0 and the scroll view is not fully scrolled, matching the rule
                // in onScrolling.
                if (mV2Container.getScrollX() == 0) {
                    if (mScrollView.getScrollPercent() < 1) {
                        mIndistinct.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The logical scale is set to 1 at once, then a 200 ms view animation grows the container from
     * half to full size. The pivot is given in pixels at its center, using integer division, so a
     * width of 301 gives a pivot x of 150.
     */
    private void v1ContainerResumeAnimation() {
        mV1Container.setScaleValue(1);
        Animation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                (mV1Container.getRight() - mV1Container.getLeft()) / 2,
                (mV1Container.getBottom() - mV1Container.getTop()) / 2);
        scaleAnimation.setDuration(200);
        mV1Container.startAnimation(scaleAnimation);
    }

    /**
     * Holds a single listener: a later call replaces it, and null turns the open callback off.
     */
    public void setOnDragOpenListener(IDragListener listener) {
        this.mDragListener = listener;
    }
}
