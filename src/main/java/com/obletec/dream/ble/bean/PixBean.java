/*
 * Mutable holder of one SPI banner's settings, with every field starting at 0 until set. It is
 * serializable, so it can be saved or passed whole.
 */
package com.obletec.dream.ble.bean;

import java.io.Serializable;

/**
 * SPI light banner settings saved per banner type.
 */
public class PixBean implements Serializable {

    /**
     * A fixed id keeps saved beans readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private int bannerType;
    private int pixNumber;
    private int rgbIndex;

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getPixNumber() {
        return pixNumber;
    }

    public void setPixNumber(int pixNumber) {
        this.pixNumber = pixNumber;
    }

    public int getRgbIndex() {
        return rgbIndex;
    }

    public void setRgbIndex(int rgbIndex) {
        this.rgbIndex = rgbIndex;
    }
}
