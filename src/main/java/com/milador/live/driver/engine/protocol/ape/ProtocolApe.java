/*
 * Drives one pen connection. init queues an info and a status request, then runs a chain of states
 * starting with StateHandshake until one returns no successor, and clears everything when the
 * chain ends or throws. The states call back into the handleMessage methods. These build one
 * PenData per message and route its outcome by the queue's current command: stroke data goes to
 * the listener, upload results go to the stored set-listeners, and info, status and settings
 * replies are parsed from JSON. The first info and status replies are kept as connection state
 * rather than reported, while later ones go to the listener.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.driver.engine.protocol.ape.sm.ApeStateBase;
import com.milador.live.driver.engine.protocol.ape.sm.StateHandshake;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.PenInputStream;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Notification;
import com.milador.live.penaccess.responseobjects.Settings;
import com.milador.live.penaccess.responseobjects.Status;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;

public class ProtocolApe extends Commands implements IProtocol, IApeStateMachine {
	
	public interface ProtocolApeLog {
		void log(String aStr);
	}
	
	/**
	 * Stays null until the first GetInfo reply, which is stored here rather than reported. Its ID
	 * stamps PenData, Status and Settings, and 0 is used while it is null.
	 */
	private Info _connectionInfo;
	/**
	 * Stays null until the first GetStatus reply. Its encryption flag is copied onto each PenData.
	 */
	private Status _connectionStatus;
	
	/**
	 * Each set-listener field holds the caller of the pending upload of its kind. A newer call
	 * overwrites it, and it is cleared once the upload fails or completes.
	 */
	private SetPenDisconnectTimeListener _curSetPenDisconnectTimeListener;
	private SetPenNotifyMemThrshldListener _curSetPenNotifyMemThrshldListener;
	private SetPenTimeListener _curSetPenTimeListener;
	private ApeCommandQueue _commandQueue;
	
	/**
	 * PenData of the message in progress. It is created in handleMessageStart and dropped after a
	 * cancel or delete completes.
	 */
	private PenData _curData;
	private IPenAccessListener _listener;
	private ApeStateBase _curState;
	
	/**
	 * Blocks for the whole connection, because the state loop runs on the calling thread until a
	 * state returns null or throws.
	 */
	public void init(IPenAccessListener aListener, InputStream aIStream, OutputStream aOStream) {
		_listener = aListener;
		_commandQueue = new ApeCommandQueue(aOStream);
		
		// Resetting each field to null makes the next reply of that kind count as the initial read
		// in handleMessageStart and handleMessageEnd.
		_connectionInfo = null;
		_commandQueue.addCommand(ECommand.GetInfo, GET, createGetInfoCmd());
		_connectionStatus = null;
		_commandQueue.addCommand(ECommand.GetStatus, GET, createGetStatusCmd());
		
		try {
			_curState = new StateHandshake();
			while(_curState != null) {
				// Each state runs until it hands back its successor, and null ends the connection
				// normally.
				_curState = _curState.init(this, aIStream, aOStream);
			}
		} catch (Exception e) {
			// A message in progress is completed with a Disconnected error. Any exception from
			// that completion is caught, so it does not propagate out of init.
			if (_curData != null) {
				try {
					_curData.getDataComplete(new ApeException("Disconnected"));
				} catch (Exception ee) {
				}
					
			}
			System.out.println("ProtocolApe loop round states Exception: " + e.toString());
		} finally {
			// Stops the queue and drops every reference, so a later init starts from empty fields.
			try {
				if (_commandQueue != null) {
					_commandQueue.stop();
				}
			} catch (Exception ee) {}
			_curState = null;
			_curData = null;
			_listener = null;
			_curSetPenTimeListener = null;
			_curSetPenDisconnectTimeListener = null;
			_curSetPenNotifyMemThrshldListener = null;
			_commandQueue = null;
		}
		
	}
	
	public void stop() {
		// Reads the field once into a local, because init's finally block may set it to null from
		// the thread running the state loop.
		ApeCommandQueue commandQueue = _commandQueue;
		if (commandQueue != null) {
			commandQueue.stop();
		}
	}
	
	public void getSettings() throws IOException, NotSupportedException {
		_commandQueue.addCommand(ECommand.GetSettings, GET, createGetSettingsCmd());
	}
	
	public void getStatus() throws IOException, NotSupportedException {
		_commandQueue.addCommand(ECommand.GetStatus, GET, createGetStatusCmd());
	}
	
	public void getInfo() throws IOException, NotSupportedException {
		_commandQueue.addCommand(ECommand.GetInfo, GET, createGetInfoCmd());
	}
	
	public void setPenTime(long aUtcTime, SetPenTimeListener aSetPenTimeListener) throws NotSupportedException, IOException {
		_curSetPenTimeListener = aSetPenTimeListener;
		// The listener is stored first so that even a rejected time is reported through it. Zero
		// or negative times fail at once and nothing is queued.
		if (aUtcTime <= 0) {
			_curSetPenTimeListener.setPenTimeFailed(new ApeException("Invalid Time"));
			_curSetPenTimeListener = null;
		} else {
			// PUT marks an upload. handleMessageStart and handleMessageEnd use it to pick which
			// stored listener to complete.
			_commandQueue.addCommand(ECommand.PutPenTime, SETTINGS, PUT, createPutObjectCmd(SETTINGS), getPutPenTimeData(aUtcTime));
		}
	}
		
	public void setPenDisconnectTime(int aDisconnectTime, SetPenDisconnectTimeListener aSetPenDisconnectTimeListener) throws NotSupportedException, IOException {
		_curSetPenDisconnectTimeListener = aSetPenDisconnectTimeListener;
		// Accepts 30 through 300 inclusive. For example, 29 or 301 fail at once, while 30 and 300
		// are queued.
		if (aDisconnectTime < 30 || aDisconnectTime > 300) {
			_curSetPenDisconnectTimeListener.setPenDisconnectTimeFailed(new ApeException("Invalid Disconnect Time"));
			_curSetPenDisconnectTimeListener = null;
		} else {
			_commandQueue.addCommand(ECommand.PutDisconnectTime, SETTINGS, PUT, createPutObjectCmd(SETTINGS), getPutPenDisconnectTimeData(aDisconnectTime));
		}
	}
	
	public void setPenNotifyMemThrshld(int aNotifyMemThrshld, SetPenNotifyMemThrshldListener aSetPenNotifyMemThrshldListener) throws NotSupportedException, IOException {
		_curSetPenNotifyMemThrshldListener = aSetPenNotifyMemThrshldListener;
		// Zero is accepted, and only negative values fail without queuing.
		if (aNotifyMemThrshld < 0) {
			_curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldFailed(new ApeException("Invalid NotifyMemThrshld"));
			_curSetPenNotifyMemThrshldListener = null;
		} else {
			_commandQueue.addCommand(ECommand.PutNotifyMemThrshld, SETTINGS, PUT, createPutObjectCmd(SETTINGS), getPutPenNotifyMemThrshldData(aNotifyMemThrshld));
		}
	}
	
	public void delete(String aObjectId) throws IOException,NotSupportedException {
		// Sent as a DELETE request. The queue is then marked ready so the delete can be sent.
		_commandQueue.insertCommand(ECommand.DeleteStrokes, aObjectId, DELETE, createDeleteDataCmd());
		handleWaitingForCommand();
	}
	
	public void cancelDataRetrieval() throws IOException, NotSupportedException {
		// Does nothing when no state is running, such as after init has returned.
		if (_curState != null) {
			_curState.cancel();
		}
	}
	
	public void log(String aStr) {
		_listener.log(aStr);
	}
	
	public void handleWaitingForCommand() {
		_commandQueue.setReady();
	}
	
	/**
	 * A notification that cannot be parsed, or has an empty body, still reaches the listener as an
	 * empty Notification.
	 * Strokes are then queued only when the pen reports data or a memory threshold above zero.
	 */
	public synchronized void handleNotification(PenInputStream aStream) {
		byte[] jsonArr = aStream.toJSONArray();
		Gson gson = new Gson();
		
		InputStreamReader r = new InputStreamReader(new ByteArrayInputStream(jsonArr));
		Notification n;
		try {
			 n = gson.fromJson(r, Notification.class);
			if (n == null) {
				n = new Notification();
			}
			_listener.handleNotification(n);
		} catch (Exception ee) {
			n = new Notification();
			_listener.handleNotification(n);
		}
		try {
			r.close();
		} catch (Exception ignore) {}
		
		// n is assigned on every path above, so this check always has a Notification. For example,
		// no data flag and memThresh 0 queue nothing, while memThresh 5 queues a GetStrokes
		// request.
		if (n.shouldGetData() || n.getMemThresh() > 0) {
			_commandQueue.addCommand(ECommand.GetStrokes, GET, createGetDataCmd());
		}
	}
	
	public CommandRequest getCurrentCommand() {
		return _commandQueue.getCurrentCmd();
	}
	
	
	
	/**
	 * Called at the start of each incoming message, where aException reports a failed start. The
	 * new PenData is tagged with the pen ID and encryption flag when they are known.
	 */
	public void handleMessageStart(Exception aException) {
		_curData = new PenData(aException);
		if (_connectionInfo != null) {
			_curData.setPenId(_connectionInfo.getID());
		}
		if (_connectionStatus != null) {
			_curData.setEncrOn(_connectionStatus.getEncrOn());
		}
		// For stroke retrieval the PenData goes to the listener at once, before handleMessageData
		// adds any packages to it.
		if (isRetrievingStrokes()) {
			_curData.setProtocol(this);
			_listener.handleData(_curData);
		} else if (getCurrentCommand().getType() == PUT) {//Upload
			if (aException != null) {
				if (getCurrentCommand().getCmdId() == ECommand.PutPenTime) {
					if (_curSetPenTimeListener != null) {
						_curSetPenTimeListener.setPenTimeFailed(aException);
						_curSetPenTimeListener = null;
					}
				} else if (getCurrentCommand().getCmdId() == ECommand.PutDisconnectTime) {
					if (_curSetPenDisconnectTimeListener != null) {
						_curSetPenDisconnectTimeListener.setPenDisconnectTimeFailed(aException);
						_curSetPenDisconnectTimeListener = null;
					}
				} else if (getCurrentCommand().getCmdId() == ECommand.PutNotifyMemThrshld) {
					if (_curSetPenNotifyMemThrshldListener != null) {
						_curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldFailed(aException);
						_curSetPenNotifyMemThrshldListener = null;
					}
				}
			}
		} else if (getCurrentCommand().getType() == GET){
			// A failed start of a status or info request becomes the connection state if none is
			// held yet. Otherwise it is reported to the listener.
			if (getCurrentCommand().equals(ECommand.GetStatus)) {
				if (aException != null) {
					if (_connectionStatus == null) {
						_connectionStatus = new Status(aException);
					} else {
						_listener.handleStatus(new Status(_connectionInfo != null ? _connectionInfo.getID() : 0, aException));
					}
				}
			} else if (getCurrentCommand().equals(ECommand.GetSettings)) {
				if (aException != null) {
					_listener.handleSettings(new Settings(_connectionInfo != null ? _connectionInfo.getID() : 0, aException));
				}
			} else if (getCurrentCommand().equals(ECommand.GetInfo)) {
				if (aException != null) {
					if (_connectionInfo == null) {
						_connectionInfo = new Info(aException);
					} else {
						_listener.handleInfo(new Info(aException));
					}
				}
			}  else { //Get mems
				// Any other GET takes its name from the command's object ID before reaching the
				// listener.
				_curData.setName(getCurrentCommand().getObjectId());
				_listener.handleData(_curData);
			}
		}
		
	}
	
	public void handleMessageName(String aName) {
		_curData.setName(aName);
	}
	
	public void handleMessageSizeHint(int aSizeHint) {
		_curData.setSizeHint(aSizeHint);
	}
	
	public void handleMessageData(byte[] aData) {
		_curData.addPackage(aData);
	}
	
	public void handleMessageData(int aSize) {
	}
	
	/**
	 * The PenData is told of the cancel and then dropped, so later message callbacks need a new
	 * handleMessageStart.
	 */
	public void handleMessageCancelled(Exception aException) {
		_curData.cancelComplete(aException);
		_curData = null;
	}
	
	
	/**
	 * Finishes the message according to the queue's current command. Stroke data is completed,
	 * uploads report success or failure, and info, status and settings bodies are read from the
	 * accumulated PenData as UTF-8 JSON.
	 */
	public void handleMessageEnd(Exception aException) {
		// Any exception in this method, parse errors included, is caught and dropped, and then no
		// listener call is made for that reply.
		try {
			if (isRetrievingStrokes()) {
				_curData.getDataComplete(aException);
			} else if (getCurrentCommand().getType() == PUT) {//Upload
				if (getCurrentCommand().getCmdId() == ECommand.PutPenTime) {
					if (_curSetPenTimeListener != null) {
						if (aException == null) {
							_curSetPenTimeListener.setPenTimeCompleted();
						} else {
							_curSetPenTimeListener.setPenTimeFailed(aException);
						}
						_curSetPenTimeListener = null;
					}
				} else if (getCurrentCommand().getCmdId() == ECommand.PutDisconnectTime) {
					if (_curSetPenDisconnectTimeListener != null) {
						if (aException == null) {
							_curSetPenDisconnectTimeListener.setPenDisconnectTimeCompleted();
						} else {
							_curSetPenDisconnectTimeListener.setPenDisconnectTimeFailed(aException);
						}
						_curSetPenDisconnectTimeListener = null;
					}
				} else if (getCurrentCommand().getCmdId() == ECommand.PutNotifyMemThrshld) {
					if (_curSetPenNotifyMemThrshldListener != null) {
						if (aException == null) {
							_curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldCompleted();
						} else {
							_curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldFailed(aException);
						}
						_curSetPenNotifyMemThrshldListener = null;
					}
				}
			} else if (_commandQueue.getCurrentCmd().equals(ECommand.GetStatus)) {
				if (aException == null) {
					String output = new String(_curData.getData().toJSONArray(), "UTF-8");
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(output));
					// Lenient mode lets Gson accept JSON that strict parsing would reject.
					reader.setLenient(true);
					if (_connectionStatus == null) { //Inital read
						_connectionStatus = gson.fromJson(reader, Status.class);
					} else {
						Status status = gson.fromJson(reader, Status.class);
						// Later status replies carry the pen ID from the stored info, or 0 if info
						// never arrived.
						status.setPenId(_connectionInfo != null ? _connectionInfo.getID() : 0);
						_listener.handleStatus(status);
					}
				} else {
					if (_connectionStatus == null) { //Inital read
						_connectionStatus = new Status(aException);
					} else {
						_listener.handleStatus(new Status(_connectionInfo != null ? _connectionInfo.getID() : 0, aException));
					}
				}
			} else if (_commandQueue.getCurrentCmd().equals(ECommand.GetSettings)) {
				if (aException == null) {
					String output = new String(_curData.getData().toJSONArray(), "UTF-8");
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(output));
					reader.setLenient(true);
					Settings settings = gson.fromJson(reader, Settings.class);
					// Settings are never kept as connection state, so every reply goes to the
					// listener stamped with the pen ID.
					settings.setPenId(_connectionInfo != null ? _connectionInfo.getID() : 0);
					_listener.handleSettings(settings);
				} else {
					_listener.handleSettings(new Settings(_connectionInfo != null ? _connectionInfo.getID() : 0, aException));
				}
			} else if (_commandQueue.getCurrentCmd().equals(ECommand.GetInfo)) {
				if (aException == null) {
					String output = new String(_curData.getData().toJSONArray(), "UTF-8");
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(output));
					reader.setLenient(true);
					if (_connectionInfo == null) { //Inital read
						_connectionInfo = gson.fromJson(reader, Info.class);
					} else {
						_listener.handleInfo(gson.fromJson(reader, Info.class));
					}
				} else {
					if (_connectionInfo == null) {
							_connectionInfo = new Info(aException);
					} else {
						_listener.handleInfo(new Info(aException));
					}
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Data may only be deleted after a successful stroke retrieval
	 * that delivered some data.
	 */
	public boolean canDeleteData(Exception aException) {
		// available() on the accumulated stream shows whether any package arrived. For example, a
		// retrieval with no packages gives 0, and deletion is refused.
		return isRetrievingStrokes() && aException == null && _curData.getData().available() > 0;
	}
	
	/**
	 * Reports the delete result to the current PenData and then drops it, as
	 * handleMessageCancelled does.
	 */
	public void handleMessageDataDeleted(Exception aException) {
		_curData.deleteComplete(aException);
		_curData = null;
		System.out.println("handleMessageDataDeleted!");
	}
	
	/**
	 * Both message handlers test this before the command type, so a GetStrokes command always
	 * takes the stroke path.
	 */
	private boolean isRetrievingStrokes() {
		return _commandQueue.getCurrentCmd().equals(ECommand.GetStrokes);
	}
	
	
}
