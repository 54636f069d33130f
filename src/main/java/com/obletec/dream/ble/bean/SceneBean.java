/*
 * A serializable scene with an image resource id, a colour, a title and a value named bri, all
 * public and mutable; toString lists every field for log output.
 */
package com.obletec.dream.ble.bean;

import java.io.Serializable;

public class SceneBean implements Serializable {
    public int resId;
    public int color;
    public String title;
    public int bri;

    public SceneBean(int resId, int color, String title, int bri) {
        this.resId = resId;
        this.color = color;
        this.title = title;
        this.bri = bri;
    }

    @Override
    public String toString() {
        return "SceneBean{" +
                "resId=" + resId +
                ", color=" + color +
                ", title='" + title + '\'' +
                ", bri=" + bri +
                '}';
    }
}
