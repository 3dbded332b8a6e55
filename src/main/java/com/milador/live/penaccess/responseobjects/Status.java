package com.milador.live.penaccess.responseobjects;

public class Status extends ResponseObject {
  /**
   * Readings have no setters, so they keep defaults unless filled reflectively; hasCA therefore
   * reads false when not retrieved.
   */
  private int battery;
  private long usedMem;
  private boolean memFull;
  private boolean encrOn;
  /**
   * True if the pen has a valid Certificate Authority, false otherwise. False also if not retrieved.
   */
  private boolean hasCA;
  private long penId;
  private Exception _exception;

  /**
   * Leaves penId at 0 until setPenId is called.
   */
  public Status(Exception aException) {
    this._exception = aException;
  }

  public Status(long aPenId, Exception aException) {
    penId = aPenId;
    this._exception = aException;
  }

  public void setPenId(long aPenId) {
    penId = aPenId;
  }

  public Exception getException() {
    return _exception;
  }

  public int getBattery() {
    return battery;
  }

  public long getUsedMem() {
    return usedMem;
  }

  public boolean getMemFull() {
    return memFull;
  }

  public long getPenId() {
    return penId;
  }

  public boolean getEncrOn() {
    return encrOn;
  }
  
  /**
   * Whether pen has valid Cert Authority or not. False also if not retrieved.
   */
  public boolean getHasCA() {
  	return hasCA;
  }
}
