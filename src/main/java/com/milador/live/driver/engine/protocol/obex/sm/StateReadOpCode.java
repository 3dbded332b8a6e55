package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

/**
 * OBEX STATE: Read the the OpCode of the packet
 * 
 * STATE:   -> StateConnect<br>
 *          -> StateDisconnect<br>
 *          -> StatePut<br>
 *          -> StateWaitForDeleteStrokesPutFinal<br>
 *          -> StateReadOpCode<br>
 * 
 */
public class StateReadOpCode extends ObexStateBase {
    
    public StateReadOpCode() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObexStateBase run() throws IOException {
        ObexStateBase ret;
        ObexHeader response = readHeader();

        // Id 0 means readHeader read no length, so it is treated as a broken stream.
        if (response.getCommandId() == 0) throw new IOException();
        
        // -128 = OBEX Connect, -127 = OBEX Disconnect, 2 = OBEX Put, -126 = OBEX Put Final
        if (response.getCommandId() == -128) {
            ret = new StateConnect(response);
        } else if (response.getCommandId() == -127) {
            ret = new StateDisconnect(response);
        } else if (response.getCommandId() == 2) {
            ret = new StatePut(response);
        } else if (response.getCommandId() == -126) {
            // A final Put goes to the state that waits for a delete decision, not to
            // StatePutFinal.
            ret = new StateWaitForDeleteStrokesPutFinal(response);
        } else {
            // Unhandled message from phone. "Skip" the payload and wait for next message
            byte[] ignore = new byte[response.getPayloadLen()];
            readForLength(ignore);
            ret = new StateReadOpCode();
        }

        return ret;
    }
}
