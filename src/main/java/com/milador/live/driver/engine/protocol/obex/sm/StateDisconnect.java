package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

/**
 * OBEX STATE: Received the LAST_CHUNK_SET_ADRESSBOKS (OBEX Disconnect) command and send back response ("Last chunk set address book answer")
 * 
 * STATE: -> StateReadOpCode<br>
 * 
 * Packets received: LAST_CHUNK_SET_ADRESSBOKS (OBEX Disconnect) <br>
 * Packets sent:     Response below <br>
 * 
 */
public class StateDisconnect extends ObexStateBase {
    private ObexHeader _header;
    
    public StateDisconnect(ObexHeader aHeader) {
        _header = aHeader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObexStateBase run() throws IOException {

        // The packet length includes the 3 prefix bytes already read, so only the rest is skipped.
        // A length of 3 skips nothing.
        int skiplen = _header.getPayloadLen() - 3;
        if (skiplen > 0) {
            byte[] buf2 = new byte[skiplen];
            readForLength(buf2);
        }
     
        sendCommand(CMD_DISCONNECT_SUCCESS);
        return new StateReadOpCode();
    }
}
