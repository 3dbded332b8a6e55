/*
 * Sends queued protocol commands to an output stream from a worker thread that the constructor
 * starts, one command per readiness signal. addCommand appends a command and insertCommand puts
 * one at the head; stop and setReady set flags. Each of these notifies the worker, which waits
 * until the queue is non-empty and the ready flag is set. It then clears the flag, removes the
 * head as the current command, and writes and flushes its bytes. The queue, the flags and the
 * worker loop all share this object's monitor, and wait releases it so callers can get in.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.ape.Commands.ECommand;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ApeCommandQueue implements Runnable {

	private Vector<CommandRequest> _commands = new Vector<CommandRequest>();
	private boolean _stopped;
	private boolean _ready;
	private CommandRequest _curCmd;
	private OutputStream _ostream;
	
	ApeCommandQueue(OutputStream aStream) {
		_ostream = aStream;
		new Thread(this).start();
	}
	
	public synchronized void addCommand(ECommand aCmdId, byte aType, byte[] aCommand) {
		_commands.add(new CommandRequest(aCmdId, aType, aCommand));
		notify();
	}
	
	public synchronized void addCommand(ECommand aCmdId, String aObjectId, byte aType, byte[] aCommand) {
		CommandRequest cmd = new CommandRequest(aCmdId, aType, aCommand);
		cmd.setObjectId(aObjectId);
		_commands.add(cmd);
		notify();
	}
	
	public synchronized void addCommand(ECommand aCmdId, String aObjectId, byte aType, byte[] aCommand, byte[] aData) {
		CommandRequest cmd = new CommandRequest(aCmdId, aType, aCommand, aData);
		cmd.setObjectId(aObjectId);
		_commands.add(cmd);
		notify();
	}
	
	public synchronized void insertCommand(ECommand aCmdId, String aObjectId, byte aType, byte[] aCommand) {
		CommandRequest cmd = new CommandRequest(aCmdId, aType, aCommand);
		cmd.setObjectId(aObjectId);
		_commands.insertElementAt(cmd, 0);
		notify();
	}
	
	public synchronized void stop() {
		_stopped = true;
		notify();
	}

	public synchronized void setReady() {
		_ready = true;
		notify();
	}
	
	public CommandRequest getCurrentCmd() {
		return _curCmd;
	}
	
    public synchronized void run() {
        while (true) {
            while ((_commands.isEmpty() || !_ready) && !_stopped) try { wait(); } catch (Exception e) {}
            if (_stopped) 
            	return;
            // Clearing the flag holds every later command until setReady is called again; _ready
            // starts false, so even the first send needs that call.
            _ready = false;
            try {
            	_curCmd = _commands.remove(0);
            	_ostream.write(_curCmd.getCommand());
				_ostream.flush();
			} catch (IOException e) {
			}
        }
    }
}
