/*
 * Native validator for STF2 bytes; the library loads when the class initialises.
 */
package com.milador.stf2validator;

public final class STF2Validator {
	static {
		System.loadLibrary("stf2validator");
	}

	public native boolean isValid(byte[] stf2data);

}
