/*
 * Receives incoming data packages and a completion signal, and reports how much data is available.
 */
package com.milador.live.driver.engine.protocol.ape;

public interface IPenInput {

	public void handlePackage(byte[] aBytes);
	
	public void handleCompleted();

	public int available();
	
}
