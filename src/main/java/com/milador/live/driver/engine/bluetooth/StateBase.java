package com.milador.live.driver.engine.bluetooth;

import android.content.Context;

import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;

/**
 * Base for driver states. The pen operations here throw IOException, so only states that override
 * them accept requests.
 */
public abstract class StateBase {
	/**
	 * Constructor
	 */
	public StateBase() {
	}

	/**
	 * Make instance ready.
	 * 
	 * @param aContext
	 *            android context
	 * @param aMachine
	 *            state machine that uses this state
	 * @param aListener
	 *            for asynchronous messeages
	 */
	public void init(Context aContext, IStateMachine aMachine,
			IPenAccessListener aListener) {
		// The context is stored before start because start implementations register receivers
		// through getContext.
		_context = aContext;
		start(aMachine, aListener);
	}

	/**
	 * Get settings
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getSettings() throws IOException, NotSupportedException {
		throw new IOException();
	}

	/**
	 * Get status
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getStatus() throws IOException, NotSupportedException {
		throw new IOException();
	}

	/**
	 * Get Info
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void getInfo() throws IOException, NotSupportedException {
		throw new IOException();
	}

	/**
	 * Set the pen time
	 */
	public void setPenTime(long aUtcTime, SetPenTimeListener aSetPenTimeListener)
			throws NotSupportedException, IOException {
		throw new IOException();
	}

	/**
	 * Set the pen disconnect time
	 */
	public void setPenDisconnectTime(int aDisconnectTime,
			SetPenDisconnectTimeListener aSetPenDisconnectTimeListener)
			throws NotSupportedException, IOException {
		throw new IOException();
	}

	/**
	 * Set the pen memory notification threshold
	 */
	public void setPenNotifyMemThrshld(int aNotifyMemThrshld,
			SetPenNotifyMemThrshldListener aSetPenNotifyMemThrshldListener)
			throws NotSupportedException, IOException {
		throw new IOException();
	}

	/**
	 * Cancel Dataretrieval
	 * 
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void cancelDataRetrieval() throws IOException,
			NotSupportedException {
		throw new IOException();
	}

	/**
	 * Null until init has run.
	 */
	public Context getContext() {
		return _context;
	}

	/**
	 * Initialization of state
	 */
	abstract public void start(IStateMachine aMachine,
			IPenAccessListener aListener);

	/**
	 * Clean up state
	 */
	abstract public void stop();

	private Context _context;
}
