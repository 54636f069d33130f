package com.obletec.dream.ble.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A colour slot: a TextView that remembers its colour (-1 until one is set) and where the pickers stood
 * when it was chosen (wheel angle and scale, brightness progress). Callers paint the background.
 */
public class ColorTextView extends TextView {

    /**
     * -1 means no colour has been chosen yet. The picker fields start at 0.
     */
    private int color = -1;
    /**
     * These are stored and returned exactly as set; nothing here checks them against the colour.
     */
    private double angle;
    private double scale;
    private int progress;

    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
