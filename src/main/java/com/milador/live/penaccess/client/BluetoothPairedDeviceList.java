package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;

import java.util.Vector;

/**
 * Bluetooth paired devices found
 */
public abstract class BluetoothPairedDeviceList {
    private Vector<BluetoothDevice> _devices = new Vector<BluetoothDevice>();

    /**
     * Gets a list a bluetooth devices
     * @return List of <code>BluetoothDevice</code>
     */
    public Vector<BluetoothDevice> getDevices() {
        return _devices;
    }
    
    /**
     * Sets a list of bluetooth devices
     * @param aDevices The list of bluetooth devices
     */
    public void setDevices(Vector<BluetoothDevice> aDevices) {
        // Stores the given reference, so later changes to aDevices show through getDevices().
        _devices = aDevices;
    }
}
