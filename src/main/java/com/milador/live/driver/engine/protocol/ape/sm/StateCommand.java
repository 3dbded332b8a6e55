package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateCommand extends ApeStateBase {
	public boolean canSendCommand(){
		return true;
	}
	
	/**
	 * Waits for a command, then reads its confirmation. A data phase follows only if the
	 * confirmation has no error. Errors, DELETE and unknown types go back to StateCommand.
	 */
	public ApeStateBase run() throws IOException {
	
		getStateMachine().handleWaitingForCommand();
		
		ApeHeader confirmResp = readHeader(); 
		
		// GET receives data, PUT sends data, DELETE has no data phase
		if( getStateMachine().getCurrentCommand().getType() == GET ){
			getStateMachine().handleMessageStart(confirmResp.isError());
			if(confirmResp.isError() == null ){
				return new StateDataPackage();
			}
		}else if( getStateMachine().getCurrentCommand().getType() == PUT ){
			getStateMachine().handleMessageStart(confirmResp.isError());
			if(confirmResp.isError() == null ){
				return new StatePutDataPackage();
			}
		}else if( getStateMachine().getCurrentCommand().getType() == DELETE ){
			getStateMachine().handleMessageStart(confirmResp.isError());
		}

		return new StateCommand(); 
	}
	
	protected void sendCommand(byte[] aBuffer) throws IOException{
		getOStream().write(aBuffer);
		getOStream().flush();
	}
}
