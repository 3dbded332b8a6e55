package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;

import java.util.Vector;

/**
 * Abstract class used to choose a bluetooth device.
 */
public abstract class BluetoothDeviceList {
    /**
     * Created empty and returned by reference. There is no setter, so callers fill it through
     * getDevices().
     */
    private Vector<BluetoothDevice> _devices = new Vector<BluetoothDevice>();

    /**
     * Gets a list a bluetooth devices
     * @return List of <code>BluetoothDevice</code>
     */
    public Vector<BluetoothDevice> getDevices() {
        return _devices;
    }

    /**
     * Client callback, marks the device which the client wants to use
     * @param aDevice The device
     */
    public abstract void chooseDevice(BluetoothDevice aDevice);
}
