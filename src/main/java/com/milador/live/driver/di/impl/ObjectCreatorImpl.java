/*
 * Lazily builds one BluetoothAdapterImpl on the first getAdapter call and returns it afterwards;
 * the field is static, so every ObjectCreatorImpl instance shares it.
 */
package com.milador.live.driver.di.impl;

import com.milador.live.driver.di.IBluetoothAdapter;
import com.milador.live.driver.di.IObjectCreator;

public class ObjectCreatorImpl implements IObjectCreator {
	/**
	 * @see com.milador.live.driver.di.IObjectCreator#getAdapter()
	 */
	public IBluetoothAdapter getAdapter() {
		if (_btSingleton == null) {
			_btSingleton = new BluetoothAdapterImpl();
		}
		return _btSingleton;
	}
	
	private static IBluetoothAdapter _btSingleton;
}
