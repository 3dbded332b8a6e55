package com.draritra.hdrouter.pen;

import com.milador.live.driver.engine.DefaultSettings;

/**
 * Ajustes del driver: los de DefaultSettings, salvo la búsqueda de un bolígrafo nuevo.
 */
public class PenSettings extends DefaultSettings {

	private final boolean scanForNewPen;

	public PenSettings(boolean scanForNewPen) {
		this.scanForNewPen = scanForNewPen;
	}

	@Override
	public boolean scanForNewPen() {
		return scanForNewPen;
	}
}
