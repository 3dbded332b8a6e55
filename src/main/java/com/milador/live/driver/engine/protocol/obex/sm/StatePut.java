package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * OBEX STATE: Receive the SET_ADRESSBOKS (OBEX Put) command and send back response command ("Send next chunk")
 * 
 * STATE: -> StateReadOpCode<br>
 * 
 * Packets received: SET_ADRESSBOKS (OBEX Put) <br>
 * Packets sent:     Response below <br>
 * 
 */
public class StatePut extends ObexStateBase {
    protected ObexHeader _header;
    
    public StatePut(ObexHeader aHeader) {
        _header = aHeader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObexStateBase run() throws IOException {
        receiveHeaders();
        
        sendCommand(CMD_OBEX_CONTINUE);

        return new StateReadOpCode();
    }

    /**
     * len starts as the bytes left after the 3-byte prefix. Each header subtracts its own full
     * length, prefix included, and the loop ends when len reaches 0 or below.
     */
    protected void receiveHeaders() throws IOException {
        int len = _header.getPayloadLen() - 3;
        while (len > 0) {
            ObexHeader header;

            byte[] buf = new byte[3];
            readForLength(buf);
            ByteBuffer wrapped = ByteBuffer.wrap(buf);
            header = new ObexHeader(wrapped.get(),wrapped.getShort()&0xffff);

            // Name needs room for its one-byte terminator as well. Smaller lengths would give
            // negative buffer sizes, and a length of 0 would never reduce len.
            int minLen = (header.getCommandId() == OBEX_HI_NAME) ? 4 : 3;
            if (header.getPayloadLen() < minLen) {
                throw new IOException();
            }

            len -= header.getPayloadLen();

            if (header.getCommandId() == OBEX_HI_NAME) {

                // The Name value is UTF-16 big-endian ending in 00 00. Here the value minus its
                // last byte is read, then that byte.
                byte[] buf2 = new byte[header.getPayloadLen() - 4];
                readForLength(buf2);

                byte[] emptyByte = new byte[1];
                readForLength(emptyByte); // Read the final 00

                // Copy PGC name to its own array because we only want "words"
                // (every other byte)
                byte[] pgcNameBuffer = new byte[buf2.length / 2];
                // Keeps the low byte of each character, so only single-byte characters survive.
                // For "ab" the value is 00 61 00 62 00 00, giving buf2 00 61 00 62 00 and a name
                // of 61 62.
                for (int i = 0; i < pgcNameBuffer.length; i++) {
                    pgcNameBuffer[i] = buf2[i * 2 + 1];
                }
                // Decoded with the platform default charset.
                String pgcName = new String(pgcNameBuffer);
                getStateMachine().handleMessageName(pgcName);
                
            } else {
                byte[] buf2 = new byte[header.getPayloadLen() - 3];
                readForLength(buf2);
                if (header.getCommandId() == OBEX_HI_BODY || header.getCommandId() == OBEX_HI_ENDOFBODY) {
                    getStateMachine().handleMessageData(buf2);
                }
            }
        }
    }
}
