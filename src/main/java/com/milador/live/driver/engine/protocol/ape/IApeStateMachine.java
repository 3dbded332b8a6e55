/*
 * Callbacks that drive an APE transfer state machine: the current command, incoming object names,
 * data sizes and chunks, size hints, notifications, and the outcomes of start, end, delete and
 * cancel, each outcome passed as an Exception.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.penaccess.client.PenInputStream;

public interface IApeStateMachine {
	enum EMessageResponse {DeleteStrokes, DoNothing};

	CommandRequest getCurrentCommand();

	void handleWaitingForCommand();
	
	void handleMessageName(String aObjectId);
	
	void handleMessageData(int aDataSize);

	void handleMessageData(byte[] aData);
	
	void handleMessageStart(Exception aStatus);

	void handleMessageEnd(Exception aStatus);

	void handleMessageDataDeleted(Exception aStatus);
	
	boolean canDeleteData(Exception aError);
	
	void handleMessageCancelled(Exception aStatus);

	void handleNotification(PenInputStream aPayload);
	
	void handleMessageSizeHint(int aSizeHint);

	void log(String aMsg);
}
