/*
 * Sends the current command's data in chunks of at most MTU bytes and waits for a DATA_CONFIRM
 * after each one, then sends a data end and expects END. The total size is reported before the
 * first chunk and progress after each confirmed chunk. handleMessageEnd gets the final error once,
 * and run returns StateCommand.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeException;
import com.milador.live.driver.engine.protocol.ape.ApeHeader;
import com.milador.live.driver.engine.protocol.ape.CommandRequest;
import com.milador.live.driver.engine.protocol.ape.Commands;

import java.io.IOException;

public class StatePutDataPackage extends ApeStateBase {
	private  static final int MTU			= 1024;
	
	public ApeStateBase run() throws IOException {
		ApeHeader response = null;
		Exception error = null;

		CommandRequest command = getStateMachine().getCurrentCommand();
		byte[] putData = command.getData();
		boolean isfwBinCommand = false;
		int totalWritten = 0;

		while(totalWritten < putData.length && error == null){

			if(totalWritten == 0){ 
				getStateMachine().handleMessageSizeHint(putData.length);
			}
			
			int toWrite;
			
			// Example: 2500 bytes go out as 1024, 1024 and 452.
			if( (putData.length - totalWritten ) > MTU ){
				toWrite = MTU;
			}
			else{
				toWrite = putData.length - totalWritten;
				isfwBinCommand = command.equals(Commands.ECommand.PutFwBin);
			}
			sendCommand(createPutDataCmd(putData,totalWritten, !isfwBinCommand ? toWrite: toWrite-1));
			response = readHeader(); 

			// every chunk must be answered with DATA_CONFIRM carrying no error
			if(response.getCommandId() != DATA_CONFIRM){
				break;
			}

			error = response.isError(); 
			if(error != null){
				break;
			}

			getStateMachine().handleMessageData(toWrite);

			totalWritten += toWrite;

			if(totalWritten >=  putData.length ){
				sendCommand(CMD_DATA_END);
				response = readHeader(); 
			}
		};
		
		// only END after the data end completes the transfer
		if(response != null && response.getCommandId() == END){
			error = response.isError(); 
		}
		else if(error == null){
			// Reached when no error was carried but the transfer did not finish with END,
			// including empty data, where response stays null.
			error = new ApeException("Unknown");
		}
	
		getStateMachine().handleMessageEnd(error);
		
		return new StateCommand();
	}
}
