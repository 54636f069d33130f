/*
 * Relays a bound service's connection to a listener. When the system connects, the binder is cast
 * to the service's local binder to reach the service object, and the listener gets the name,
 * binder and service together; a disconnect is passed on by name.
 */
package com.obletec.dream.ble.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding to BluetoothLeServiceSingle; hands the bound service to the listener.
 */
public class MyServiceConnection implements ServiceConnection {

    private ServiceConnectListener serviceConnectListener;

    /**
     * Set this before the service connects, because both callbacks call the listener without a
     * null check.
     */
    public void setServiceConnectListener(ServiceConnectListener serviceConnectListener) {
        this.serviceConnectListener = serviceConnectListener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be the service's LocalBinder, so this only fits a service bound in the
        // same process; any other binder throws ClassCastException.
        BluetoothLeServiceSingle bLeService = ((BluetoothLeServiceSingle.LocalBinder) service).getService();
        serviceConnectListener.onConnect(name, service, bLeService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceConnectListener.onDisConnect(name);
    }

    public interface ServiceConnectListener {
        void onConnect(ComponentName name, IBinder service, BluetoothLeServiceSingle bLeService);

        void onDisConnect(ComponentName name);

        // Not called by this connection: onConnect already hands over the service.
        void didConnect(ComponentName name, BluetoothLeServiceSingle bLeService);
    }
}
