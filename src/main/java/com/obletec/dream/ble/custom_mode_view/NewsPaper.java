/*
 * Entrance effect that spins the view through three full turns back to 0 degrees while it grows
 * from a tenth of its size and fades in.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects{

	/**
	 * Rotation keyframes drop 360 degrees in each third of mDuration; alpha runs for 1.5 times
	 * mDuration, so the view is still fading after the spin and the scale have ended.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotation", 1080, 720, 360, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3) / 2),
                ObjectAnimator.ofFloat(target, "scaleX", 0.1f, 0.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 0.5f, 1).setDuration(mDuration));
	}

}
