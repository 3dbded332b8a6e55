package com.milador.live.driver.engine;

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
		// Stores the name as given. Null is accepted and returned unchanged.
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
