package com.milador.live.penaccess.client;

import com.milador.live.penaccess.common.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for receiving data from pen.
 */
public interface IPenData {
	/**
	 * Getter for the data input stream which contains the data from the pen.
	 * 
	 * @return Data input stream
	 */
	public InputStream getData();

	/**
	 * Gets the Pen ID
	 * @return Pen ID
	 */
	public long getPenId();
	
	/**
	 * Gets the pen name
	 * @return Pen name
	 */
	public String getName();

	/**
	 * Gets the pen serial number
	 * @return Pen serial number
	 */
	public String getPenSerial();

    /**
     * Gets information regarding authentication mode
     * @return True if pen uses authentication, else false
     */
	public boolean getEncryptionOn();

	/**
	 * Cancels data from being retrieved.
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void cancelDataRetrieval() throws IOException, NotSupportedException;

	/**
	 * Deletes data.
	 * @throws IOException
	 * @throws NotSupportedException
	 */
	public void deleteData() throws IOException, NotSupportedException;

	/**
     * Data listener interface.
     */
    public interface IPenDataListener {
        /**
         * Callback method for data size changes
         * @param aNewSize The new size
         */
        void handleSizeHint(long aNewSize);

        /**
         * Callback method for data retrieval
         */
        void handleDataRetrieved();

        /**
         * Callback method for when data has been cancelled
         */
        void handleDataRetrievalCancelled();

        /**
         * Callback method for data retrieval failure
         */
        void handleDataRetrievalFailure(Exception aException);

        /**
         * Callback method for retrieval of data
         * @param aProgress Progress report
         */
        void handleProgressChange(int aProgress);

        /**
         * Callback method for when data has been deleted
         */
        void handleDataDeleted();
    }

    /**
     * Adds a listener for data events.
     * @param aListener The data listener
     */
    public void addDataListener(IPenDataListener aListener);
}
