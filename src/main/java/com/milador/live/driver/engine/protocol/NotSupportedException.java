/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package com.milador.live.driver.engine.protocol;

public class NotSupportedException extends Exception
{

    private static final long serialVersionUID = 1L;

}
