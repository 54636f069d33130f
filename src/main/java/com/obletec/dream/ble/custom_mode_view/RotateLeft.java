/*
 * Entrance effect that turns the view about its Y axis from 90 degrees while it slides in from 300
 * pixels to the left and fades in.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	/**
	 * Rotation and slide both finish at mDuration, and the fade ends later at 1.5 times that.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 90, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", -300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3) / 2));
	}

}
