package com.obletec.dream.ble.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a BLE light inside the Robolectric host (test side only, not app code).
 *
 * It is a BluetoothDevice of Robolectric's shadow adapter with an advertised name and an address.
 * It answers a running LE scan, offers service ffe5 with characteristic ffe9 (read and write),
 * keeps every packet written to it, and answers a read from what it was told: the header of three
 * bytes (length, 0x12, 0x00), the eight status bytes of the last control packet (token 0x11),
 * the four parameter bytes of the last SPI configuration (token 0x10), zeros to 20 bytes.
 *
 * Usage (Robolectric 4.18.1):
 * <pre>
 * // the recording gatt shadow must be active: on the test class
 * // &#64;Config(shadows = StubBleLight.Gatt.class), or in robolectric.properties
 * // shadows=com.obletec.dream.ble.stubs.StubBleLight$Gatt
 * StubBleLight light = StubBleLight.install(app, "DREAMBLE", "AA:BB:CC:DD:EE:01"); // a valid MAC
 * service.scanLeDevice(true);   // the app's BluetoothAdapter.startLeScan
 * light.answerScan();           // every LeScanCallback gets the device
 * service.connect("AA:BB:CC:DD:EE:01");
 * light.connectPending();       // connected; the app's discoverServices finds ffe5/ffe9
 * shadowOf(Looper.getMainLooper()).idle();   // delivers the app's broadcasts
 * light.packets();              // every packet written, in order
 * </pre>
 * Connecting stays pending until connectPending(), as a real light answers later; a gatt the
 * app reconnects with BluetoothGatt.connect() connects at once (ShadowBluetoothGatt.connect).
 */
public class StubBleLight {

    public static final UUID SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final List<byte[]> packets = new CopyOnWriteArrayList<byte[]>();
    private final List<BluetoothGatt> pending = new CopyOnWriteArrayList<BluetoothGatt>();
    private final byte[] status = new byte[8];
    private final byte[] parameters = new byte[4];

    /**
     * ShadowBluetoothGatt keeps only the latest write; this one hands every write and read to the
     * light the gatt belongs to.
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        private StubBleLight light;

        @Override
        public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean written = super.writeIncomingCharacteristic(characteristic);
            if (written) {
                light.received(characteristic.getValue());
            }
            return written;
        }

        @Override
        public boolean readIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
            // Every read is answered from the packets written to this light, whatever the gatt was
            // last given.
            characteristic.setValue(light.answer());
            return super.readIncomingCharacteristic(characteristic);
        }
    }

    /**
     * Turns Bluetooth on and puts the light in range.
     */
    public static StubBleLight install(Context app, String name, String address) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new StubBleLight(adapter, device);
    }

    private StubBleLight(BluetoothAdapter adapter, BluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Each connectGatt to this device gets the light's service, then waits for connectPending.
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                Gatt shadow = Shadow.extract(gatt);
                shadow.light = StubBleLight.this;
                shadow.addDiscoverableService(service);
                pending.add(gatt);
            }
        });
    }

    /**
     * Reports the light to every LE scan now running.
     */
    public void answerScan() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            // Fixed signal strength and an empty scan record, where a real LE scan reports the
            // measured RSSI and the advertised bytes.
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /**
     * Completes the connections the app has asked for since the last call.
     */
    public void connectPending() {
        for (BluetoothGatt gatt : pending) {
            pending.remove(gatt);
            shadowOf(gatt).notifyConnection(device.getAddress());
        }
    }

    /**
     * Every packet written to the light, oldest first.
     */
    public List<byte[]> packets() {
        return new ArrayList<byte[]>(packets);
    }

    private void received(byte[] packet) {
        packets.add(packet.clone());
        if (packet.length == 20 && packet[1] == 0x11) {
            System.arraycopy(packet, 3, status, 0, status.length);
        }
        if (packet.length == 20 && packet[1] == 0x10) {
            System.arraycopy(packet, 3, parameters, 0, parameters.length);
        }
    }

    private byte[] answer() {
        byte[] answer = new byte[20];
        answer[0] = (byte) (status.length + parameters.length + 2);
        answer[1] = 0x12;
        answer[2] = 0x00;
        System.arraycopy(status, 0, answer, 3, status.length);
        System.arraycopy(parameters, 0, answer, 3 + status.length, parameters.length);
        return answer;
    }
}
