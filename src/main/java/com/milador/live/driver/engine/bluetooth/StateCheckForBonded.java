/*
 * Pass-through state: start moves the machine straight to DiscoverBonded with no listener
 * callbacks, and stop does nothing. Entering CheckForBonded therefore always leads directly into
 * the paired-pen check.
 */
package com.milador.live.driver.engine.bluetooth;

import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;

public class StateCheckForBonded extends StateBase {
	public StateCheckForBonded(ISettings aSettings) {
		_settings = aSettings;
	}
	
	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#start(com.milador.live.driver.engine.bluetooth.IStateMachine, com.milador.live.penaccess.client.IPenAccessListener)
	 */
	public void start(IStateMachine aMachine, IPenAccessListener aListener) {
		aMachine.moveToState(IStateMachine.EState.DiscoverBonded);
	}

	/**
	 * @see com.milador.live.driver.engine.bluetooth.StateBase#stop()
	 */
	public void stop() {
	}

	private ISettings _settings;	
}
