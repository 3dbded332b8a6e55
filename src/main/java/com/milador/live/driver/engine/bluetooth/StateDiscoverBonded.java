/*
 * Looks for pens that are already paired before any scan is made. start announces the check and
 * filters the bonded devices with PenUtil.getPairedList according to the DP-201 setting. If any
 * pen is found the machine moves to Server; otherwise it moves to DiscoverDevices to scan for new
 * pens.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

import java.util.Vector;

public class StateDiscoverBonded extends StateBase {
	public StateDiscoverBonded(ISettings aSettings) {
		_settings = aSettings;
	}
	
	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#start(com.milador.live.driver.engine.bluetooth.IStateMachine, com.milador.live.penaccess.client.IPenAccessListener)
	 */
	public void start(IStateMachine aMachine, IPenAccessListener aListener) {
		aListener.handleDiscoverPairedStarted();
		Vector<BluetoothDevice> pendevices = PenUtil.getPairedList(_settings.enableDP201());
		if (pendevices.size() > 0) {
			ShowBluetoothDevice showdevices = new ShowBluetoothDevice();
			showdevices.addDevices(pendevices);
			aListener.handleDiscoverPairedEnded(true);
			aListener.handlePairedDevices(showdevices);
			aMachine.moveToState(IStateMachine.EState.Server);
		}
		else {
			// Nothing is passed to the listener on this path; the scanning state decides what to
			// show.
			aListener.handleDiscoverPairedEnded(false);
			aMachine.moveToState(IStateMachine.EState.DiscoverDevices);
		}
	}

	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#stop()
	 */
	public void stop() {
	}
	
	/**
	 * Wraps the found vector in the paired-device list type the listener expects, filling it
	 * through setDevices.
	 */
	private class ShowBluetoothDevice extends BluetoothPairedDeviceList {
	    public ShowBluetoothDevice() {
	    	super();
	    }

	    public void addDevices(Vector<BluetoothDevice> aDevice) {
			setDevices(aDevice);
		}
	}

	private ISettings _settings;	
}
