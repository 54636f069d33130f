/*
 * Turns light commands into BLE writes for a group of lights. Instances are cached per ordered
 * address list, so looking up the same group again returns the same object and frame builder.
 * Nine-value commands go through an anonymous WifiConnection whose writeData packs each int into
 * bytes and passes them to sendPacket. Buffer commands instead wrap a DeviceInfo array with
 * Protocol.createPackage. Each packet is then written address by address through the running
 * service.
 */
package com.obletec.dream.ble.net;

import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.service.BluetoothLeServiceSingle;
import com.obletec.dream.ble.utils.Protocol;
import com.obletec.dream.ble.utils.Tool;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Commands for one light or a group of lights over BLE. Each packet goes to every address of the
 * group through BluetoothLeServiceSingle; a light that is not connected yet is skipped. No call
 * throws to its caller.
 */
public class NetConnectBle {

    /**
     * Guarded by the synchronized factory. Entries are never removed, so each distinct group stays
     * cached for the life of the process.
     */
    private static HashMap<String, NetConnectBle> instances = new HashMap<String, NetConnectBle>();

    private String[] addresses;
    private WifiConnection frames;

    /**
     * One instance per group, keyed by its addresses in order.
     */
    public static synchronized NetConnectBle getInstanceByGroup(String[] addresses) {
        // Arrays.toString makes order part of the key: {A,B} and {B,A} get separate instances,
        // while two arrays with equal contents share one.
        String key = Arrays.toString(addresses);
        NetConnectBle netConnectBle = instances.get(key);
        if (netConnectBle == null) {
            netConnectBle = new NetConnectBle(addresses);
            instances.put(key, netConnectBle);
        }
        return netConnectBle;
    }

    private NetConnectBle(String[] addresses) {
        this.addresses = addresses;
        // The light takes the same nine-value frames WifiConnection builds; here they go out
        // over BLE instead of a socket.
        frames = new WifiConnection(null) {
            @Override
            public synchronized void writeData(int[] unm) throws Exception {
                ByteArrayOutputStream byo = new ByteArrayOutputStream();
                for (int i = 0; i < unm.length; i++) {
                    // Each value's bytes are appended in array order, so the packet is the
                    // concatenation of all the conversions.
                    byo.write(Tool.int2bytearray(unm[i]));
                }
                sendPacket(byo.toByteArray());
            }
        };
    }

    /**
     * Sends nothing for a null packet: createPackage's answer to null or empty data.
     */
    private void sendPacket(byte[] packet) {
        // Looked up on every packet, so sending starts once the service is created and stops after
        // it is destroyed.
        BluetoothLeServiceSingle service = BluetoothLeServiceSingle.getInstance();
        if (service != null && packet != null) {
            // A light that is not connected makes writeData return false. That result is ignored,
            // so the rest of the group still gets the packet.
            for (String address : addresses) {
                service.writeData(address, packet);
            }
        }
    }

    /**
     * Reads the first light of the group; the answer arrives as ACTION_CHAR_READED.
     */
    public void readCharacteristic() {
        BluetoothLeServiceSingle service = BluetoothLeServiceSingle.getInstance();
        if (service != null) {
            // Needs at least one address. Only the first light is read, even for a group.
            service.readCharacteristic(addresses[0]);
        }
    }

    public void sendControl(DeviceInfo info) {
        // Sends info.status exactly as it stands, so the control screen must fill the buffer
        // before calling.
        sendPacket(Protocol.createPackage(Protocol.TOKEN_READ_DATA, Protocol.SEC_READ_DATA, info.status));
    }

    public void setHvData(byte[] data) {
        sendPacket(Protocol.createPackage(Protocol.TOKEN_SET_DATA, Protocol.SEC_SET_DATA, data));
    }

    public void configSPI(DeviceInfo info) {
        // Sends the 4-byte parameters buffer without checking its contents.
        sendPacket(Protocol.createPackage(Protocol.TOKEN_WRITE_DATA, Protocol.SEC_WRITE_DATA, info.parameters));
    }

    public void turnOn() {
        // Any exception from building or sending is printed and swallowed, so the caller gets no
        // sign of failure. Every try-wrapped command below behaves the same.
        try {
            frames.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOff() {
        try {
            frames.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRgb(int r, int g, int b) {
        try {
            frames.setRgb(r, g, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRgbMode(int model) {
        try {
            frames.setRgbMode(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(int speed) {
        try {
            frames.setSpeed(speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBrightness(int brightness) {
        try {
            frames.setBrightness(brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDim(int dim) {
        try {
            frames.setDim(dim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDimModel(int model) {
        try {
            frames.setDimModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setColorWarm(int warm, int cool) {
        try {
            frames.setColorWarm(warm, cool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setColorWarmModel(int model) {
        try {
            frames.setColorWarmModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUserMode(int id) {
        try {
            frames.startUserMode(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endUserMode(int id) {
        try {
            frames.endUserMode(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserRgb(int r, int g, int b) {
        try {
            frames.setUserRgb(r, g, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void timerOn(int hour, int min, int state) {
        // The timer calls pass straight through with no catch, which compiles only because they
        // declare no checked exception.
        frames.timerOn(hour, min, state);
    }

    public void timerOff(int hour, int min) {
        frames.timerOff(hour, min);
    }

    public void turnOnOffTimerOn(int onOrOff) {
        frames.turnOnOffTimerOn(onOrOff);
    }

    public void turnOnOrOffTimerOff(int onOrOff) {
        frames.turnOnOrOffTimerOff(onOrOff);
    }
}
