package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Slide animation: the view rises from 300 px below while fading in.
 */
public class SlideBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		// The fade runs half as long again as the slide: 700 ms of movement, 1050 ms of fade.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", 300, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration((mDuration * 3) / 2));
	}

}
