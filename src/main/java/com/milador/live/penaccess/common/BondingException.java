package com.milador.live.penaccess.common;

/**
 * Class used to signal something went wrong regarding the Bluetooth bonding process
 * with the pen.
 *
 */
public class BondingException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Returns a fixed text whatever the cause; this exception carries no message.
   */
  @Override
  public String toString() 
  {
    return "Unable to bond";
  }
}
