/*
 * Entrance effect that plays a shrink from twice normal size and a fade-in together, and the fade
 * lasts half again as long as the scale.
 */
package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fall animation: the view shrinks from double size while fading in.
 */
public class Fall extends BaseEffects {

	/**
	 * Scale keyframes 2, 1.5 and 1 are evenly spaced, so with mDuration 400 the view is at 1.5 at
	 * 200 ms and full size at 400 ms, while alpha reaches 1 at 600 ms.
	 */
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3) / 2));
	}

}
