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
        
        if (response.getCommandId() == OBEX_OP_CONNECT) {
            ret = new StateConnect(response);
        } else if (response.getCommandId() == OBEX_OP_DISCONNECT) {
            ret = new StateDisconnect(response);
        } else if (response.getCommandId() == OBEX_OP_PUT) {
            ret = new StatePut(response);
        } else if (response.getCommandId() == OBEX_OP_FINAL_PUT) {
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
