/*
 * Scans for nearby pens and lets the listener pick one. start registers a receiver for discovery
 * broadcasts and then starts the scan. Each found device that passes the pen filter is collected.
 * When the scan finishes, the receiver unregisters and passes the collection to
 * handleChooseDevice, or moves the machine to Server if nothing matched. The chosen device is
 * stored in the machine, and the flow continues to Unbond or Bond.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

import java.util.Iterator;
import java.util.Vector;

public class StateDiscovery extends StateBase {
	public StateDiscovery(ISettings aSettings) {
		_settings = aSettings;
	}

	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#start(com.milador.live.driver.engine.bluetooth.IStateMachine,
	 *      com.milador.live.penaccess.client.IPenAccessListener)
	 */
	public void start(final IStateMachine aMachine,
			final IPenAccessListener aListener) {
		aListener.handleDiscoveryStarted();
		final ChooseBluetoothDevice pendevices = new ChooseBluetoothDevice(
				aMachine);

		IntentFilter btActions = new IntentFilter();
		btActions.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		btActions.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		btActions.addAction(BluetoothDevice.ACTION_FOUND);

		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context aContext, Intent aIntent) {
				if (aIntent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
					BluetoothDevice device = aIntent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					String btAddress = device.getAddress();
					String btName;

					try {
						btName = device.getName();
					} catch (Exception e) {
						btName = null;
					}
					// A missing or unreadable name becomes "UNKNOWN", which starts with none of
					// the DP-201 prefixes, so such devices can only match in boxer mode.
					if (btName == null) {
						btName = "UNKNOWN";
					}
					
					// Boxer mode compares characters 4 to 7 of the address: for
					// "00:07:CF:12:34:56" those characters are "7:CF".
					if ((_settings.enableDP201() && PenUtil.isDP201(btName)) || 
						(!_settings.enableDP201() && PenUtil.isBoxer(btAddress))) 
					{
						pendevices.addDevice(device);
					}
				} else if (aIntent.getAction().equals(
						BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					getContext().unregisterReceiver(this);
					if (pendevices.getDevices().size() > 0) {
						aListener.handleDiscoveryEnded(true);
						aListener.handleChooseDevice(pendevices);
					} else {
						aListener.handleDiscoveryEnded(false);
						// With no match the flow still moves to Server; when devices were found,
						// the move waits for the listener's choice instead.
						aMachine.moveToState(IStateMachine.EState.Server);
					}
				}
			}
		};

		getContext().registerReceiver(receiver, btActions);

		// If the scan cannot start, the receiver is removed and failure is reported, but no state
		// change follows, so the machine stays in this state.
		if (!DependencyInjector.instance().getAdapter().startDiscovery()) {
			getContext().unregisterReceiver(receiver);
			aListener.handleDiscoveryEnded(false);
		}
	}

	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#stop()
	 */
	public void stop() {
	}

	private class ChooseBluetoothDevice extends BluetoothDeviceList {
		private IStateMachine _machine;

		public ChooseBluetoothDevice(IStateMachine aMachine) {
			super();
			_machine = aMachine;
		}

		public void chooseDevice(final BluetoothDevice aDevice) {
			if (aDevice != null) {
				// The transition runs on a new thread, so chooseDevice returns without waiting for
				// the next state; a null device is ignored.
				new Thread(new Runnable() {
					public void run() {
						_machine.setDevice(aDevice);

						if (PenUtil.isBonded(aDevice)) {
							_machine.moveToState(IStateMachine.EState.Unbond);
						} else {
							_machine.moveToState(IStateMachine.EState.Bond);
						}
					}
				}).start();
			}
		}

		/**
		 * Devices are deduplicated by address, because a scan can report the same device more than
		 * once.
		 */
		public void addDevice(BluetoothDevice aDevice) {
			// skip devices already in the list
			Vector<BluetoothDevice> devices = getDevices();
			Iterator<BluetoothDevice> it = devices.iterator();
			while (it.hasNext()) {
				BluetoothDevice deviceInVector = it.next();
				if (deviceInVector.getAddress().equals(aDevice.getAddress())) {
					return;
				}
			}
			devices.add(aDevice);
		}
	}

	private ISettings _settings;
}
