package com.milador.live.penaccess.client;

/**
 * A callback interface for when a call to set the pen disconnect time has been executed.
 */
public interface SetPenDisconnectTimeListener {
    /**
     * Gets called when the call has been executed.
     */
    void setPenDisconnectTimeCompleted();

    /**
     * Gets called if the call has failed.
     * @param aException The exception that caused the call to fail.
     */
    void setPenDisconnectTimeFailed(Exception aException);
}
