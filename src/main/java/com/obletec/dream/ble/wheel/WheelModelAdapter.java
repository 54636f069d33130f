package com.obletec.dream.ble.wheel;

import android.content.Context;

/**
 * The labels a WheelView shows, one per item.
 */
public class WheelModelAdapter {

    private final String[] items;

    /**
     * The context is not used. The array is kept as passed, so later changes to it appear in the
     * wheel.
     */
    public WheelModelAdapter(Context context, String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * index must be 0..count-1, or the array access throws.
     */
    public String getItemText(int index) {
        return items[index];
    }
}
