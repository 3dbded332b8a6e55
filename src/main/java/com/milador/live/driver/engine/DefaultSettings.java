/*
 * Settings that turn every option off: because enableDP201 is false, StateBluetoothServer picks
 * the APE protocol and the discovery states match pens by Bluetooth address range rather than by
 * DP-201 name prefixes.
 */
package com.milador.live.driver.engine;

import com.milador.live.penaccess.client.ISettings;

/**
 * Class for driver specific settings.
 */
public class DefaultSettings implements ISettings {
	private static final long serialVersionUID = 1L;

	/**
	 * @see com.milador.live.penaccess.client.ISettings#enableDP201()
	 */
	public boolean enableDP201() {
		return false;
	}

	/**
	 * @see com.milador.live.penaccess.client.ISettings#autoDiscover()
	 */
	public boolean autoDiscover() {
		return false;
	}

	/**
	 * @see com.milador.live.penaccess.client.ISettings#scanForNewPen()
	 */
	public boolean scanForNewPen() {
		return false;
	}
}
