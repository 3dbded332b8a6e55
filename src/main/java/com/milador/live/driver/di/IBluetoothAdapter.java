package com.milador.live.driver.di;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Interface for classes to hide bluetooth implementation on different devices.
 *
 */
public interface IBluetoothAdapter {
	/**
	 * Wraps BluetoothSocket so code using the adapter can run against a substitute implementation.
	 * Methods mirror the platform class one to one.
	 */
	public interface IBluetoothSocket {
		/**
		 * @see BluetoothSocket
		 */
		public BluetoothDevice getRemoteDevice();

		/**
		 * @see BluetoothSocket
		 * @throws IOException
		 */
		public InputStream getInputStream() throws IOException;

		/**
		 * @see BluetoothSocket
		 * @throws IOException
		 */
		public OutputStream getOutputStream() throws IOException;
		
		/**
		 * @see BluetoothSocket
		 * @throws IOException
		 */
		public void close() throws IOException;
	}
	
	/**
	 * Server side of listen. accept returns each incoming connection as an IBluetoothSocket
	 * wrapper.
	 */
	public interface IBluetoothServerSocket {
		/**
		 * @see BluetoothServerSocket
		 * @throws IOException
		 */
		public IBluetoothSocket accept() throws IOException;

		/**
		 * @see BluetoothServerSocket
		 * @throws IOException
		 */
		public void close() throws IOException;
	}
	
	/**
	 * @see BluetoothAdapter
	 * @param aUID
	 * @param aServername
	 * @throws IOException
	 */
	public IBluetoothServerSocket listen(UUID aUID, String aServername) throws IOException;

	/**
	 * @see BluetoothAdapter
	 */
	public boolean isEnabled();

	/**
	 * @see BluetoothAdapter
	 */
	public boolean enable();

	/**
	 * @see BluetoothAdapter
	 */
	public Set<BluetoothDevice> getBondedDevices();

	/**
	 * @see BluetoothAdapter
	 */
	public boolean startDiscovery();
}
