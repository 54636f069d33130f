package com.obletec.dream.ble.bean;

import java.io.Serializable;

/**
 * One light: its address (mac), shown name, group, connection state and the command buffers
 * the control screens fill. Two entries are the same light when their macs match.
 */
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mac;
    public String name;
    public String groupName;
    /**
     * SPI command buffer, sent whole.
     */
    public byte[] status = new byte[8];
    /**
     * HV command buffer, sent whole.
     */
    public byte[] hvstatus = new byte[9];
    /**
     * SPI configuration: banner type, RGB order, pixel count high and low byte.
     */
    public byte[] parameters = new byte[4];
    /**
     * Connection state is kept apart from identity and plays no part in equals or hashCode.
     */
    private boolean bconnect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isBconnect() {
        return bconnect;
    }

    public boolean getBconnect() {
        return bconnect;
    }

    public void setBconnect(boolean bconnect) {
        this.bconnect = bconnect;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        // Only mac decides equality: name, group and all three buffers may differ, and two entries
        // without a mac count as the same light.
        return mac == null ? other.mac == null : mac.equals(other.mac);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal macs give equal hashes, and a null mac hashes to 0.
        return mac == null ? 0 : mac.hashCode();
    }
}
