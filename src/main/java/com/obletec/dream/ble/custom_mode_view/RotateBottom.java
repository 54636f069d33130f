/*
 * Entrance effect that swings the view about its X axis from 90 degrees while it slides up 300
 * pixels into place and fades in.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	/**
	 * At rotationX 90 the view is edge-on, so it starts unseen even apart from alpha 0.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationX", 90, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationY", 300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3) / 2));
	}

}
