package com.draritra.hdrouter;

/**
 * Callbacks report how many messages were marked, or that the request failed.
 */
public interface MarkMessagesRequestListener {
	public void markedAsSeen(int numMessages);
	public void markedAsAcepted(int numMessages);
	public void onRequestFailure();
}
