package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

/**
 * OBEX STATE: Receive the SET_ADRESSBOKS (OBEX Connect) command and sends back response command ("Set address book answer")
 * 
 * STATE: -> StateReadOpCode<br>
 * 
 * Packets received: SET_ADRESSBOKS (OBEX Connect) <br>
 * Packets sent:     Response below <br>
 * 
 */
public class StateConnect extends ObexStateBase {
    private ObexHeader _header;
    
    public StateConnect(ObexHeader aHeader) {
        _header = aHeader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObexStateBase run() throws IOException {
        // Connect carries four fixed bytes after the 3-byte prefix: version, flags and a two-byte
        // maximum packet length. That is 7 bytes in all.
        byte[] buf = new byte[4];
        readForLength(buf);

        // Any optional headers are skipped unread. For example, a packet length of 12 skips 5
        // bytes.
        int skiplen = _header.getPayloadLen() - 7;
        if (skiplen > 0) {
            byte[] buf2 = new byte[skiplen];
            readForLength(buf2);
        }
     
        sendCommand(CMD_CONNECT_SUCCESS);
        return new StateReadOpCode();
    }
}
