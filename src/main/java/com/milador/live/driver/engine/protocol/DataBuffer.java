/*
 * Builds a byte array by appending values big-endian through a DataOutputStream over an in-memory
 * stream. Each write returns this so calls can be chained, and exceptions from writes are
 * swallowed. toArray copies out everything written so far.
 */
package com.milador.live.driver.engine.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DataBuffer
{
    private ByteArrayOutputStream _bstream;
    private DataOutputStream _stream;
    
    public DataBuffer()
    {
        super();
        _bstream = new ByteArrayOutputStream();
        _stream = new DataOutputStream(_bstream);
    }
    
    /**
     * Only the byte's 8 bits are written.
     */
    public DataBuffer write(byte aByte)     { try {         _stream.writeByte(aByte); } catch (Exception e) { } return this; }
    /**
     * Writes the low 16 bits of the int, high byte first: 0x1234 gives the bytes 0x12 then 0x34.
     */
    public DataBuffer writeShort(int aShort) { try {       _stream.writeShort(aShort); } catch (Exception e) { } return this; }
    
    public DataBuffer write(byte[] aBytes)  { try { _stream.write(aBytes); } catch (Exception e) { } return this; }
    public DataBuffer write(byte[] aBytes, int aOffset, int aLength)  { try { _stream.write(aBytes, aOffset, aLength); } catch (Exception e) { } return this; }
    
    public byte[] toArray()
    {
        // Stays null if flushing or copying throws, so a caller gets null rather than an empty
        // array.
        byte[] result = null;
        try
        {
            _stream.flush();
            _bstream.flush();
            result = _bstream.toByteArray();
        }
        catch (Exception e) { }
        return result;
    }

    public void close()
    {
        try { _bstream.close(); } catch (Exception e) { }
        try {   _stream.close(); } catch (Exception e) { }
    }
}
