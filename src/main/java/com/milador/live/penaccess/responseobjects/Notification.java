/*
 * Read-only pen notification: pidget id, whether data should be fetched, fill level and memory
 * threshold, with no setters.
 */
package com.milador.live.penaccess.responseobjects;

public class Notification extends ResponseObject {
  private int pId;
  private boolean pSend;
  private int pFillLevel;
  private int pMemThresh;

  public int getPidgetId() {
    return pId;
  }

  public boolean shouldGetData() {
    return pSend;
  }

  public int getFillLevel() {
    return pFillLevel;
  }

  public int getMemThresh() {
    return pMemThresh;
  }
}
