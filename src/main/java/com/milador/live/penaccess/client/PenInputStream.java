package com.milador.live.penaccess.client;

import java.io.InputStream;
import java.util.Vector;

/**
 * Input stream class for data
 */
public class PenInputStream extends InputStream {
	private Vector<byte[]> _arrays = new Vector<byte[]>();
	/**
	 * This is a counter kept apart from the stored arrays. addPackage(int) and setDataSize change
	 * it without adding bytes, and read() lowers it by each byte it returns.
	 */
	private int _available;
	private int _bufferPtr;
	private int _bytePtr;

	/**
	 * Adds an array to be read by the stream
	 * @param aBytes 
	 */
	public void addPackage(byte[] aBytes) {
		_arrays.add(aBytes);
		_available += aBytes.length;
	}

	/**
	 * Adds a number of bytes to the counter to be available to be read by the stream
	 * @param aSize Size...
	 */
	public void addPackage(int aSize) {
		_available += aSize;
	}

	/**
	 * Not implemented
	 * @return Always null
	 */
	public byte[] getCommand()
	{
		return null;
	}
	
	/**
	 * Sets the estimated number of bytes contained in the stream
	 * @param aSize The size
	 */
	public void setDataSize(int aSize) {
		_available = aSize;
	}

    /**
     * Gets the size of the stream
     * @return Number of available bytes to read
     */
    @Override
    public int available() {
		return _available;
    }

	/**
	 * Read all available bytes from the stream
	 * @return Array of bytes returned
	 */
	public byte[] toArray() {
		byte[] newArr = new byte[available()];
		for (int i=0;i<newArr.length;i++) {
			newArr[i] = (byte)read();
		}
		
		return newArr;
	}

	/**
	 * Reads all available bytes in the stream, except the last one
	 * @return Array of bytes returned
	 */
	public byte[] toJSONArray() {
		// Drops the last available byte. With available() at 0 the array size is -1, which throws
		// NegativeArraySizeException.
		byte[] newArr = new byte[available()-1];
		for (int i=0;i<newArr.length;i++) {
			newArr[i] = (byte)read();
		}
		
		return newArr;
	}

	@Override
	public int read() {
		int ret = -1;

        // When the current array is used up, moves to the next one. Empty arrays are passed over
        // this way, and -1 is returned once all are consumed.
        if (_bufferPtr<_arrays.size()) {
            byte[] curBuf = _arrays.elementAt(_bufferPtr);
            if (_bytePtr < curBuf.length) {
                ret = (curBuf[_bytePtr++] & 0xff);
                _available--;
            } else {
                _bufferPtr++;
                _bytePtr = 0;
                ret = read();
            }
		}

        return ret;
	}

	@Override
	public int read(byte[] aArray) {
		int ret = 0;

		// Bounded by the available() counter, not by the bytes actually stored. -1 once the
		// counter is used up.
		int avail = available();
		while (ret < aArray.length && ret < avail) {
			aArray[ret] = (byte)read();
			ret++;
		}

		return ret == 0 && aArray.length > 0 ? -1 : ret;
	}

	@Override
	public int read(byte[] aArray, int aOffset, int aLength) {
		int ret = 0;

		// Stores at most aLength values and stops at the end of the stored bytes, where -1 is
		// returned when none was read.
		int b;
		while (ret < aLength && (b = read()) >= 0) {
			aArray[ret+aOffset] = (byte)b;
			ret++;
		}
		return ret == 0 && aLength > 0 ? -1 : ret;
	}

    @Override
    public void close() {
		// Nothing to do...
	}
	
	@Override
	public void reset() {
		// Rewinds to the first stored array. The available() counter is left as it is.
		_bufferPtr = 0;
		_bytePtr = 0;
	}
}
