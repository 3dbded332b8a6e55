/*
 * Implements IBluetoothAdapter over the Android default BluetoothAdapter and looks that adapter up
 * again on every call instead of keeping a reference. The two inner classes wrap Android server
 * and client sockets and forward each call unchanged, so callers only handle the interface types.
 * listen opens an RFCOMM server socket, and its accept returns each incoming connection as a new
 * BluetoothSocketImpl.
 */
package com.milador.live.driver.di.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.milador.live.driver.di.IBluetoothAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothAdapterImpl implements IBluetoothAdapter {
	/**
	 * Created by BluetoothServerSocketImpl.accept, once for each accepted connection.
	 */
	public class BluetoothSocketImpl implements IBluetoothSocket {
		/**
		 * Creates a new instance of the wrapper class for the Android API on
		 * bluetooth.
		 * 
		 * @param aSocket
		 */
		BluetoothSocketImpl(BluetoothSocket aSocket) {
			_socket = aSocket;
		}

		/**
		 * @see com.milador.live.driver.di.IBluetoothAdapter.IBluetoothSocket#getRemoteDevice()
		 */
		public BluetoothDevice getRemoteDevice() {
			return _socket.getRemoteDevice();
		}

		/**
		 * @see com.milador.live.driver.di.IBluetoothAdapter.IBluetoothSocket#getInputStream()
		 */
		public InputStream getInputStream() throws IOException {
			return _socket.getInputStream();
		}

		/**
		 * @see com.milador.live.driver.di.IBluetoothAdapter.IBluetoothSocket#getOutputStream()
		 */
		public OutputStream getOutputStream() throws IOException {
			return _socket.getOutputStream();
		}
		
		/**
		 * @see BluetoothSocket#close()
		 */
		public void close() throws IOException {
			_socket.close();
		}

		private BluetoothSocket _socket;
	}

	public class BluetoothServerSocketImpl implements IBluetoothServerSocket {
		/**
		 * Creates a new instance of the wrapper class for the Android API on
		 * bluetooth.
		 * 
		 * @param aSocket
		 */
		BluetoothServerSocketImpl(BluetoothServerSocket aSocket) {
			_socket = aSocket;
		}

		/**
		 * @see com.milador.live.driver.di.IBluetoothAdapter.IBluetoothServerSocket#accept()
		 */
		public IBluetoothSocket accept() throws IOException {
			// The Android accept blocks until a client connects. Only a successful result is
			// wrapped; an IOException passes straight to the caller.
			return new BluetoothSocketImpl(_socket.accept());
		}

		/**
		 * @see com.milador.live.driver.di.IBluetoothAdapter.IBluetoothServerSocket#close()
		 */
		public void close() throws IOException {
			_socket.close();
		}

		private BluetoothServerSocket _socket;
	}

	/**
	 * @see com.milador.live.driver.di.IBluetoothAdapter#listen(java.util.UUID,
	 *      java.lang.String)
	 */
	public IBluetoothServerSocket listen(UUID aUID, String aServername)
			throws IOException {
		// Android's method takes the service name before the UUID, which is the reverse of this
		// interface's parameter order. The name and UUID are published as a service record so that
		// clients can find the server.
		return new BluetoothServerSocketImpl(BluetoothAdapter
				.getDefaultAdapter().listenUsingRfcommWithServiceRecord(
						aServername, aUID));
	}

	/**
	 * @see com.milador.live.driver.di.IBluetoothAdapter#isEnabled()
	 */
	public boolean isEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	/**
	 * @see com.milador.live.driver.di.IBluetoothAdapter#enable()
	 */
	public boolean enable() {
		return BluetoothAdapter.getDefaultAdapter().enable();
	}

	/**
	 * @see com.milador.live.driver.di.IBluetoothAdapter#getBondedDevices()
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	}

	/**
	 * @see com.milador.live.driver.di.IBluetoothAdapter#startDiscovery()
	 */
	public boolean startDiscovery() {
		// Found devices arrive later as broadcasts; the boolean only says whether the scan could
		// be started.
		return BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}
}
