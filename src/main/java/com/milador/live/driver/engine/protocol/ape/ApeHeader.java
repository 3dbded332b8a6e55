/*
 * Holds a received protocol header, meaning its command id and payload length, plus a payload set
 * afterwards, and turns the payload's status byte into an exception. It extends Commands so it can
 * use the frame-kind and status constants unqualified.
 */
package com.milador.live.driver.engine.protocol.ape;

import java.nio.ByteBuffer;

public class ApeHeader extends Commands {
	private int _commandId;
	private int _payloadLen;
	private byte[] _payload;

	public ApeHeader(int aCommandId, int aPayloadLen) {
		_commandId = aCommandId;
		_payloadLen = aPayloadLen;
	}

	public int getCommandId() {
		return _commandId;
	}

	public int getPayloadLen() {
		return _payloadLen;
	}

	public void setPayload(byte[] aPayload) {
		_payload = aPayload;
	}

	public byte[] getPayload() {
		return _payload;
	}

	/**
	 * Returns null for the handshake, start, data package and size hint ids, which carry no
	 * status, and for STATUS_OK. Any other id needs a payload of at least one byte set first,
	 * because the first byte is read.
	 */
	public Exception isError() {
		Exception exception = null;

		if (_commandId != HANDSHAKE_START && _commandId != HANDSHAKE_END && _commandId != START
				&& _commandId != DATA_PACKAGE && _commandId != DATA_SIZE_HINT) {
			ByteBuffer headerBuffer = ByteBuffer.wrap(_payload);
            // The mask reads the byte unsigned, so 0xFF gives 255 and falls to the default
            // "Unknown" case rather than becoming a negative value.
            int status = headerBuffer.get() & 0xff;
            
    		switch (status) {
	            case STATUS_OK:
	                break;
	            case STATUS_USER_ABORT:
	            	// Only this case keeps its status, which PenData.cancelComplete checks so it
	            	// can report a cancellation rather than a failure.
	            	exception = new ApeException("User aborted", STATUS_USER_ABORT);
	                break;
	            case STATUS_GENERIC_ERROR:
	            	exception = new ApeException("Generic error");
	                break;
	            case STATUS_UNKNOWN_CMD:
	            	exception = new ApeException("Unknown command");
	                break;
	            case STATUS_OBJECT_NOT_FOUND:
	            	exception = new ApeException("Object not found");
	                break;
	            case STATUS_MEMORY_FULL:
	            	exception = new ApeException("Memory full");
	                break;
	            case STATUS_BATTERY_LOW:
	            	exception = new ApeException("Battery low");
	                break;
	            case STATUS_CMD_IN_PROGRESS:
	            	exception = new ApeException("In progress");
	            	break;	
	            case STATUS_NOT_PERMITTED:
	            	exception = new ApeException("Not permitted");
	            	break;	
	            case STATUS_OBJECT_REFUSED:
	            	exception = new ApeException("Object refused");
	            	break;              	            	
	            default:
	            	exception = new ApeException("Unknown");
	            	break;	            		            	                
            }
        }
		return exception;
	}
}
