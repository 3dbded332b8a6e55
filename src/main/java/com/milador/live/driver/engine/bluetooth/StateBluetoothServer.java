/*
 * Final state of the connection flow: it runs a Bluetooth server for the pen and relays pen
 * commands to the protocol that server uses. start picks OBEX or APE from the settings, builds the
 * matching BluetoothServer, passes it the Android context and connects. Every later command
 * forwards to that protocol, and stop shuts the protocol down before disconnecting the server.
 * start must run before any other method, because both fields are null until then.
 */
package com.milador.live.driver.engine.bluetooth;

import com.milador.live.driver.engine.protocol.BluetoothServer;
import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.driver.engine.protocol.ape.ProtocolApe;
import com.milador.live.driver.engine.protocol.obex.ProtocolObex;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.ISettings;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.util.UUID;

public class StateBluetoothServer extends StateBase {
	public StateBluetoothServer(ISettings aSettings) {
		_settings = aSettings;
	}
	
	/**
	 * @see StateBase#start(IStateMachine, IPenAccessListener)
	 */
	public void start(IStateMachine aMachine, final IPenAccessListener aListener) {
		_server = null;
		
		// The setting chooses the protocol, the service UUID and the service name together; the
		// protocol instance is also kept in _protocol for the command methods below.
		if (_settings.enableDP201()) {
			_server = new BluetoothServer(aListener, _protocol = new ProtocolObex(), 
					UUID.fromString("10203040-5060-7080-90a1-b1c1d1d1e100"), "MILADOR OBEX");
		}
		else {
			_server = new BluetoothServer(aListener, _protocol = new ProtocolApe(), 
					UUID.fromString("27A385DF-EE3A-437B-8E3D-D5A9A64FC918"), "MILADOR APE");
		}
		
		// getContext only holds a value after init, which stores the context before it calls
		// start.
		_server.setContext(getContext());
		_server.connect();
	}

	/**
	 * Get settings
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getSettings() throws IOException, NotSupportedException {
		// Overrides StateBase, whose version always throws IOException; here the request goes to
		// the active protocol.
		_protocol.getSettings();
	}

	/**
	 * Get status
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getStatus() throws IOException, NotSupportedException {
		_protocol.getStatus();
	}
	  
	/**
	 * Get info
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getInfo() throws IOException, NotSupportedException {
		_protocol.getInfo();
	}

	/**
	 * @see StateBase#setPenTime(long, SetPenTimeListener)
	 */
	public void setPenTime(long aUtcTime, SetPenTimeListener aSetPenTimeListener)
			throws NotSupportedException, IOException {
		_protocol.setPenTime(aUtcTime, aSetPenTimeListener);
	}
	
	/**
	 * @see StateBase#setPenDisconnectTime(int, SetPenDisconnectTimeListener)
	 */
	public void setPenDisconnectTime(int aDisconnectTime, SetPenDisconnectTimeListener aSetPenDisconnectTimeListener)
			throws NotSupportedException, IOException {
		_protocol.setPenDisconnectTime(aDisconnectTime, aSetPenDisconnectTimeListener);
	}

	/**
	 * @see StateBase#setPenNotifyMemThrshld(int, SetPenNotifyMemThrshldListener)
	 */
	public void setPenNotifyMemThrshld(int aNotifyMemThrshld, SetPenNotifyMemThrshldListener aSetPenNotifyMemThrshldListener)
			throws NotSupportedException, IOException {
		_protocol.setPenNotifyMemThrshld(aNotifyMemThrshld, aSetPenNotifyMemThrshldListener);
	}

	/**
	 * Cancel Dataretrieval
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void cancelDataRetrieval() throws IOException,
			NotSupportedException {
		_protocol.cancelDataRetrieval();
	}
	
	/**
	 * @see StateBase#stop()
	 */
	public void stop() {
		// The protocol is stopped before its server is disconnected, the reverse of the order in
		// which start created them.
		_protocol.stop();		
		_server.disconnect();		
	}

	private BluetoothServer _server;
	private IProtocol _protocol;
	private ISettings _settings;
}
