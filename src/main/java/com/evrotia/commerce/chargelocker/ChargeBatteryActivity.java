/*
 * Shows over the keyguard in full screen. It counts each show before deciding whether the slide
 * view may carry an ad, and reports shows, closes and unlocks with the current config id. Its
 * lifetime ties to three shared pieces: ConfigManager holds the counts, switches and ad-click
 * flag; InterfaceProxy delivers the service's finish and animation calls; and the slide view must
 * be released in onDestroy. The screen leaves through the close button, the confirm dialog, a
 * slide of the bar, an ad click followed by onStop, or onPassivefinish.
 */
package com.evrotia.commerce.chargelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrotia.commerce.chargelocker.anim.view.WaterWave;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.mainview.AdFluctuateSlideView;
import com.evrotia.commerce.chargelocker.proxy.InterfaceProxy;
import com.evrotia.commerce.chargelocker.statistic.ChargeLockerStatistic;
import com.evrotia.commerce.chargelocker.util.broadcast.BatteryBroadCast;
import com.evrotia.commerce.chargelocker.util.common.utils.log.LogUtils;

/**
 * The charging lock screen that ChargeLockerService opens: battery view (with the ad when allowed)
 * over the wave, slide to unlock, close button. The service finishes it and starts or stops its
 * animation through InterfaceProxy (TAG_1).
 */
public class ChargeBatteryActivity extends Activity implements InterfaceProxy.Interface4Passive,
        View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "ChargeBatteryActivity";

    private ConfigManager mConfigManager;

    private AdFluctuateSlideView mSlideView;

    private WaterWave mWaterWave;

    private float mUnlockDownX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen appear over the lock screen in full screen and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mConfigManager = ConfigManager.getInstance(this);
        // Counted before canShowAD, whose first-count rule includes this show.
        mConfigManager.addOneRecordLockerShowtTimes();
        setContentView(R.layout.cl_charge_battery_layout);
        mWaterWave = findViewById(R.id.water_wave);
        // The ad decision is made once here. A later config change does not reach this slide view.
        mSlideView = new AdFluctuateSlideView(this, mConfigManager.canShowAD());
        ((ViewGroup) findViewById(R.id.slide_view_container)).addView(mSlideView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.slide_unlock).setOnTouchListener(this);
        // Registered only after the views exist, because the service's calls use mWaterWave and
        // mSlideView.
        InterfaceProxy.getInstance().registerPassiveInterface(this, InterfaceProxy.TAG_1);
        // Animation starts at once. The service may stop it later through
        // onPassiveAnimation(false).
        mWaterWave.startWave();
        ChargeLockerStatistic.uploadShowChargeLocker(this, getCfgId());
        LogUtils.i(TAG, "onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An ad click opened another screen: do not come back to the locker.
        if (mConfigManager.ismIsAdClick()) {
            // Cleared first so the next locker does not finish itself on its first stop.
            mConfigManager.setmIsAdClick(false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the slide view is released, so no later service call reaches this
        // screen's views.
        InterfaceProxy.getInstance().unRegisterPassiveInterface(this, InterfaceProxy.TAG_1);
        mSlideView.onDestory();
        super.onDestroy();
    }

    @Override
    public void onPassivefinish() {
        finish();
    }

    @Override
    public void onPassiveAnimation(boolean show) {
        // On show, also pushes the current battery level into the slide view, since the level may
        // have changed while the animation was stopped.
        if (show) {
            mWaterWave.startWave();
            mSlideView.startChange();
            mSlideView.changebattery(BatteryBroadCast.getInstance(this).getCurrentBatteryLevel());
        } else {
            mWaterWave.stopWave();
            mSlideView.stopChange();
        }
    }

    /**
     * The close button: asks whether to turn the locker off when the config allows, else leaves.
     */
    @Override
    public void onClick(View v) {
        ChargeLockerStatistic.uploadClickCloseButton(this, getCfgId());
        // When the config does not allow the dialog, the close button just leaves this time and
        // the locker stays on.
        if (!mConfigManager.closeDialogdisplayable()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.cl_close_dialog_message)
                .setPositiveButton(R.string.cl_close_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turning the locker off is stored in ConfigManager as the user's choice
                        // and reported before leaving.
                        mConfigManager.setLockerSwitchByUser(false);
                        ChargeLockerStatistic.uploadCloseChargeLocker(ChargeBatteryActivity.this, getCfgId());
                        finish();
                    }
                })
                .setNegativeButton(R.string.cl_close_dialog_cancel, null)
                .show();
    }

    /**
     * The unlock bar follows the finger to the right; let go past a third of its width, it unlocks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Distance from the last down point. On ACTION_DOWN it is computed from the old point but
        // not used.
        float dx = event.getRawX() - mUnlockDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUnlockDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so the bar only moves right.
                v.setTranslationX(Math.max(0, dx));
                break;
            case MotionEvent.ACTION_UP:
                // For example, on a 600 px wide bar, a release past 200 px unlocks. At 150 px the
                // bar snaps back to 0.
                if (dx > v.getWidth() / 3f) {
                    ChargeLockerStatistic.uploadSlideUnlock(this, getCfgId());
                    finish();
                    break;
                }
                v.setTranslationX(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back without unlocking.
                v.setTranslationX(0);
                break;
            default:
                break;
        }
        // Consumes every event so the bar keeps receiving the whole gesture.
        return true;
    }

    /**
     * Returns the config id as text for the statistics calls.
     */
    private String getCfgId() {
        return String.valueOf(mConfigManager.getCurrentcfgID());
    }
}
