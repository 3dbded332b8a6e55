package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.Commands;
import com.milador.live.driver.engine.protocol.obex.IObexStateMachine;
import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Base class for the OBEX state machine.
 * This class acts as the base for all states
 */
public abstract class ObexStateBase extends Commands {
    private IObexStateMachine _machine;
    protected InputStream _istream;
    private OutputStream _ostream;
    private boolean _cancelled;
    private boolean _deleted;

    /**
     * Constructor for the <code>ObexStateBase</code> class
     */
    public ObexStateBase() {
    }

    /**
     * Initializes the <code>ObexStateBase</code> class,
     * running the state handler
     * @param aMachine The state machine
     * @param aIStream The input stream connected to the bluetooth client
     * @param aOStream The output stream connected to the bluetooth client
     * @return The new OBEX state
     * @throws IOException 
     */
    public ObexStateBase init(IObexStateMachine aMachine, InputStream aIStream, OutputStream aOStream) throws IOException {
        // The streams must be set before run(), since every state reads and writes through them.
        _machine = aMachine;
        _istream = aIStream;
        _ostream = aOStream;
        return run();
    }

    public void delete() throws IOException {}

    public void setDeleted() {
        _deleted = true;
    }

    /**
     * Checks if the user has requested this states deletion
     * @return True if the user has requested the deletion of this state, else false
     */
    public boolean getDeleted() {
        return _deleted;
    }

    /**
     * Cancels the current job
     */
    public void cancel() {
        // The flag is set before closing, so cancelled() reports true even if close throws. A
        // close failure is swallowed and leaves _istream set.
        _cancelled = true;
        
        try {
            _istream.close();
            _istream = null;
        } catch (Exception e) {
        }
    }

    /**
     * Checks the 'cancel' flag
     * @return True if cancel has been set, else false
     */
    public boolean cancelled() {
        return _cancelled;
    }

    /**
     * Runs the states handler logic
     * @throws IOException Failure...
     * @return The new OBEX state
     */
    public abstract ObexStateBase run() throws IOException;

    protected InputStream getIStream() {
        return _istream;
    }

    protected OutputStream getOStream() {
        return _ostream;
    }

    protected IObexStateMachine getStateMachine() {
        return _machine;
    }

    /**
     * Reads an OBEX packet prefix: one opcode byte, then a two-byte big-endian length. For
     * example, bytes 80 00 07 give command id -128, the opcode as a signed byte, and length 7.
     */
    protected ObexHeader readHeader() throws IOException {
        byte[] buf = new byte[1];
        readForLength(buf);

        byte[] buf2 = new byte[2];
        // A zero opcode skips the length bytes, so the header comes back as id 0, length 0.
        // Callers treat that as an error instead of blocking on two more bytes.
        if (buf[0] != 0) {
            readForLength(buf2);
        } else {
            buf2[0] = 0;
            buf2[1] = 0;
        }

        byte[] fullBuf = new byte[3];
        fullBuf[0] = buf[0];
        fullBuf[1] = buf2[0];
        fullBuf[2] = buf2[1];
        //Parse the arguments using java.nio.ByteBuffer
        ByteBuffer wrapped = ByteBuffer.wrap(fullBuf);

        return new ObexHeader(wrapped.get(),wrapped.getShort()&0xffff);
    }

    /**
     * Loops because one read may return fewer bytes than asked. A negative count means end of
     * stream and becomes EOFException. An empty buffer returns at once.
     */
    protected void readForLength(byte[] aBuffer) throws IOException {
        int curLen = 0;
        while (curLen < aBuffer.length) { 
            int read = _istream.read(aBuffer, curLen, aBuffer.length - curLen);
            if (read < 0) {
                throw new EOFException();
            }
            curLen += read;
        }
    }

    /**
     * Flushed so the reply leaves at once, before the state blocks reading the next packet.
     */
    protected void sendCommand(byte[] aBuffer) throws IOException {
        _ostream.write(aBuffer);
        // Flush writes data immediately
        _ostream.flush();
    }
}
