/*
 * Pairs the device stored in the state machine and moves on when pairing finishes. start registers
 * a bond-state receiver first and then calls createBond through reflection. The receiver later
 * reports the outcome and unregisters itself; an immediate failure unregisters it in the catch
 * block instead. On success the freshly paired pens are shown to the listener and the machine
 * moves to Server.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

import java.lang.reflect.Method;
import java.util.Vector;

public class StateBond extends StateBase {
	public StateBond(ISettings aSettings) {
		_settings = aSettings;
	}
	
	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#start(com.milador.live.driver.engine.bluetooth.IStateMachine, com.milador.live.penaccess.client.IPenAccessListener)
	 */
	public void start(final IStateMachine aMachine, final IPenAccessListener aListener) {
		// Registered before createBond is called so that the bond-state broadcasts it triggers are
		// not missed.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context aContext, Intent aIntent) {
				int prevBondState = aIntent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
				int bondState = aIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				// Only transitions out of BOND_BONDING count; the initial NONE-to-BONDING
				// broadcast is ignored and the receiver stays registered.
				if (prevBondState == BluetoothDevice.BOND_BONDING) {
					if (bondState == BluetoothDevice.BOND_BONDED) {
						// Re-reads the bonded set with the same DP-201 or boxer filter, so the
						// listener sees only matching pens. An empty result skips
						// handlePairedDevices but still moves to Server.
						Vector<BluetoothDevice> pendevices = PenUtil.getPairedList(_settings.enableDP201());
						if (pendevices.size() > 0) {
							ShowBluetoothDevice showdevices = new ShowBluetoothDevice();
							showdevices.addDevices(pendevices);
							aListener.handlePairedDevices(showdevices);
						}
						aMachine.moveToState(IStateMachine.EState.Server);		
					}
					else if (bondState == BluetoothDevice.BOND_NONE) {
						aListener.handleUnableToBond("Unable to bond - BluetoothDevice.BOND_NONE");
					}
					// Any transition out of BONDING ends the wait, so the receiver removes itself
					// here.
					getContext().unregisterReceiver(this);
				}
			}
		};		
		
		getContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

		try {
			// createBond is called through reflection
			BluetoothDevice device = aMachine.getDevice();
			Method createBondMethod = device.getClass().getMethod("createBond", null);
			if (!((Boolean) createBondMethod.invoke(device, (Object[]) null))) {
				throw new IllegalStateException("createBond returned false");
			}
		}
		catch (Exception e) {
			// Any failure looking up or invoking createBond, or a false result, removes the
			// receiver.
			// handleUnableToBond then gets the exception class and message.
			getContext().unregisterReceiver(receiver);
			aListener.handleUnableToBond("Unable to bond [" +
					e.getClass().getName() + "]: " + (e.getMessage() != null ? e.getMessage() : ""));
		}
	}

	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#stop()
	 */
	public void stop() {
	}
	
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
