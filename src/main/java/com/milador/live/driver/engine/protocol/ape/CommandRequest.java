/*
 * One queued command: its enum id, type byte, encoded wire bytes, an optional object id and
 * optional data. The command array is kept as given, while the data is copied.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.ape.Commands.ECommand;

public class CommandRequest {

	private String _objectId;
	private ECommand _cmdId;
	private byte _type;			// Command
	private byte[] _command;   
	private byte[] _data;
	
	public CommandRequest(ECommand aCmdId, byte aType, byte[] aCommand) {
		this(aCmdId, aType, aCommand, null);
	}
	
	public CommandRequest(ECommand aCmdId, byte aType, byte[] aCommand, byte[] aData) {
		_cmdId = aCmdId;
		_type = aType;
		_command = aCommand;
		if (aData != null) {
			// The copy is one byte longer and ends in a zero, so 3 data bytes give getPayLoadSize
			// 4; null data leaves the size at 0.
			_data = new byte[aData.length + 1];
	        System.arraycopy(aData, 0, _data, 0, aData.length); 
	        _data[aData.length] = 0;
		}
	}
	
	public ECommand getCmdId() {
		return _cmdId;
	}
	
	public byte getType() {
		return _type;
	}

	public byte[] getCommand() {
		return _command;
	}

	private String toHex(byte[] aArray) {
		StringBuilder sb = new StringBuilder();;
		sb.append("0x");
	    for (byte b : aArray) {
	        String d = Integer.toHexString(b & 0xFF);
	        if (d.length() < 2) {
	        	sb.append("0");
	        }
	        sb.append(d);
	    }
	    return sb.toString();
	}

	public void setObjectId(String aObjectId) {
		_objectId = aObjectId;
	}
	
	public String getObjectId() {
		return _objectId;
	}

	public byte[] getData() {
		return _data;
	}
	
	public int getPayLoadSize() {
		return _data != null ? _data.length : 0;
	}
	
	/**
	 * Overloads Object.equals rather than overriding it, and compares only the enum id.
	 */
	public boolean equals(ECommand aCommand) {
		return _cmdId == aCommand;
	}
}
