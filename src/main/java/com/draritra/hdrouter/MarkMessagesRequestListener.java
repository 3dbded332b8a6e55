package com.draritra.hdrouter;

/**
 * Callbacks report the id of the message that was marked, or that the request failed.
 */
public interface MarkMessagesRequestListener {
	public void markedAsSeen(int messageId);
	public void markedAsAcepted(int messageId);
	public void onRequestFailure();
}
