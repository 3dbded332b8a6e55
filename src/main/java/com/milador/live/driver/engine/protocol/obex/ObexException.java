/*
 * IOException whose toString returns the given reason; getMessage stays null because no message
 * reaches the superclass.
 */
package com.milador.live.driver.engine.protocol.obex;

import java.io.IOException;

public class ObexException extends IOException {
	private static final long serialVersionUID = 1L;
	private String _reason;

	public ObexException(String aReason){
		_reason = aReason;
	}
	
	public String toString(){
		return _reason;
	}
}
