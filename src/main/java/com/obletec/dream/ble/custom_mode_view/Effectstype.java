package com.obletec.dream.ble.custom_mode_view;

/**
 * The dialog entrance effects, each naming its effect class.
 */
public enum Effectstype {

	SlideBottom(SlideBottom.class),
	Fall(Fall.class),
	NewsPaper(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Shake(Shake.class),
	SideFall(SideFall.class),
	Slit(Slit.class);

	private Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> effectsClazz) {
		this.effectsClazz = effectsClazz;
	}

	/**
	 * A new instance of the effect, ready to start.
	 */
	public BaseEffects getAnimator() {
		try {
			// Every listed class needs a no-argument constructor, and each call returns a fresh
			// instance with its own animator set.
			return effectsClazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Reflection failures become an unchecked exception that keeps the cause.
			throw new IllegalStateException("Cannot create effect " + effectsClazz.getName(), e);
		}
	}
}
