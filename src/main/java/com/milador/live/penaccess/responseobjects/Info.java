/*
 * Holds a pen's information: Bluetooth address, memory, vendor and product ids, firmware and pen
 * id, or the exception that stopped its retrieval. The constructor sets only the exception, so the
 * other fields keep their defaults unless set some other way. Derived values, the formatted
 * address and the serial, are computed on each call.
 */
package com.milador.live.penaccess.responseobjects;

import com.milador.live.driver.engine.bluetooth.PenUtil;
import com.milador.live.driver.engine.protocol.ape.PenSerialUtil;
import com.google.gson.Gson;

public class Info extends ResponseObject {
  private long btAddr;
  private long totalMem;
  private int vid;
  private int pid;
  private String fwVersion;
  private long id;
  private Exception _exception;

  public Info(Exception aException) {
    this._exception = aException;
  }

  public Exception getException() {
    return _exception;
  }

  public String getBluetoothAddress() {
    // Stored as a raw long; PenUtil turns it into text on each call.
    return PenUtil.formatBTAddress(btAddr);
  }

  public long getTotalMemory() {
    return totalMem;
  }

  public int getVendorID() {
    return vid;
  }

  public int getProductID() {
    return pid;
  }

  public String getFirmwareVersion() {
    return fwVersion;
  }

  public long getPenID() {
    return id;
  }
  
  /**
   * 
   * @return the Pen ID which is a 64-bit number
   */
  public long getID() {
    return id;
  }

  /**
   * 
   * @return the Pen Serial built from the Pen ID
   */
	public String getPenSerial() {
	  // The serial is derived from the same id that getPenID and getID return.
	  return new PenSerialUtil(id).toString();
  }
	
  @Override
  public String toString()
  {
	  // Creates a new Gson on each call rather than using the shared one in ResponseObject.
	  Gson gson = new Gson();
    return gson.toJson(this);
  }
}
