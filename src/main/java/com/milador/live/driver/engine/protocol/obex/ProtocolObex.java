/*
 * Runs an OBEX-style receive session for a pen: init hands a new PenData to the listener, then
 * chains states from StateReadOpCode, each state's init returning the next until one returns null.
 * States report through the IObexStateMachine callbacks, which fill, complete, cancel or delete
 * the current PenData. Any exception ends the session. The current data is then closed according
 * to the last state's flags, and all fields are cleared.
 */
package com.milador.live.driver.engine.protocol.obex;

import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.driver.engine.protocol.ape.PenData;
import com.milador.live.driver.engine.protocol.obex.sm.ObexStateBase;
import com.milador.live.driver.engine.protocol.obex.sm.StateReadOpCode;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolObex extends Commands implements IProtocol,  IObexStateMachine
{
	private IPenAccessListener 	_listener;
	private ObexStateBase 		_curState;
	private PenData				_curData;
	
	public void init(IPenAccessListener aListener, InputStream aIStream, OutputStream aOStream)
	{
		_listener = aListener;

		try {
			// Runs before the loop because the state callbacks write into _curData, and it needs
			// _listener already set.
			handleMessageStart();

			_curState = new StateReadOpCode();

			while(_curState != null){
				_curState = _curState.init(this, aIStream, aOStream);
			}

		} catch (Exception e) {
			// _curData is null once a cancel or delete has been reported, so neither is reported
			// twice.
			if(_curData != null){
			
				if(_curState != null && _curState.cancelled()){
						try{
							handleMessageCancelled();
						}catch(Exception e2){ };
				}else if(_curState != null && _curState.getDeleted() ){ 
					try{
						handleMessageDataDeleted();
					}catch(Exception e2){ };
				}else{
					try{
						_curData.getDataComplete(new ObexException("Disconnected"));
					}catch(Exception e2){ };
				}
			}
			System.out.println("ProtocolObex loop round states Exception: "+ e.toString());
		}
		finally{
			// With _curState cleared, later delete and cancelDataRetrieval calls do nothing.
			_curState = null;
			_curData  = null;
			_listener = null;			
		}
	}

	public void stop(){
	}
	
	/**
	 * The settings, status, info and pen-setting requests each throw NotSupportedException.
	 */
	public void getSettings() throws IOException, NotSupportedException{
		throw new NotSupportedException();
	}
	
	public void getStatus() throws IOException, NotSupportedException {
		throw new NotSupportedException();
	}	
	
	public void getInfo() throws IOException, NotSupportedException {
		throw new NotSupportedException();
	}	
	
	public void setPenTime(long aUtcTime, SetPenTimeListener aSetPenTimeListener) throws NotSupportedException, IOException{
		throw new NotSupportedException();
	}
	
	public void setPenDisconnectTime(int aDisconnectTime, SetPenDisconnectTimeListener aSetPenDisconnectTimeListener) throws NotSupportedException, IOException{
		throw new NotSupportedException();
	}
	
	public interface ProtocolObexLog{
		void log(String aMessage);
	}
	
	public void setPenNotifyMemThrshld(int aNotifyMemThrshld,SetPenNotifyMemThrshldListener aSetPenNotifyMemThrshldListener) throws NotSupportedException, IOException{
		throw new NotSupportedException();
	}
	
	public void delete(String aObjectId) throws IOException, NotSupportedException{
		if(_curState != null){
			_curState.delete();
		}
	}
	
	public void cancelDataRetrieval() throws IOException, NotSupportedException{
		if(_curState != null){
			_curState.cancel();
		}
	}
	
	public void log(String aStr){
		_listener.log(aStr);
	}
	
	public void handleMessageStart(){
		_curData = new PenData(null);		
		_curData.setProtocol(this);
		_listener.handleData(_curData);
	}

	public void handleMessageName(String aName){
		_curData.setName(aName);
		// Encryption is flagged when the name contains ".pgc2" in any letter case, for example
		// "NOTES.PGC2"; a null name turns it off.
		_curData.setEncrOn(aName != null && aName.toLowerCase().indexOf(".pgc2") != -1);
	}

	public void handleMessageData(byte[] aData){
		_curData.addPackage(aData);
	}

	public void handleMessageCancelled(){
		_curData.cancelComplete(null);
		_curData = null;
	}
	
	public void handleMessageEnd(){
		_curData.getDataComplete(null);
	}

	public void handleMessageDataDeleted(){
		_curData.deleteComplete(null);
		_curData = null;
		System.out.println("handleMessageDataDeleted!");
	}
}
