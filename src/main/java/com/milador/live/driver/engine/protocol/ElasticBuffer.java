/*
 * Collects bytes in an array that doubles when full and decodes them as UTF-8 text; clear only
 * resets the count and keeps the allocated array for reuse.
 */
package com.milador.live.driver.engine.protocol;

public class ElasticBuffer
{
    public ElasticBuffer() { this(16); }
    
    public ElasticBuffer(int aSize)
    {
        super();
        
        _buffer = new byte[aSize];
    }
    
    public void addByte(byte aByte)
    {
        // Grows before writing when the count reaches capacity: the 17th byte into the default
        // 16-byte array moves everything into a 32-byte array.
        if (_curSize == _buffer.length) grow();
        
        _buffer[_curSize] = aByte;
        
        _curSize++;
    }
    
    public int getLength()
    {
        return _curSize;
    }
    
    public void clear()
    {
        _curSize = 0;
    }
    
    protected void grow()
    {
        byte[] tmp = new byte[_buffer.length * 2];
        
        System.arraycopy(_buffer, 0, tmp, 0, _buffer.length);
        
        _buffer = tmp;
    }
    
    public String toString()
    {
        String result = null;
        
        // Only the first _curSize bytes are decoded; if the UTF-8 lookup throws, the platform
        // default charset is used.
        try { result = new String(_buffer, 0, _curSize, "UTF-8"); } catch (Exception e) { result = new String(_buffer, 0, _curSize); }
        
        return result;
    }

    /**
     * Bytes at and past _curSize are stale after clear and are never read.
     */
    byte[] _buffer;
    int    _curSize;
}
