/*
 * Records one pen-pipeline step with its type, creation time, optional extra payload and progress,
 * and passes progress or failure to a single listener. Each update is kept as a runnable in
 * _lastUpdate, so a listener attached later gets the latest state replayed at once. Synchronized
 * methods keep setting, replaying and updating in order.
 */
package com.draritra.hdrouter.pen;

public class Event {
	public enum EventEnum {
		ENotification,
		EPenToPhone,
		EPhoneToServer,
		EEnablingBluetooth,
		EDiscovering,
		EDiscoveryEnded,
		EDiscoverPaired,
		EDiscoverPairedEnded,
		EWaitingForConnect,
		EConnected,
		EDisconnected,
		EFileReceived,
	};
	
	private EventEnum _type;
	private long _time;
	private int _progress;
	private IEventListener _listener;
	/**
	 * Holds whichever of setProgress or setFailed ran last; a failure after progress replaces it.
	 */
	private Runnable _lastUpdate;
	private Object _additional;

	public Event(EventEnum aEnum, Object aAdditional) {
		this(aEnum);
		_additional = aAdditional;
	}
	
	public Event(EventEnum aEnum) {
		_type = aEnum;
		_time = System.currentTimeMillis();
		_progress = 0;
	}
	
	public synchronized void setListener(IEventListener aListener) {
		_listener = aListener;
		// Refire the last update
		if (_lastUpdate != null) {
			_lastUpdate.run();
		}
	}
	
	public synchronized void setProgress(int aProgress) {
		_progress = aProgress;
		_lastUpdate = new Runnable() {
			public void run() {
				if (_listener != null) {
					// Reads _progress at run time, so a replay reports the current value.
					_listener.progressUpdate(_progress);
				}
			}
		};
		_lastUpdate.run();
	}
	
	public synchronized void setFailed(final String aReason) {
		_lastUpdate = new Runnable() {
			public void run() {
				if (_listener != null) {
					_listener.failed(aReason);
				}
			}
		};
		_lastUpdate.run();
	}

	public interface IEventListener {
		void progressUpdate(int aProgress);
		void failed(String aReason);
	}
	
	public void setAdditional(String aStr) {
		_additional = aStr;
	}
	
	public EventEnum getType() {
		return _type;
	}
	
	public int getProgress() {
		return _progress;
	}

	public long getTime() {
		return _time;
	}
	
	public Object getAdditional() {
		return _additional;
	}
}
