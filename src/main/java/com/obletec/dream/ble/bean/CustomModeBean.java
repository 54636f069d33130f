/*
 * Describes a named mode with a mode number, a speed and a list of ColorCell entries. The
 * constructor copies the given cells, setColors appends further cells to that copy, and
 * getColorCells returns the same list, so edits made through it change the bean. Two beans are
 * equal when their names match, whatever their mode, speed or colours.
 */
package com.obletec.dream.ble.bean;

import com.obletec.dream.ble.callback.IBeanInterface;

import java.util.ArrayList;

public class CustomModeBean implements IBeanInterface {

    private static final long serialVersionUID = 1L;

    private String modeName = "";
    private int mode = 0x00;
    private int speed = 1;
    private ArrayList<ColorCell> colors = null;

    public CustomModeBean(String tag, int mode, int speed, ArrayList<ColorCell> list) {
        modeName = tag;
        this.mode = mode;
        this.speed = speed;
        // A copy, so the caller's list can change afterwards without affecting this bean; the list
        // passed in must not be null.
        colors = new ArrayList<ColorCell>(list);
    }

    public void setModeName(String name) {
        modeName = name;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getModeName() {
        return modeName;
    }

    public int getMode() {
        return mode;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Appends rather than replaces: a bean built with two cells and then given three here holds
     * five; null or empty input leaves it unchanged.
     */
    public void setColors(ArrayList<ColorCell> array_colors) {
        if (null != array_colors) {
            if (false == array_colors.isEmpty()) {
                for (ColorCell colorCell : array_colors) {
                    this.colors.add(colorCell);
                }
            }
        }
    }

    public ArrayList<ColorCell> getColorCells() {
        // The live internal list, not a copy.
        return this.colors;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CustomModeBean other = (CustomModeBean) obj;
        if (modeName == null) {
            if (other.modeName != null) {
                return false;
            }
        } else if (!modeName.equals(other.modeName)) {
            return false;
        }
        return true;
    }
}
