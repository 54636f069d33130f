package com.obletec.dream.ble.wheel;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose item changed
     * @param oldValue the item it showed before
     * @param newValue the item it shows now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
