package com.milador.live.penaccess.client;

/**
 * A callback interface for when a call to set the pen memory notification threshold has been executed.
 */
public interface SetPenNotifyMemThrshldListener {
    /**
     * Gets called when the call has been executed.
     */
    void setPenNotifyMemThrshldCompleted();

    /**
     * Gets called if the call has failed.
     * @param aException The exception that caused the call to fail.
     */
    void setPenNotifyMemThrshldFailed(Exception aException);
}
