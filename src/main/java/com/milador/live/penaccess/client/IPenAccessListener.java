package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;

import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Notification;
import com.milador.live.penaccess.responseobjects.Settings;
import com.milador.live.penaccess.responseobjects.Status;

/**
 * Event interface for the driver. Contains callback methods to allow client applications
 * to react on events from the driver, such as received data, status change etc.
 */
public interface IPenAccessListener {
	/**
	 * Provides status updates such as if the bluetooth adapter is enabled or the pen driver is
	 * waiting for bluetooth connection.
	 * @param aMessage Status message
	 */
	void log(String aMessage);

	/**
	 * Called before bluetooth is enabled by the library.
	 */
	void handleEnablingBluetooth();

	/**
	 * Called when the library has tried to enable bluetooth.
	 */
	void handleBluetoothEnabled(boolean aValue);

    /**
     * Called when bluetooth devices discovery started
     */
    void handleDiscoveryStarted();

    /**
     * Called when bluetooth devices discovery ended
     * @param aDevicesFound True if devices were found, false if no devices were found
     */
    void handleDiscoveryEnded(boolean aDevicesFound);

    /**
     * Called when paired bluetooth devices discovery started
     */
    void handleDiscoverPairedStarted();

    /**
     * Called when paired bluetooth devices discovery ended
     * @param aDevicesFound True if devices were found, false if no devices were found
     */
    void handleDiscoverPairedEnded(boolean aDevicesFound);

    /**
     * Called when any paired bluetooth devices change
     * @param aDeviceList List of devices
     */
    void handlePairedDevices(BluetoothPairedDeviceList aDeviceList);

    /**
	 * Called when a bluetooth connection has been made.
	 * @param aDevice The bluetooth device
	 */
	void handleConnected(BluetoothDevice aDevice);

	/**
	 * Called when a bluetooth connection has been severed.
	 * @param aDevice The bluetooth device
	 */
	void handleDisconnected(BluetoothDevice aDevice);

	/**
	 * Called when the driver is ready to receive bluetooth connections.
	 */
	void handleWaitingForConnect();

	/**
	 * Called by the driver when it receives data from the pen.
	 * @param aPenData Object containing data received from the pen.
	 */
	void handleData(IPenData aPenData);

    /**
     * Called when the driver wants to know which device the client wants to use
     * @param aDeviceList List of devices
     */
	void handleChooseDevice(BluetoothDeviceList aDeviceList);

	/**
	 * Called when bluetooth pairing fails
	 * @param aErrorMessage What went wrong
	 */
	void handleUnableToBond(String aErrorMessage);

    /**
     * Called when the driver wants to notify the client application of an event in the pen
     * @param aNotification A <code>Notification</code> object
     */
	void handleNotification(Notification aNotification);

    /**
     * Called when the driver wants to notify the client application of an event in the pen
     * @param aSettings A <code>Settings</code> object
     */
	void handleSettings(Settings aSettings);

    /**
     * Called when the driver wants to notify the client application of an event in the pen
     * @param aStatus A <code>Status</code> object
     */
	void handleStatus(Status aStatus);

    /**
     * Called when the driver wants to notify the client application of an event in the pen
     * @param aInfo An <code>Info</code> object
     */
	void handleInfo(Info aInfo);
}
