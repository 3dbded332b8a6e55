/*
 * IOException carrying a protocol failure reason and an optional numeric status.
 */
package com.milador.live.driver.engine.protocol.ape;

import java.io.IOException;

public class ApeException extends IOException {
	private static final long serialVersionUID = 1L;

	private String _reason;
	private int _status;
	
	public ApeException(String aReason) {
		super(aReason);
		_reason = aReason;		
	}
	
	public ApeException(String aReason, int aStatus) {
		super(aReason);
		_reason = aReason;
		_status = aStatus;
	}
	
	public String toString() {
		return _reason;
	}
	
	/**
	 * Stays 0 unless the two-argument constructor was used; toString returns only the reason.
	 */
	public int status() {
		return _status;
	}
}
