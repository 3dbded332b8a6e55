package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

public class StateDataPackage extends ApeStateBase {
	/**
	 * Set by cancel() and checked only after a header arrives, so it takes effect at the next
	 * packet.
	 */
	private boolean		cancelled;
	
	public ApeStateBase run() throws IOException {
		ApeHeader	response;
		
		while(true){
			 response = readHeader(); 
	
			// The loop ends on end of data, on cancellation, or on a DATA_CONFIRM carrying an error. A
			// data package that arrives after cancellation is first answered with an abort, and the
			// loop then reads on to the pen's end of data.
			if(response.getCommandId() == END){//end of data
				break;
			}else if(cancelled && response.getCommandId() != DATA_PACKAGE){
				break;
			}
			
			if(response.getCommandId() == DATA_PACKAGE){
				if(!cancelled){
				
					getStateMachine().handleMessageData(response.getPayload());
				
					sendCommand(CMD_DATA_CONFIRM);
				}
				else
				{
					sendCommand(CMD_COMMAND_ABORT);
				}
				
			}else if(response.getCommandId() == DATA_SIZE_HINT){
				// The hint is the first four payload bytes, read as a big-endian int.
				int sizehint = ByteBuffer.wrap(response.getPayload()).getInt();
				getStateMachine().handleMessageSizeHint(sizehint);
			}else if(response.getCommandId() == DATA_CONFIRM){
				if(response.isError() != null){
					break;//Error receiving data
				}
			}
		};
		
		
		ApeStateBase base;
		if(!cancelled){
			/** Decide whether or not to delete data */
			boolean canDeleteData = getStateMachine().canDeleteData(response.isError());
			getStateMachine().handleMessageEnd(response.isError());
			if(canDeleteData){
				base = new StateWaitForDeleteStrokesCommand();
			}else{
				base = new StateCommand();
			}			
		}
		else{
			getStateMachine().handleMessageCancelled(response.isError());
			base = new StateCommand();
		}
		
		return base;
	}

	public void cancel() {
		cancelled = true;
	}
}
