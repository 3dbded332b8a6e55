package com.milador.live.penaccess.client;

/**
 * A callback interface for when a call to set the pen time has been executed.
 */
public interface SetPenTimeListener {
    /**
     * Gets called when the call has been executed.
     */
    void setPenTimeCompleted();

    /**
     * Gets called if the call has failed.
     * @param aException The exception that caused the call to fail.
     */
    void setPenTimeFailed(Exception aException);
}
