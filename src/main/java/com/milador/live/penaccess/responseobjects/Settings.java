/*
 * Pen settings result carrying a pen id and an optional exception; name, time, thresholds and
 * Bluetooth flags have no setters and keep Java defaults (0, false, null) unless filled by other
 * means. Only the pen id can be changed after construction.
 */
package com.milador.live.penaccess.responseobjects;

public class Settings extends ResponseObject {
  private long penId;
  private long time;
  private String name;
  private int notifyMemThrshld;
  private int disconnectTime;
  private boolean btDisc;
  private boolean btOn;
  private Exception _exception;

  public Settings(long aPenId, Exception aException) {
    penId = aPenId;
    _exception = aException;
  }

  public void setPenId(long aPenId) {
    penId = aPenId;
  }

  public Exception getException() {
    return _exception;
  }

  public boolean getBluetoothOn() {
    return btOn;
  }

  public boolean getDiscoverable() {
    return btDisc;
  }

  public String getName() {
    return name;
  }

  public long getTime() {
    return time;
  }

  public long getPenId() {
    return penId;
  }

  public int getNotifyMemThrshld() {
    return notifyMemThrshld;
  }

  public int getDisconnectTime() {
    return disconnectTime;
  }
}
