/*
 * Pairs a string tag with an int colour, both changeable after construction through setters.
 * Because hashCode reads the tag, a cell's tag should not be changed while the cell is stored in a
 * hash-based set or used as a map key.
 */
package com.obletec.dream.ble.bean;

import com.obletec.dream.ble.callback.IBeanInterface;

public class ColorCell implements IBeanInterface{

    private static final long serialVersionUID = 1L;
    private String tag;
    private int color;

    public ColorCell(String tag, int color) {
        this.tag = tag;
        this.color = color;
    }

    public void setCellTag(String tag) {
        this.tag = tag;
    }

    public void setCellColor(int color) {
        this.color = color;
    }

    public String getCellTag() {
        return tag;
    }

    public int getCellColor() {
        return this.color;
    }

    /**
     * Two cells with the same tag are equal even if their colours differ; hashCode follows the tag.
     */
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
        ColorCell other = (ColorCell) obj;
        // Two cells whose tags are both null count as equal.
        if (tag == null) {
            if (other.tag != null) {
                return false;
            }
        } else if (!tag.equals(other.tag)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null tag hashes to 0, which agrees with equals treating two null tags as equal.
        return tag == null ? 0 : tag.hashCode();
    }
}
