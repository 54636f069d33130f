package com.obletec.dream.ble.custom_mode_view;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * An entrance animation for a dialog's view: subclasses add their animators to the set in
 * setupAnimation, and start plays them.
 */
public abstract class BaseEffects {

	protected long mDuration = 700;
	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		// Pivots are set before the animators are built, so scaling and rotation turn about the
		// centre.
		reset(view);
		setupAnimation(view);
		mAnimatorSet.start();
	}

	/**
	 * Scales and rotates about the view's centre.
	 */
	public void reset(View view) {
		// The view must be measured by now; with a measured size of 0 the pivot falls on the
		// top-left corner.
		ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
		ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
