/*
 * Holds a tagged colour together with an angle, a scale and a progress value. The tag and colour
 * are set only by a constructor, while the other three also have setters. Two beans are equal when
 * their tags match, whatever their colour or other values.
 */
package com.obletec.dream.ble.bean;

import android.graphics.Color;

import com.obletec.dream.ble.callback.IBeanInterface;

public class CustomColorBean implements IBeanInterface {
    private String tvTag;
    /**
     * The WHITE default is always overwritten, since both constructors set the colour.
     */
    private int color = Color.WHITE;
    private double angle = 0.0;
    private double scale = 0.0;
    private int progress = 0;

    /**
     * Leaves angle, scale and progress at 0.
     */
    public CustomColorBean(String tag, int color) {
        tvTag = tag;
        this.color = color;
    }

    /**
     * Argument order differs from field order: scale and progress come before angle.
     */
    public CustomColorBean(String tag, int color, double scale, int progress, double angle) {
        tvTag = tag;
        this.color = color;
        this.angle = angle;
        this.scale = scale;
        this.progress = progress;
    }

    public String getBeanTag() {
        return tvTag;
    }

    public int getBeanColor() {
        return color;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Returns the stored int progress widened to double.
     */
    public double getProgress() {
        return progress;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CustomColorBean other = (CustomColorBean) obj;
        if (tvTag == null) {
            if (other.tvTag != null) return false;
        } else if (!tvTag.equals(other.tvTag)) return false;
        return true;
    }
}
