/*
 * Entrance effect that joins Fall's shrink from double size with a rotation from 25 degrees, a
 * slide from 80 pixels to the right and a fade-in.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects{

	/**
	 * Every transform shares mDuration and they finish together; only alpha runs to 1.5 times
	 * mDuration, for example 450 ms against 300 ms.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "rotation", 25, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "translationX", 80, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3) / 2));
	}
}
