package com.obletec.dream.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.utils.Protocol;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one BLE link: a BluetoothGatt per light address. A light counts as connected once its
 * characteristic ffe9 of service ffe5 has been found. Every state change goes out as a broadcast
 * with the light's "address".
 */
public class BluetoothLeServiceSingle extends Service {

    /**
     * Receivers filter on these action strings, so a change here must match every receiver.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_CHAR_READED = "com.example.bluetooth.le.ACTION_CHAR_READED";
    public static final String ACTION_SCAN_DEVICE = "BLE_SCAN_DEVICE";

    private static final UUID SERVICE_UUID = UUID.fromString(CommonConstant.serviceid32);
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString(CommonConstant.characid32);

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static BluetoothLeServiceSingle instance;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Keyed by the light's address string. Gatt callbacks arrive on other threads than the
     * caller's, hence the concurrent maps.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<String, BluetoothGatt>();
    /**
     * Holds an entry only from successful service discovery until the next disconnect. isConnected
     * and writeData depend on this.
     */
    private final Map<String, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<String, BluetoothGattCharacteristic>();
    // Addresses already reported by the running scan.
    private final Set<String> scanned = new HashSet<String>();

    public class LocalBinder extends Binder {
        public BluetoothLeServiceSingle getService() {
            return BluetoothLeServiceSingle.this;
        }
    }

    /**
     * The running service, or null while none is created. NetConnectBle sends through it.
     */
    public static BluetoothLeServiceSingle getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so NetConnectBle stops finding the service while the gatts close.
        instance = null;
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
        characteristics.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must run before scanning or connecting. False when the phone has no Bluetooth.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Connects the light, or reconnects it through the gatt it already has. The result comes as
     * ACTION_GATT_CONNECTED and then ACTION_GATT_SERVICES_DISCOVERED.
     */
    public boolean connect(String address) {
        BluetoothGatt gatt = gatts.get(address);
        // The existing gatt is reused rather than opening a second one for the same light.
        if (gatt != null) {
            return gatt.connect();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct attempt. True only means the attempt started; the
        // outcome comes by broadcast.
        gatts.put(address, device.connectGatt(this, false, mGattCallback));
        return true;
    }

    public void disconnect(String address) {
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            // The gatt stays in gatts, so a later connect reuses it. The disconnect callback drops
            // the characteristic.
            gatt.disconnect();
        }
    }

    /**
     * Each light the scan finds is broadcast once per scan as BLE_SCAN_DEVICE.
     */
    public void scanLeDevice(boolean enable) {
        if (enable) {
            // Clearing here lets every light be reported again by the new scan.
            scanned.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public boolean isConnected(String address) {
        return characteristics.containsKey(address);
    }

    /**
     * Writes one packet to the light's characteristic; false when the light is not connected.
     * Synchronized because the value is set on the shared characteristic before the write.
     */
    public synchronized boolean writeData(String address, byte[] packet) {
        BluetoothGattCharacteristic characteristic = characteristics.get(address);
        if (characteristic == null) {
            return false;
        }
        // The value lives on the characteristic object shared by all writers to this light, so
        // setting it and writing must not interleave.
        characteristic.setValue(packet);
        // True only means the write was handed to the stack, not that the light received it.
        return gatts.get(address).writeCharacteristic(characteristic);
    }

    /**
     * The value read comes back as ACTION_CHAR_READED with its hex in "HexValue".
     */
    public void readCharacteristic(String address) {
        BluetoothGattCharacteristic characteristic = characteristics.get(address);
        if (characteristic != null) {
            gatts.get(address).readCharacteristic(characteristic);
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // add is false for an address already seen, so repeat reports in one scan are dropped.
            if (scanned.add(device.getAddress())) {
                // A device that advertises no name enters the app with an empty one.
                String name = device.getName() == null ? "" : device.getName();
                broadcastUpdate(new Intent(ACTION_SCAN_DEVICE).putExtra("name", name), device.getAddress());
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED), address);
                // Discovery starts only after the connected broadcast, so receivers always see
                // CONNECTED before SERVICES_DISCOVERED.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Removed before the broadcast, so isConnected is already false when receivers
                // hear of the disconnect.
                characteristics.remove(address);
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED), address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery or a light without the service leaves it not connected, and
            // nothing is broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                String address = gatt.getDevice().getAddress();
                characteristics.put(address, service.getCharacteristic(CHARACTERISTIC_UUID));
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED), address);
            }
        }

        // The newer four-argument form calls this one by default.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String address = gatt.getDevice().getAddress();
                String hex = Protocol.bytesToHex(characteristic.getValue());
                broadcastUpdate(new Intent(ACTION_CHAR_READED).putExtra("HexValue", hex), address);
                // The same hex goes out under both actions, so listeners of either one hear the
                // read.
                broadcastUpdate(new Intent(ACTION_DATA_AVAILABLE).putExtra("HexValue", hex), address);
            }
        }
    };

    private void broadcastUpdate(Intent intent, String address) {
        // The package restriction keeps these broadcasts inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("address", address);
        sendBroadcast(intent);
    }
}
