/*
 * Runs a bluetooth server socket on its own thread and serves one client at a time, handing each
 * connection's streams to the protocol. connect registers an adapter-off receiver and starts the
 * thread. When the adapter turns off, the receiver closes the server socket and the accept loop
 * ends; btUpdateState then waits for the adapter to come back on and calls connect again through
 * the handler. disconnect sets mClosed and closes receivers, streams and socket, with the stream
 * fields guarded by this object's lock on both threads.
 */
package com.milador.live.driver.engine.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.driver.di.IBluetoothAdapter;
import com.milador.live.penaccess.client.IPenAccessListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothServer implements Runnable
{
	private IPenAccessListener                  mListener;
	private IProtocol                           _protocol;
	private UUID                                _uid;
	private String                              _serverName;

	private IBluetoothAdapter.IBluetoothServerSocket _server;
	
	private Context mContext;
	private boolean mClosed;
	private boolean mConnected;
	private boolean mBTDisabled;
	
	private BroadcastReceiver mBTOffReceiver;
	private BroadcastReceiver mBTOnReceiver;
	private Handler mHandler;
	
	InputStream      mIStream;
	OutputStream     mOStream;
	
	public BluetoothServer(IPenAccessListener aListener, IProtocol aProtocol, UUID aUID, String aServer)
	{
		super();
		
		mListener    =        aListener;
		_protocol     =         aProtocol;
		_uid          =               aUID;
		_serverName   =            aServer;
		
		// Handler() binds to the looper of the thread that builds the server, so restarts posted
		// from btUpdateState run on that thread and not on the accept thread.
		mHandler      =         new Handler();
	}
	
	public void setContext(Context aContext)
	{
		mContext = aContext;
	}
	
	public synchronized void connect()
	{
		// The off receiver is built once and reused across restarts; since it unregisters itself
		// on STATE_OFF, each connect registers it again.
		if (mBTOffReceiver == null)
		{
			mBTOffReceiver = new BroadcastReceiver()
	        {
				@Override
				public void onReceive(Context aContext, Intent aIntent)
				{
					// Defaulting to STATE_ON means a broadcast without the extra is ignored.
					int state = aIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
					if (state == BluetoothAdapter.STATE_OFF)
					{
						aContext.unregisterReceiver(this);
						// Closing the server socket and setting mBTDisabled together end the
						// accept loop in run, which then takes the restart path.
						try { _server.close(); } catch (Exception e) { }
						mBTDisabled = true;
					}
				}
	        };
		}
		
        IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBTOffReceiver, filter);
        
		new Thread(this).start();
	}
	
	public synchronized void disconnect()
	{
		// Set first so that when the pending accept or protocol call fails, the loop stops and run
		// skips the restart path.
		mClosed = true;
		
		// Each step has its own try so a receiver that is not registered, which makes
		// unregisterReceiver throw, or a null stream does not stop the remaining cleanup.
		try { mContext.unregisterReceiver(mBTOffReceiver); } catch (Exception e) { }
		try { mContext.unregisterReceiver( mBTOnReceiver); } catch (Exception e) { }
		try { mOStream.close(); mOStream = null;} catch (Exception e) { }
	    try { mIStream.close(); mIStream = null;} catch (Exception e) { }
		try { _server.close(); } catch (Exception e) { }
	}
	
	public void run()
	{
		try
		{
		    _server = DependencyInjector.instance().getAdapter().listen(_uid, _serverName);
		}
		catch (Exception e)
		{
			// Without a server socket there is nothing to accept on, so this thread ends.
			return;
		}
		
		while (!mClosed && !mBTDisabled)
		{
			IBluetoothAdapter.IBluetoothSocket socket = null;
			// Reset on every pass so the finally block only closes this client's streams and a
			// failed accept leaves nothing from the previous client.
			mIStream = null;
			mOStream = null;
			BluetoothDevice device = null;
			mConnected = false;

			try
			{
				mListener.handleWaitingForConnect();
				mListener.log("Accepting bluetooth connections...");
				
				socket = _server.accept();
		    
				device = socket.getRemoteDevice();
			    
				// Set only after accept and getRemoteDevice succeed, so handleDisconnected is
				// reported only for a client that handleConnected was reported for.
				mConnected = true;
			    mListener.handleConnected(device);
			    mListener.log("Accepted!!");
			    
			    mIStream = socket.getInputStream();
			    mOStream = socket.getOutputStream();
			    
			    // The session runs inside init on this thread; once it returns or throws, the
			    // finally block closes both streams and the socket and the loop goes back to
			    // accept.
			    _protocol.init(mListener, mIStream, mOStream);
			}
			catch (Exception e)
			{
			}
			finally
			{
				// Same lock as disconnect, so the two threads do not close and null the stream
				// fields at the same time.
				synchronized (this)
				{
                    try { mOStream.close(); mOStream = null;} catch (Exception e) { }
                    try { mIStream.close(); mIStream = null;} catch (Exception e) { }
                    try { socket.close(); } catch (Exception e) { }
				}
			}
			
			if (mConnected)
			{
				mListener.handleDisconnected(device);
			}
		}
		
		// Only a loop ended by the adapter turning off, not by disconnect, goes on to wait for a
		// restart.
		if (!mClosed && mBTDisabled)
		{
			btUpdateState();
		}
	}
	
	// Restarts the server once bluetooth is turned back on
	private void btUpdateState()
	{
		if (mBTOnReceiver == null)
		{
			mBTOnReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context aContext, Intent aIntent)
				{
			    	// Defaulting to STATE_OFF means a broadcast without the extra does not trigger
			    	// a restart.
			    	int state = aIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					if (state == BluetoothAdapter.STATE_ON)
					{
						aContext.unregisterReceiver(this);
						mBTDisabled = false;
						mHandler.post(new Runnable()
						{
							public void run()
							{
								BluetoothServer.this.connect();
							}
						});
					}
				}
			};
		}
		
        IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		// If the adapter is already back on when the loop ends, no ACTION_STATE_CHANGED broadcast
		// would come, so connect is posted directly and the on receiver is not registered.
		if (DependencyInjector.instance().getAdapter().isEnabled())
		{
			mBTDisabled = false;
			mHandler.post(new Runnable()
			{
				public void run()
				{
					connect();
				}
			});
		}
		else
		{
	        mContext.registerReceiver(mBTOnReceiver, filter);
		}
	}

}
