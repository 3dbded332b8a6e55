/*
 * Defines the pen protocol that BluetoothServer drives. After accepting a client it calls init
 * with the socket's streams on the accept thread, and closes those streams and the socket as soon
 * as init returns or throws, so the call to init spans the whole connection. The remaining methods
 * send requests over that connection; the three setters each pair a value with a listener of their
 * own type.
 */
package com.milador.live.driver.engine.protocol;

import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IProtocol
{
	/**
	 * Returning from init, normally or by exception, ends the connection in BluetoothServer, whose
	 * loop then closes both streams and waits for the next client.
	 */
	public void init(IPenAccessListener listener, InputStream aIStream, OutputStream aOStream);
	public void stop();
	
	/**
	 * These throw com.milador.live.penaccess.common.NotSupportedException, not the class of the same
	 * name in this package.
	 */
	public void getInfo() throws IOException, com.milador.live.penaccess.common.NotSupportedException;
	public void getSettings() throws IOException, com.milador.live.penaccess.common.NotSupportedException;
	public void getStatus() throws IOException, com.milador.live.penaccess.common.NotSupportedException;
	
	public void delete(String aServer) throws IOException, com.milador.live.penaccess.common.NotSupportedException;
	public void cancelDataRetrieval() throws IOException, com.milador.live.penaccess.common.NotSupportedException;
	
	public void setPenNotifyMemThrshld(int threshold, SetPenNotifyMemThrshldListener listener) throws com.milador.live.penaccess.common.NotSupportedException, IOException;
	public void setPenDisconnectTime(int time, SetPenDisconnectTimeListener listener) throws com.milador.live.penaccess.common.NotSupportedException, IOException;
	public void setPenTime(long time, SetPenTimeListener listener) throws com.milador.live.penaccess.common.NotSupportedException, IOException;
	
}
