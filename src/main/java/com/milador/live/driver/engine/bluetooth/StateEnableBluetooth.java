/*
 * Turns Bluetooth on and waits for it: start registers a state-change receiver and then asks the
 * adapter to enable. When the adapter reports STATE_ON, the receiver reports success, unregisters
 * itself and moves the machine to CheckForBonded. If enable is refused, failure is reported and
 * the receiver is removed at once.
 */
package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.penaccess.client.IPenAccessListener;

public class StateEnableBluetooth extends StateBase {
	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#start(com.milador.live.driver.engine.bluetooth.IStateMachine, com.milador.live.penaccess.client.IPenAccessListener)
	 */
	public void start(final IStateMachine aMachine, final IPenAccessListener aListener) {
		IntentFilter btActions = new IntentFilter();
		btActions.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context aContext, Intent aIntent) {
				// A missing EXTRA_STATE reads as STATE_OFF, and intermediate states such as
				// turning on are ignored, so only STATE_ON ends the wait.
				if (aIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {
					aListener.handleBluetoothEnabled(true);
					aContext.unregisterReceiver(this);
					aMachine.moveToState(IStateMachine.EState.CheckForBonded);
				}
			}
		};
		getContext().registerReceiver(receiver, btActions);
		if (!BluetoothAdapter.getDefaultAdapter().enable()) {
			aListener.handleBluetoothEnabled(false);
			getContext().unregisterReceiver(receiver);
		}
		else {
			aListener.handleEnablingBluetooth();
		}
	}

	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#stop()
	 */
	public void stop() {
	}
}
