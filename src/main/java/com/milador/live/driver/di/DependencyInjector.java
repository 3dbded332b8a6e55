/*
 * Process-wide singleton that forwards getAdapter to the IObjectCreator passed to initialise;
 * initialise must run before getAdapter, because _adapter stays null until then.
 */
package com.milador.live.driver.di;

public class DependencyInjector implements IObjectCreator {
	public static DependencyInjector instance() {
		if (_singleton == null) {
			_singleton = new DependencyInjector();
		}
		return _singleton;
	}

	private DependencyInjector() {
	}
	
	public void initialise(IObjectCreator aAdapter) {
		_adapter = aAdapter;
	}
	
	/**
	 * @see com.milador.live.driver.di.IObjectCreator#getAdapter()
	 */
	public IBluetoothAdapter getAdapter() {
		return _adapter.getAdapter();
	}

	private static DependencyInjector _singleton;
	
	private IObjectCreator _adapter;
}
