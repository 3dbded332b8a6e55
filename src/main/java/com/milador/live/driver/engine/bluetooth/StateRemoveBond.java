package com.milador.live.driver.engine.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milador.live.penaccess.client.IPenAccessListener;

import java.lang.reflect.Method;

/**
 * Removes the existing bond with the machine's device, then moves the machine to Bond once a
 * BOND_NONE broadcast for that device arrives.
 */
public class StateRemoveBond extends StateBase {
    public void start(final IStateMachine aMachine, IPenAccessListener aListener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context aContext, Intent aIntent) {
                int state = aIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                if (state == BluetoothDevice.BOND_NONE
                        && aMachine.getDevice().equals(aIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                    // The receiver unregisters itself before moving on, so later bond broadcasts
                    // cannot start Bond a second time.
                    getContext().unregisterReceiver(this);
                    aMachine.moveToState(IStateMachine.EState.Bond);
                }
            }
        };
        
        // Registered before removeBond is invoked, so a BOND_NONE broadcast sent right away is not
        // missed.
        getContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        try {
            // removeBond is not public API, so it is called through reflection
            BluetoothDevice device = aMachine.getDevice();
            Method m = device.getClass().getMethod("removeBond", (Class[])null);
            if (!((Boolean) m.invoke(device, (Object[])null))) {
                throw new IllegalStateException("removeBond returned false");
            }
        }
        catch (Exception e) {
            // No broadcast is expected after a failure or a false result, so the receiver is
            // dropped here and no state change is made.
            getContext().unregisterReceiver(receiver);
            aListener.handleUnableToBond("Unable to remove existing bond [" + e.getClass().getName() + "]: " + (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    public void stop() {
        
    }
}
