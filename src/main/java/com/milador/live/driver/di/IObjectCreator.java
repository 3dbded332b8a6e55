/*
 * Factory contract that supplies the IBluetoothAdapter handed out by DependencyInjector.
 */
package com.milador.live.driver.di;

public interface IObjectCreator {
	IBluetoothAdapter getAdapter();
}
