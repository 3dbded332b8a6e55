package com.milador.live.driver.engine.protocol.obex.sm;

import com.milador.live.driver.engine.protocol.obex.ObexHeader;

import java.io.IOException;

/**
 * OBEX STATE: Receive the LAST_CHUNK_SET_ADRESSBOKS (OBEX Put Final) command and wait for user decission ("Last chunk set address book answer")
 * 
 * STATE: -> StateReadOpCode<br>
 * -> StateDisconnect<br>
 * 
 * Packets received: LAST_CHUNK_SET_ADRESSBOKS (OBEX Put Final) <br>
 * Packets sent:     Response below <br>
 * 
 */
public class StateWaitForDeleteStrokesPutFinal extends StatePut {
    
    public StateWaitForDeleteStrokesPutFinal(ObexHeader aHeader) {
        super(aHeader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObexStateBase run() throws IOException {
        ObexStateBase ret;

        // Nothing is sent in run(). The only reply to this final Put is the success written by
        // delete().
        receiveHeaders();

        // senda eftir att informera
        getStateMachine().handleMessageEnd();

        System.out.println("StateWaitForDeleteStrokesPutFinal handleMessageEnd done");

        ObexHeader response = readHeader();

        System.out.println("StateWaitForDeleteStrokesPutFinal readHeader done");
        
        getStateMachine().handleMessageDataDeleted();
        System.out.println("StateWaitForDeleteStrokesPutFinal handleMessageDataDeleted done");

        // After the final Put, only Disconnect gets its own state. Any other opcode falls back to
        // StateReadOpCode.
        if (response.getCommandId() == 0) throw new IOException();
        
        if (response.getCommandId() == OBEX_OP_DISCONNECT) {
            ret = new StateDisconnect(response);
        } else {
            // Unhandled message from phone. "Skip" the payload and wait for next message
            byte[] ignore = new byte[response.getPayloadLen()];
            readForLength(ignore);
            ret = new StateReadOpCode();
        }
        
        return ret;
    }
    
    @Override
    public void delete() throws IOException {
        // The flag is set before writing, so getDeleted() is true even if sending throws.
        setDeleted();
        sendCommand(CMD_OBEX_SUCCESS);
    }
}
