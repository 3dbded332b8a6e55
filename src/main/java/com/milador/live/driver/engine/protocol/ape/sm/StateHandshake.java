package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateHandshake extends ApeStateBase {
	
	/**
	 * Anything other than response 1 throws, which ends the state loop.
	 */
	public ApeStateBase run() throws IOException {
		sendCommand(CMD_HANDSHAKE_START);

		ApeHeader handshakeResp = readHeader();
		
		if(handshakeResp.getCommandId() != 1){
			throw new IOException();//Could not get handshake
		}
		else return new StateCommand();
	}	
}
