package com.milador.live.penaccess.common;

/**
 * Class used to signal that a functionality requested was not supported
 * by the pen with the current configuration.
 *
 */
public class NotSupportedException extends Exception {
  /**
   * Carries no message or cause; only the type signals the condition.
   */
  private static final long serialVersionUID = 1L;
}
