/*
 * Reads one reply, passes its error to the machine as the delete result and returns StateCommand;
 * cancel closes the input stream.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;

public class StateWaitForDeleteStrokesCommand extends ApeStateBase {
	public ApeStateBase run() throws IOException {
		ApeHeader confirmResp = readHeader();
		getStateMachine().handleMessageDataDeleted(confirmResp.isError());
		return new StateCommand();
	}
	
	public void cancel() {
		try{
			_istream.close(); //closing the stream ends the pending read in run()
			_istream = null;
		}catch(Exception e){
		}
	}
}
