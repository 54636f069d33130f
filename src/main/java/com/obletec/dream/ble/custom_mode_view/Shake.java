/*
 * Effect that jolts the view sideways by animating translationX through a fixed list of keyframe
 * values over one mDuration.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Shake animation: the view moves back and forth horizontally.
 */
public class Shake extends BaseEffects {

	/**
	 * All fourteen numbers are translation values spread over thirteen equal intervals, and the
	 * small fractional ones act as near-zero points between the ±25 swings.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationX",
						0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0)
                        .setDuration(mDuration));
	}

}
