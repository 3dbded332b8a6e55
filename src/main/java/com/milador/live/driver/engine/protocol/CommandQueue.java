/*
 * Declares an empty class with no fields or methods.
 */
package com.milador.live.driver.engine.protocol;

public class CommandQueue
{
}
