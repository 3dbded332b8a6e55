package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Common interface for classes that manages moves between states.
 * 
 */
public interface IStateMachine {
	/**
	 * Enumeration of states used in driver
	 * 
	 */
	public enum EState {
		/**
		 * Usual flow is EnableBluetooth, CheckForBonded, DiscoverBonded, then Server or
		 * DiscoverDevices. DiscoverDevices leads on to Bond or Unbond.
		 */
		EnableBluetooth, CheckForBonded, DiscoverBonded, DiscoverDevices, Unbond, Bond, Server,
	}

	/**
	 * Move to new state
	 * 
	 * @param aState to move to
	 */
	public void moveToState(EState aState);

	/**
	 * Get the device currently active
	 * 
	 * @return active device
	 */
	public BluetoothDevice getDevice();

	/**
	 * Set the device currently active
	 * 
	 * @param aDevice active device
	 */
	public void setDevice(BluetoothDevice aDevice);
}
