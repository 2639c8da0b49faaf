/*
 * Adds a balloon image at the bottom of the activity's content, animates it up out of view,
 * removes it, then runs an AdCoreController on the default module. mRunning blocks further starts
 * from the first tap until the controller reports that the ad flow is over.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivid.launcher.theme.rugby.R;

/**
 * The lucky gift: a balloon rises over the activity, then a full-screen ad is shown. A new tap
 * is taken only after that ad is done.
 */
public class LuckyAD {
	static final long BALLOON_DURATION = 1500;

	private final Activity mActivity;
	private boolean mRunning;

	public LuckyAD(Activity activity) {
		mActivity = activity;
	}

	public void startBalloonAnimation() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		final ViewGroup content = mActivity.findViewById(android.R.id.content);
		final ImageView balloon = new ImageView(mActivity);
		balloon.setId(R.id.lucky_balloon);
		balloon.setImageResource(R.drawable.lucky_balloon);
		content.addView(balloon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// Rising by the content height plus the image height carries the balloon fully past the
		// top: 1800 + 200 moves it up 2000 px. Before layout the content height is 0, so the
		// balloon rises only by its own height.
		int rise = content.getHeight() + balloon.getDrawable().getIntrinsicHeight();
		ObjectAnimator animator = ObjectAnimator.ofFloat(balloon, "translationY", 0f, -rise);
		animator.setDuration(BALLOON_DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				content.removeView(balloon);
				// A fresh controller is made each time, and passing null ids selects the
				// full-screen module.
				new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
					@Override
					public void showAdFinished() {
						// This is the only place mRunning is cleared.
						mRunning = false;
					}
				}, null);
			}
		});
		animator.start();
	}
}
