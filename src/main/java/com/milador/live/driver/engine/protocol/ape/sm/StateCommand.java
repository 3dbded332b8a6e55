package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateCommand extends ApeStateBase {
	public boolean canSendCommand(){
		return true;
	}
	
	/**
	 * Waits for a command, then reads its confirmation. A data phase follows only if the
	 * confirmation has no error. Errors, type 2 and unknown types go back to StateCommand.
	 */
	public ApeStateBase run() throws IOException {
	
		getStateMachine().handleWaitingForCommand();
		
		ApeHeader confirmResp = readHeader(); 
		
		// type 0 receives data, type 1 sends data, type 2 has no data phase
		if( getStateMachine().getCurrentCommand().getType() == 0 ){
			getStateMachine().handleMessageStart(confirmResp.isError());
			if(confirmResp.isError() == null ){
				return new StateDataPackage();
			}
		}else if( getStateMachine().getCurrentCommand().getType() == 1 ){
			getStateMachine().handleMessageStart(confirmResp.isError());
			if(confirmResp.isError() == null ){
				return new StatePutDataPackage();
			}
		}else if( getStateMachine().getCurrentCommand().getType() == 2 ){
			getStateMachine().handleMessageStart(confirmResp.isError());
		}

		return new StateCommand(); 
	}
	
	protected void sendCommand(byte[] aBuffer) throws IOException{
		getOStream().write(aBuffer);
		getOStream().flush();
	}
}
