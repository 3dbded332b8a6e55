/*
 * Picks the first step of the bluetooth state machine: if the injected adapter is already enabled,
 * the listener is told so and the machine goes to CheckForBonded, otherwise it goes to
 * EnableBluetooth.
 */
package com.milador.live.driver.engine.bluetooth;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.penaccess.client.IPenAccessListener;

public class StateStart extends StateBase {
    public void start(final IStateMachine aMachine, IPenAccessListener aListener) {
        if (DependencyInjector.instance().getAdapter().isEnabled()) {
            aListener.handleBluetoothEnabled(true);
            aMachine.moveToState(IStateMachine.EState.CheckForBonded);
        }
        else {
            aMachine.moveToState(IStateMachine.EState.EnableBluetooth);
        }
    }

    public void stop() {
        
    }
}
