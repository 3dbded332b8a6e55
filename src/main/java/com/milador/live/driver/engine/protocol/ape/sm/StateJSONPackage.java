/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.milador.live.driver.engine.protocol.ape.sm;

public class StateJSONPackage  {
}
