package com.obletec.dream.ble.adapter;

import android.widget.SeekBar;

/**
 * Empty OnSeekBarChangeListener; subclasses override only the callbacks they need.
 */
public class OnSeekBarChangeListenerAdapter implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Each callback does nothing, so an override needs no call to super.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
