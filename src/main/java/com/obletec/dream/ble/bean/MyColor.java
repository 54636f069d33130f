package com.obletec.dream.ble.bean;

import java.io.Serializable;

/**
 * A colour whose parts are kept as fractions of 1.
 */
public class MyColor implements Serializable {

    private static final long serialVersionUID = 1L;
    public float r;
    public float g;
    public float b;

    /**
     * Parts given as 0..255.
     */
    public MyColor(int r, int g, int b) {
        // For example 255 gives 1.0 and 51 gives 0.2; values outside 0..255 are not clamped.
        this.r = r / 255f;
        this.g = g / 255f;
        this.b = b / 255f;
    }
}
