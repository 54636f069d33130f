/*
 * Entrance effect that opens the view from edge-on about its Y axis while it grows from zero scale
 * and fades in.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Slit extends BaseEffects{

	/**
	 * Five rotationY keyframes make four equal quarters: 90 to 88, held at 88, then 45 and 0, so
	 * most of the turn happens in the last half.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotationY", 90, 88, 88, 45, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 0.4f, 0.8f, 1).setDuration((mDuration * 3) / 2),
				ObjectAnimator.ofFloat(target, "scaleX", 0, 0.5f, 0.9f, 0.9f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 0, 0.5f, 0.9f, 0.9f, 1).setDuration(mDuration));
	}

}
