package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateHandshake extends ApeStateBase {
	
	/**
	 * Anything other than HANDSHAKE_END throws, which ends the state loop.
	 */
	public ApeStateBase run() throws IOException {
		sendCommand(CMD_HANDSHAKE_START);

		ApeHeader handshakeResp = readHeader();
		
		if(handshakeResp.getCommandId() != HANDSHAKE_END){
			throw new IOException();//Could not get handshake
		}
		else return new StateCommand();
	}	
}
