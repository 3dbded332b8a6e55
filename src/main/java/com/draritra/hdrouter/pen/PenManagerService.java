/*
 * Runs as a foreground, sticky Android service that owns a PenManager, takes its callbacks as an
 * IPenAccessListener and forwards them to one client through IServiceListener. Most callbacks
 * become Event objects in a list capped at 100, each pushed to the listener as it is added;
 * failures and device lists go to the listener directly. When a pen hands over data, the bytes are
 * written as a file in the external cache directory, stored as an Envio with the app's last
 * location, deleted from the pen and announced with an EFileReceived event. A Bluetooth-off
 * broadcast switches the adapter back on and replaces the PenManager, which stays unstarted until
 * startSDK runs again.
 */
package com.draritra.hdrouter.pen;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.IPenData;
import com.milador.live.penaccess.client.ISettings;
import com.milador.live.penaccess.client.PenManager;
import com.milador.live.penaccess.common.NotSupportedException;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Status;
import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.NotificationActivity;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.FormLocation;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class PenManagerService extends Service implements IPenAccessListener {
	static final int NOTIFICATION_ID = 6661;
	/**
	 * Held weakly so the service does not keep a client alive; once the client is collected,
	 * getListener returns null and every notification is skipped.
	 */
	private WeakReference<IServiceListener> _listener;
	private PenManager _penManager;
	private Vector<Event> _events = new Vector<Event>();
	/**
	 * Set in onCreate and reused by bringMainActivityToFront to send its content intent.
	 */
	private Notification notification;
	private AlertDialog alertDialog;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // -1 is the fallback when the broadcast has no state, and it matches no case below.
	        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
	        
	        switch (state) {
				case BluetoothAdapter.STATE_OFF:
				{
					// Blocks for up to 30 seconds while the adapter is switched back on, before
					// the PenManager is replaced.
					secureEnableAdapter(bluetoothAdapter);
					// The old PenManager is stopped and the new one is not started here. startSDK
					// starts it.
					_penManager.stop();
					_penManager = new PenManager();
					IServiceListener listener = getListener();
					if (listener != null) {
						listener.handleBluetoothDisconnected();
					}
				}
		     }
	    }
	};

	@Override
	public void onCreate() {
		super.onCreate();
		_penManager = new PenManager();
		
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothReceiver, filter);
		
		// Builds the notification and enters the foreground, so notification is ready before any
		// bound client can call startSDK.
		keepAlwaysActiveOnForeground();
	}
	
	@Override
	public void onDestroy() {
		_penManager.stop();
		// Matches the registration in onCreate; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(bluetoothReceiver);
		super.onDestroy();
	}
	
	@Override	
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which is unused here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent aIntent) {
		// A new local binder per bind; clients call getService on it to reach this instance
		// directly, which only works within the same process.
		return new ServiceBinder();
	}
	
	public class ServiceBinder extends Binder {
		public PenManagerService getService() {
			return PenManagerService.this;
		}
	}
	
	public void requestSettings() throws NotSupportedException, IOException {
		_penManager.getSettings();
	}
	
	public void requestStatus() throws NotSupportedException, IOException {
		_penManager.getStatus();
	}
	
	public void requestInfo() throws NotSupportedException, IOException {
		_penManager.getInfo();
	}
	
	public void setListener(IServiceListener aListener) {
		// Replaces any earlier listener; passing null leaves getListener returning null.
		_listener = new WeakReference<IServiceListener>(aListener);
	}
	
	/*
	 * Start MiladorLiveSDK
	 * */
	public void startSDK(ISettings aSettings) {
		// Must be called again after a Bluetooth-off broadcast, which leaves a fresh, unstarted
		// PenManager in place.
		_penManager.start(this, this, aSettings);
	}
	
	/*
	 * Stop MiladorLiveSDK
	 * */
	public void stopSDK() {
		_penManager.stop();
	}
	
	public synchronized Vector<Event> getEvents() {
		Vector<Event> events = null;
		// Copies under the same lock as addEvent, so callers can iterate the snapshot while new
		// events keep being added or trimmed.
		if (_events != null) {
			events = new Vector<Event>();
			for (int i = 0; i < _events.size(); i++) {
				events.add(_events.elementAt(i));
			}
		}
		return events;
	}
	
	public void handleEnablingBluetooth() {
		addEvent(Event.EventEnum.EEnablingBluetooth);
	}
	
	public void handleBluetoothEnabled(boolean aEnabled) {
		IServiceListener listener = getListener();

		if (!aEnabled && listener != null) {
			// Only the failure case is reported; a successful enable adds no event.
			listener.handleFailure("Couldn't enable Bluetooth");
		}
	}

	public void handleDiscoveryStarted() {
		addEvent(Event.EventEnum.EDiscovering);
	}
	
	public void handleDiscoveryEnded(boolean aHasDevices) {
		// The event is always recorded; the listener is told directly only when nothing was found.
		addEvent(Event.EventEnum.EDiscoveryEnded, 
				aHasDevices ? "Found Devices" : "Found No Devices");
		if (!aHasDevices) {
			IServiceListener listener = getListener();
			if (listener != null) {
				listener.handleDiscoveryEnded(aHasDevices);
			}
		}
	}
	
	public void handleChooseDevice(BluetoothDeviceList aDevices) {
		// Any exception thrown by the listener is swallowed, so a failing client does not
		// propagate into the caller of this callback.
		try {
			IServiceListener listener = getListener();
			if (listener != null) {
				listener.handleChooseDevice(aDevices);
			}
		} catch (Exception aExc) {
		}
	}
	
	public void handleDiscoverPairedStarted() {
		addEvent(Event.EventEnum.EDiscoverPaired);
	}
	
	public void handleDiscoverPairedEnded(boolean aHasDevices) {
		addEvent(Event.EventEnum.EDiscoverPairedEnded, 
				aHasDevices ? "Found Paired Devices" : "Found No Paired Devices");
		if (!aHasDevices) {
			IServiceListener listener = getListener();
			if (listener != null) {
				listener.handleDiscoverPairedEnded(aHasDevices);
			}
		}
	}
	
	public void handlePairedDevices(BluetoothPairedDeviceList aDevices) {
		try {
			IServiceListener listener = getListener();
			if (listener != null) {
				listener.handlePairedDevices(aDevices);
			}
		} catch (Exception aExc) {
		}
	}
	
	public void handleWaitingForConnect() {
		addEvent(Event.EventEnum.EWaitingForConnect, "");
	}
	
	public void handleConnected(BluetoothDevice aDevice) {
		Log.d("PenManagerService", "handling connection");
		// The pen's Bluetooth name becomes the event's additional payload.
		addEvent(Event.EventEnum.EConnected, aDevice.getName());
	}
	
	public void handleDisconnected(BluetoothDevice aDevice) {
		Log.d("PenManagerService", "handling disconnection");
		addEvent(Event.EventEnum.EDisconnected, "");
	}
	
	public void handleData(final IPenData aPenData) {
		// This EPenToPhone event tracks the transfer: handleProgressChange updates it, and it is
		// set to 100 once retrieval finishes.
		final Event event = addEvent(Event.EventEnum.EPenToPhone);
		
		aPenData.addDataListener(new IPenData.IPenDataListener() {
				@Override
				public void handleDataRetrievalFailure(Exception aException) {
				}

				@Override
				public void handleDataDeleted() {
				}

				@Override
				public void handleSizeHint(long aSize) {
				}

				@Override
				public void handleDataRetrievalCancelled() {
				}

				@Override
				public void handleDataRetrieved() {
					// Marks the pen-to-phone step done before the phone-to-server step is
					// recorded.
					event.setProgress(100);
					addEvent(Event.EventEnum.EPhoneToServer);
					
					try {
						InputStream is = aPenData.getData();
						// The buffer is sized from available() and filled by a single read; an
						// empty result skips saving and is only logged.
						byte[] buf = new byte[is.available()];
						is.read(buf);
						
						if (buf != null && buf.length > 0) {
						
							boolean is_valid_file = true;
						
							if (is_valid_file == true) {
								// Use the pen's name if it stays in the cache folder, or a timestamped .stf2 name otherwise
								String stf_name = aPenData.getName();
								File fileDirection = new File(PenManagerService.this.getExternalCacheDir(), "");
								// The folder is created here if missing; a pen name such as "../x"
								// resolves outside it, so it is swapped for the current time in
								// ddMMyy_HHmmss form ending ".stf2".
								String fileName = UtilFileSystem.calculateTimeStampFileName(fileDirection, "ddMMyy_HHmmss", stf_name, "stf2");
								File file = new File(fileDirection, fileName);
								UtilFileSystem.write(file, buf);
								
								// write does nothing when external storage is not mounted
								// writable, leaving the file absent or empty so that the steps
								// below are skipped.
								if (file.length() > 0) {
									bringMainActivityToFront();
									
									vibratePhone();
									
									FormLocation lastLocation = getAppLastSavedLocation();
									
									Envio newEnvio = saveEnvioOnDatabase(fileName, lastLocation, fileDirection);
									
									// The pen copy is deleted only after the Envio has been saved,
									// so a failure earlier in this block leaves the data on the
									// pen.
									aPenData.deleteData();
									addEvent(Event.EventEnum.EFileReceived, newEnvio);
								}
							} else {
								Log.e("Pen manager", "Fichero STF2 no valido");
								if (SystemHelpers.isRemoteLogActive(getApplicationContext()) == true) {
									Mint.logEvent("Fichero STF2 no Valido. Marque el pidget de envio de nuevo."+buf.length);
								}
							}
						} else {
							Log.e("Pen manager", "No hay datos en el Boligrafo");
						}
					} catch (Exception aExc) {
						// Any exception in reading, writing or saving ends here and is reported
						// through the listener's handleFailure.
						Log.e("PenManager", aExc.toString());
						sendFailure(aExc.toString());
					}
				}
				
				@Override
				public void handleProgressChange(int aProgress) {
					event.setProgress(aProgress);
				}
		} );
	}

	public void handleNotification(com.milador.live.penaccess.responseobjects.Notification aNotification) {
		addEvent(Event.EventEnum.ENotification);
	}

	public void handleStatus(Status aStatus) {
		aStatus.getBattery();
		aStatus.getUsedMem();
	}
	
	public void handleInfo(Info aInfo) {
	}
	
	public void handleSettings(com.milador.live.penaccess.responseobjects.Settings aSettings) {
	}
	
	public void handleUnableToBond(String aErrorMessage) {
		sendFailure(aErrorMessage);
	}

	public void log(String aText) {
	}

	protected void sendFailure(String aReason) {
		IServiceListener listener = getListener();
		if (listener != null) {
			listener.handleFailure(aReason);
		}
	}
	
	protected Event addEvent(Event.EventEnum aEnum) {
		return addEvent(new Event(aEnum));
	}
	
	protected Event addEvent(Event.EventEnum aEnum, Object aAdditional) {
		return addEvent(new Event(aEnum, aAdditional));
	}
	
	protected synchronized Event addEvent(Event aEvent) {
		// With 100 entries stored, adding a 101st removes the one at index 0, leaving 100.
		_events.add(aEvent);
		// Keep only the most recent 100 events
		while (_events.size() > 100) {
			_events.removeElementAt(0);
		}
		
		IServiceListener listener = getListener();
		if (listener != null) {
			// The listener runs while the lock is held, so no other thread can add or read events
			// until it returns.
			listener.handleEvent(aEvent);
		}
		
		return aEvent;
	}
	
	protected IServiceListener getListener() {
		return _listener == null ? null : _listener.get();
	}
	
	private FormLocation getAppLastSavedLocation() {
		// Obtain the last saved location
		return ((HDRouter)getApplication()).getLastLocation();
	}
	
	private Envio saveEnvioOnDatabase(String fileName, FormLocation lastLocation, File fileDirection) {
		// Guardar envio en la BBDD
		EnviosDataSource datasource = new EnviosDataSource(getBaseContext());
		datasource.open();
		Envio newEnvio = new Envio(fileDirection.toString(), fileName, lastLocation);
		// The returned object, not the one built above, goes back to handleDataRetrieved and into
		// the EFileReceived event.
		newEnvio = datasource.saveEnvioAndReturnCopy(newEnvio);
		datasource.close();
		return newEnvio;
	}
	
	private void vibratePhone() {
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(300);
	}
	
	private void bringMainActivityToFront() {
		// Traer al top del activity principal
		try {
			// Reuses the notification's PendingIntent to open NotificationActivity; any exception
			// here is only logged.
			notification.contentIntent.send();
		}
		catch (Exception aExc) {
			Log.d("Intent", "Fallo al levantar el activity " + aExc.toString());
		}
	}
	
	private void keepAlwaysActiveOnForeground() {
		Intent intent = new Intent(this, NotificationActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing NotificationActivity to the front and
		// delivers the intent to it instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		// Build notification
		notification = new NotificationCompat.Builder(this)
			.setContentTitle("Draritra")
			.setContentText("HD Router")
			.setSmallIcon(R.drawable.icon)
			.setContentIntent(pendIntent).build();
		startForeground(NOTIFICATION_ID, notification);
	}


	private static Boolean secureEnableAdapter (BluetoothAdapter bAdapter) {
	
		Log.e("Pen manager", "DENTRO SECUREENABLEADAPTER antes del while");
		long endTimeMillis = System.currentTimeMillis() + 30 * 1000;	
		// Keep trying to enable the adapter until it is on or 30 seconds have passed
		while (bAdapter.getState() != BluetoothAdapter.STATE_ON
				&& System.currentTimeMillis() < endTimeMillis) {
			// enable() is not called again while the adapter is already connecting or turning on,
			// so each request has time to finish while the loop keeps polling.
			if ((bAdapter.getState() != BluetoothAdapter.STATE_CONNECTING) 
					&& (bAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)) {
					Log.e("Pen manager", "Intentando activar el bluetooth");
					bAdapter.enable();
			}
		};
		
		// True only if the adapter reached STATE_ON before the deadline.
		if (bAdapter.getState() == BluetoothAdapter.STATE_ON) {
			return true;

		}
		else {
			return false;
		}
	}
	
	/**
	 * Callbacks for the bound client: events, failures, device lists and the Bluetooth-off reset
	 * all arrive here, and each is skipped when no client is attached.
	 */
	public interface IServiceListener {
		void handleEvent(Event aEvent);
		void handleFailure(String aReason);
		void handleDiscoveryEnded(boolean aHasDevices);
		void handleChooseDevice(BluetoothDeviceList aDevices);
		void handleDiscoverPairedEnded(boolean aHasDevices);
		void handlePairedDevices(BluetoothPairedDeviceList aDevices);
		void handleBluetoothDisconnected();
	}
}
