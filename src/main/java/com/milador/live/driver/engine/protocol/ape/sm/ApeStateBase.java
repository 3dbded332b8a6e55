/*
 * Base for one state of a packet protocol over a pair of byte streams: init stores the state
 * machine and streams, then runs the state, whose run returns the next state to be started the
 * same way. Subclasses write through sendCommand, which flushes after each write, and read through
 * readHeader, which joins a 3-byte header and its payload into one packet.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

import com.milador.live.driver.engine.protocol.ape.ApeHeader;
import com.milador.live.driver.engine.protocol.ape.Commands;
import com.milador.live.driver.engine.protocol.ape.IApeStateMachine;
import com.milador.live.penaccess.client.PenInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class ApeStateBase extends Commands  {
	private IApeStateMachine	_machine;
	protected InputStream		_istream;
	private OutputStream		_ostream;
	
	/**
	 * The fields are set before run because every helper reads them.
	 */
	public ApeStateBase init(IApeStateMachine aMachine, InputStream aIStream, OutputStream aOStream) throws IOException{
		_machine = aMachine;
		_istream = aIStream;
		_ostream = aOStream;
		
		return run();
	}
	
	public void cancel() {
	}
	
	protected void sendCommand(byte[] aBuffer, int aOffset, int aLength) throws IOException{
		_ostream.write(aBuffer, aOffset, aLength);
		_ostream.flush();
	}
	
	protected void sendCommand(byte[] aBuffer) throws IOException{
		_ostream.write(aBuffer);
		_ostream.flush();
	}
	
	public abstract ApeStateBase run() throws IOException;

	protected InputStream getIStream(){
		return _istream;
	}
	
	protected OutputStream getOStream(){
		return _ostream;
	}

	protected IApeStateMachine getStateMachine(){
		return _machine;
	}
	
	/**
	 * Reads one full packet, header plus payload. Pen notifications are consumed here and the next
	 * packet is read, so callers never get a NOTIFICATION.
	 */
	protected ApeHeader readHeader() throws IOException{
		byte[] header = new byte[3];
		
		readForLength(header);
		
		ByteBuffer headerBuffer = ByteBuffer.wrap(header);
	
		// ByteBuffer reads big-endian and the masks keep values unsigned, so bytes 0xFF 0x01 0x00
		// give command 255 and payload length 256.
		ApeHeader apeHeader = new ApeHeader(headerBuffer.get() & 0xFF,headerBuffer.getShort() & 0xFFFF);
		apeHeader.setPayload(readDataPackage(apeHeader));

		if(apeHeader.getCommandId()==NOTIFICATION){
			
			 PenInputStream is = new PenInputStream();
			 is.addPackage(apeHeader.getPayload());
			 _machine.handleNotification(is);//handle PenInputStream event
			 // Each back-to-back notification adds one recursive call.
			 apeHeader = this.readHeader();
		}
	
		return apeHeader;	
	}

	private byte[] readDataPackage(ApeHeader aHeader) throws IOException {
		byte[] payload = new byte[aHeader.getPayloadLen()];
		
		readForLength(payload);
		
		return payload;
	}

	/**
	 * Loops because read may return fewer bytes than asked; end of stream before the buffer is
	 * full throws EOFException.
	 */
	protected void readForLength(byte[] aBuffer) throws IOException {
		int curLen = 0;
		while(curLen<aBuffer.length){
			int read = _istream.read(aBuffer, curLen, aBuffer.length-curLen);
			if(read < 0){
				throw new EOFException();
			}
			curLen += read; 
		} 
	}
	
	/**
	 * Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0x0aff" and an empty array gives
	 * "0x".
	 */
	protected String toHex(byte[] aArray){
		StringBuilder builder = new StringBuilder();
		builder.append("0x");

		for (byte b : aArray) {
			String temp = Integer.toHexString(b & 0xFF);
			if (temp.length() < 2) {
				builder.append("0");
			}
			builder.append(temp);
		}

		return builder.toString();
	}
}
