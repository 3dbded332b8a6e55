/*
 * Holds a received packet's command id and payload length. Both are fixed by the constructor and
 * read back through getters.
 */
package com.milador.live.driver.engine.protocol.obex;

public class ObexHeader extends Commands {
	private byte 	_commandId;
	private int  	_payloadLen;
	private byte[]	_payload;
	
	public ObexHeader(byte aCommandId, int aPayloadLen){
		_commandId = aCommandId;
		_payloadLen = aPayloadLen;
	}
	
	public byte getCommandId(){
		return _commandId;
	}
	
	public int getPayloadLen(){
		return _payloadLen;
	}
	
	public Exception isError(){
		return new ObexException("Unknown");
	}
}
