/*
 * Callbacks through which OBEX states report a transfer's start, name, data, end, cancellation or
 * deletion, and log text.
 */
package com.milador.live.driver.engine.protocol.obex;

public interface IObexStateMachine {
	public void handleMessageStart();
	public void handleMessageData(byte[] aData);
	public void handleMessageName(String aName);
	public void handleMessageCancelled();
	public void handleMessageEnd();
	public void handleMessageDataDeleted();
	public void log(String aStr);
}
