package com.milador.live.driver.engine.bluetooth;

/**
 * Pen device from Bluetooth
 * 
 */
public class PenDevice {
	/**
	 * Constructor
	 * 
	 * @param aName name of the pen
	 */
	public PenDevice(String aName) {
		// The name is stored unchecked, null included, and returned as is.
		_name = aName;
	}

	/**
	 * get String representation of name
	 * 
	 * @return String representation
	 */
	public String getName() {
		return _name;
	}

	private String _name;
}
