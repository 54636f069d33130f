package com.obletec.dream.ble.adapter;

import android.view.animation.Animation;

/**
 * Empty AnimationListener; subclasses override only the callbacks they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	/**
	 * Each callback does nothing, so an override needs no call to super.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
