package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.driver.di.impl.ObjectCreatorImpl;
import com.milador.live.driver.engine.DefaultSettings;
import com.milador.live.driver.engine.bluetooth.IStateMachine;
import com.milador.live.driver.engine.bluetooth.StateBase;
import com.milador.live.driver.engine.bluetooth.StateBluetoothServer;
import com.milador.live.driver.engine.bluetooth.StateBond;
import com.milador.live.driver.engine.bluetooth.StateCheckForBonded;
import com.milador.live.driver.engine.bluetooth.StateDiscoverBonded;
import com.milador.live.driver.engine.bluetooth.StateDiscovery;
import com.milador.live.driver.engine.bluetooth.StateEnableBluetooth;
import com.milador.live.driver.engine.bluetooth.StateRemoveBond;
import com.milador.live.driver.engine.bluetooth.StateStart;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;

/**
 * Pen access interface.
 */
public class PenManager implements IStateMachine {

    /**
     * Holds the current Bluetooth state. States advance the machine by calling moveToState(), and
     * each new state is started with init().
     */
    private IPenAccessListener _listener;
    private Context _context;
    private BluetoothDevice _device;
    private ISettings _settings;
    private boolean _stopped;
    private StateBase _curState;
    private boolean _autoDiscover;
    private boolean _scanForNewPen;

    /**
	 * Constructor for the <code>PenManager</code> class
	 */
    public PenManager() {
        // Starts in StateStart. The dependency injector is initialised on every construction.
        _curState = new StateStart();
        DependencyInjector.instance().initialise(new ObjectCreatorImpl());
    }

    /**
	 * Starts the bluetooth engine
	 * @param aContext Current context
	 * @param aDriverListener Callback interface to the client application
	 */
    public void start(Context aContext, IPenAccessListener aDriverListener) {
        start(aContext, aDriverListener, new DefaultSettings());
    }

    /**
     * Starts the bluetooth engine
     * @param aContext Current context
     * @param aDriverListener Callback interface to the client application
     * @param aSettings Settings
     */
    public void start(Context aContext, IPenAccessListener aDriverListener, ISettings aSettings) {
        // Cleared before init, so transitions the starting state requests are not dropped.
        _stopped = false;
        _context = aContext;
        _listener = aDriverListener;
        _settings = aSettings;
        // Both flags are read only here and later steer moveToState().
        _autoDiscover = aSettings.autoDiscover();
        _scanForNewPen = aSettings.scanForNewPen();

        _curState.init(_context, this, _listener);
    }

    /**
	 * Stops the bluetooth engine
	 */
    public synchronized void stop() {
        _stopped = true;
        
        _curState.stop();

        _curState = new StateStart();
    }

	/**
	 * Requests the settings from the pen
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getSettings() throws IOException, NotSupportedException {
        // Forwarded without locking to whatever state is current at the time of the call.
        _curState.getSettings();
    }

	/**
	 * Requests the status of the pen
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getStatus() throws IOException, NotSupportedException {
        _curState.getStatus();
    }

	/**
	 * Requests the info block from the pen.
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getInfo() throws IOException, NotSupportedException {
        _curState.getInfo();
    }

	/**
	 * Sets the time in the pen.
	 * @param aUtcTime The time
	 * @param aSetPenTimeListener Call back interface for when the receiver in the pen has sent notification
	 * @throws NotSupportedException
	 * @throws IOException
	 */
	public void setPenTime(long aUtcTime, SetPenTimeListener aSetPenTimeListener) throws NotSupportedException, IOException {
        _curState.setPenTime(aUtcTime, aSetPenTimeListener);
    }

	/**
	 * Sets the disconnect time (Time in minutes, after which the pen sleeps if in power save mode).
	 * @param aDisconnectTime The disconnect time in minutes
	 * @param aSetPenDisconnectTimeListener The callback interface
	 * @throws NotSupportedException
	 * @throws IOException
	 */
	public void setPenDisconnectTime(int aDisconnectTime, SetPenDisconnectTimeListener aSetPenDisconnectTimeListener) throws NotSupportedException, IOException {
        _curState.setPenDisconnectTime(aDisconnectTime, aSetPenDisconnectTimeListener);
	}

	/**
	 * Sets when the pen should send a notification if its memory is close to being full (in percentage points).
	 * @param aNotifyMemThrshld The threshold in % when a notification is sent if its close to being full.
	 * @param aSetPenNotifyMemThrshldListener The callback interface
	 * @throws NotSupportedException
	 * @throws IOException
	 */
	public void setPenNotifyMemThrshld(int aNotifyMemThrshld, SetPenNotifyMemThrshldListener aSetPenNotifyMemThrshldListener) throws NotSupportedException, IOException {
        _curState.setPenNotifyMemThrshld(aNotifyMemThrshld, aSetPenNotifyMemThrshldListener);
	}

	/**
	 * Cancels data retrieval from the pen.
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void cancelDataRetrieval() throws IOException, NotSupportedException {
        _curState.cancelDataRetrieval();
	}

	/**
	 * Moves the state machine to one of the predefined states
     * @param aState New state
     */
    @Override
    public synchronized void moveToState(EState aState) {
        // After stop(), transition requests are ignored and no state is created.
        if (_stopped) return;
        
        switch (aState) {
            case EnableBluetooth:
                _curState = new StateEnableBluetooth();
                break;
            case CheckForBonded:
                // With scanForNewPen set, the bonded check is skipped and discovery runs instead.
                if (_scanForNewPen) {
                    _curState = new StateDiscovery(_settings);
                } else {
                    _curState = new StateCheckForBonded(_settings);
                }
                break;
            case DiscoverBonded:
                _curState = new StateDiscoverBonded(_settings);
                break;
            case DiscoverDevices:
                // Discovery runs if either flag is set. Otherwise the server state waits for the
                // pen to connect.
                if (_scanForNewPen || _autoDiscover) {
                    _curState = new StateDiscovery(_settings);
                } else {
                    _curState = new StateBluetoothServer(_settings);
                }
                break;
            case Unbond:
                _curState = new StateRemoveBond();
                break;
            case Bond:
                _curState = new StateBond(_settings);
                break;
            case Server:
                _curState = new StateBluetoothServer(_settings);
                break;
            // For other values _curState is kept, so the init below runs on the current state
            // again.
            default:
                break;
        }
        // init runs while holding the lock. A moveToState() called from the same thread re-enters,
        // because Java monitors are reentrant.
        _curState.init(_context, this, _listener);
    }

    /**
     * Sets a bluetooth device to be used in the connection
     * @param aDevice The BluetoothDevice
     */
    @Override
    public void setDevice(BluetoothDevice aDevice) {
        // Not synchronized. The last value set is the device used for the connection.
        _device = aDevice;
    }

    /**
     * Gets the bluetooth device to be used in the connection
     * @return The BluetoothDevice
     */
    @Override
    public BluetoothDevice getDevice() {
        return _device;
    }
}
