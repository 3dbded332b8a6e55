package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

/**
 * OBEX STATE: Receive the LAST_CHUNK_SET_ADRESSBOKS (OBEX Put Final) command and send back response ("Last chunk set address book answer")
 * 
 * STATE: -> StateReadOpCode<br>
 * 
 * Packets received: LAST_CHUNK_SET_ADRESSBOKS (OBEX Put Final) <br>
 * Packets sent:     Response below <br>
 * 
 */
public class StatePutFinal extends StatePut {
    
    public StatePutFinal(ObexHeader aHeader) {
        super(aHeader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObexStateBase run() throws IOException {
        // Unlike StatePut, this answers with success rather than continue. The reply is sent
        // before handleMessageEnd runs.
        receiveHeaders();
        
        sendCommand(CMD_OBEX_SUCCESS);
        
        getStateMachine().handleMessageEnd();
        
        return new StateReadOpCode();
    }
}
