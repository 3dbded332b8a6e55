/*
 * Part of the stand-in for the digital pen (see PenStandIn): a Robolectric shadow of the Bluetooth
 * host's adapter that keeps the RFCOMM server socket an app last opened with
 * listenUsingRfcommWithServiceRecord, and its service UUID. Robolectric's own shadow does not keep
 * it, so the pen would have nothing to connect to. Register it with
 * @Config(shadows = ShadowRfcommAdapter.class); it is still a ShadowBluetoothAdapter.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowRfcommAdapter extends ShadowBluetoothAdapter {
	private BluetoothServerSocket _serverSocket;
	private UUID _serviceUuid;

	@Implementation
	protected synchronized BluetoothServerSocket listenUsingRfcommWithServiceRecord(String aName, UUID aUuid)
			throws IOException {
		_serverSocket = super.listenUsingRfcommWithServiceRecord(aName, aUuid);
		_serviceUuid = aUuid;
		notifyAll();
		return _serverSocket;
	}

	/**
	 * The server socket last opened, waiting up to aMillis for one; null if none was opened.
	 */
	public synchronized BluetoothServerSocket awaitServerSocket(long aMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + aMillis;
		while (_serverSocket == null && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return _serverSocket;
	}

	public synchronized UUID getServiceUuid() {
		return _serviceUuid;
	}
}
