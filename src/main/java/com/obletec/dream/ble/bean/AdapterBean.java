package com.obletec.dream.ble.bean;

/**
 * One list entry from a "label,value" string-array item.
 */
public class AdapterBean {
    private String label;
    private String value;

    /**
     * Both parts are stored as given; nothing here splits, trims or checks them.
     */
    public AdapterBean(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
