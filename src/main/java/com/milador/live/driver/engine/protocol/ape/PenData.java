/*
 * Gathers the result of one pen data transfer and reports it to a single listener. Received
 * packages are appended to a PenInputStream and turned into percentage progress against the size
 * hint. getDataComplete, deleteComplete and cancelComplete record the outcome and mark the
 * transfer complete. A listener added after completion immediately gets handleDataRetrieved, or
 * handleDataRetrievalFailure when an exception is stored. deleteData and cancelDataRetrieval
 * forward to the protocol only after setProtocol has supplied one.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.penaccess.client.IPenData;
import com.milador.live.penaccess.client.PenInputStream;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;

public class PenData implements IPenData {

	private IProtocol _protocol;
	private IPenDataListener _listener;

	private Exception _exception;
	private boolean _complete;
	
	private long _sizeHint;
	private PenInputStream _stream;
	
	private String _name;
	private long _penId;

	private boolean _encrOn;
	private int _curProgress;
	private int _prevProgress;
	
	public PenData(Exception aException) {
		_exception = aException;
		_stream = new PenInputStream();
		// Starting at -1 makes the first computed percentage, even 0, count as a change, so it
		// gets reported.
		_prevProgress = -1;
	}
	
	public void setProtocol(IProtocol aProtocol) {
		_protocol = aProtocol;
	}	
	
	public Exception getException() {
		return _exception;
	}
	
	public void setException(Exception aException) {
		_exception = aException;
	}
	
	public void setPenId(long aPenId) {
		_penId = aPenId;
	}
	
	public void setEncrOn(boolean aEncrOn) {
		_encrOn = aEncrOn;
	}
	
	public void setSizeHint(long aSizeHint) {
		_sizeHint = aSizeHint;
		IPenDataListener listener = getListener();
		if (listener != null) {
			listener.handleSizeHint(aSizeHint);
		}
	}
	
	public void setName(String aName) {
		_name = aName;
	}
	
	public void addPackage(byte[] aBytes) {
		_stream.addPackage(aBytes);
		IPenDataListener listener = getListener();
		if (listener != null) {
			if (_sizeHint > 0) {
				// Compares bytes available so far against the hint: 512 of 2048 gives 25, and 1100
				// of 1000 gives 110, which is stored as is but reported as 100.
				_curProgress = (int)(_stream.available() * 100 / _sizeHint);
				if (_curProgress != _prevProgress) {
					_prevProgress = _curProgress;
					listener.handleProgressChange(_curProgress <= 100 ? _curProgress : 100);
				}
			} else {
				// Without a positive hint, every package reports -1 instead of a percentage.
				listener.handleProgressChange(-1);
			}
		}		
	}
	
	public synchronized void getDataComplete(Exception aException) {
		// A retrieval that already completed keeps its outcome, so a later disconnect does not
		// report it again as failed.
		if (_complete) {
			return;
		}
		_exception = aException;
		_complete = true;
		IPenDataListener listener = getListener();
		if (listener != null) {
			if (_exception == null) {
				listener.handleDataRetrieved();
			} else { 
				listener.handleDataRetrievalFailure(_exception);
			}
		}
	}
	
	/**
	 * Unlike getDataComplete, this has no completion check, so it reports even after an earlier
	 * outcome; a delete failure goes to handleDataRetrievalFailure.
	 */
	public synchronized void deleteComplete(Exception aException) {
		_exception = aException;
		_complete = true;
		IPenDataListener listener = getListener();
		if (listener != null) {
			if (_exception == null) {
				listener.handleDataDeleted();
			} else {
				listener.handleDataRetrievalFailure(_exception);
			}
		}
	}

	public synchronized void cancelComplete(Exception aException) {
		_exception = aException;
		_complete = true;
		IPenDataListener listener = getListener();
		if (listener != null) {
			// An ApeException with STATUS_USER_ABORT, as ApeHeader.isError builds it, counts as a
			// cancellation rather than a failure.
			if (_exception == null || ((_exception instanceof ApeException) && ((ApeException)_exception).status() == Commands.STATUS_USER_ABORT)) {
				listener.handleDataRetrievalCancelled();
			} else {
				listener.handleDataRetrievalFailure(_exception);
			}
		}		
	}
	
	
	
	/*
	 * PenData 
	 */
	
	public synchronized void addDataListener(IPenDataListener aListener) {
		// Replaces any earlier listener.
		_listener = aListener;
		if (_complete) {
			if (_exception == null) {
				aListener.handleDataRetrieved();
			} else { 
				aListener.handleDataRetrievalFailure(_exception);
			}
		}
	}

	public void setDataSize(int aSize) {
		_stream.setDataSize(aSize);
	}
	
	public PenInputStream getData() {
		return _stream;
	}

	public void deleteData() throws IOException, NotSupportedException {
		if (_protocol != null) {
			_protocol.delete(Commands.STROKES_STF2);
		}
	}

	public void cancelDataRetrieval() throws IOException, NotSupportedException {
		if (_protocol != null) {
			_protocol.cancelDataRetrieval();
		}
	}

	public String getName() {
		return _name;
	}

	public long getPenId() {
		return _penId;
	}

	public String getPenSerial() {
		// Throws NumberFormatException when the pen id's halves are out of range, for example the
		// default id 0 before setPenId is called.
		return new PenSerialUtil(_penId).toString();
	}
	public boolean getEncryptionOn() {
		return _encrOn;
	}

	
	private IPenDataListener getListener() {
		return _listener;
	}



	
}
