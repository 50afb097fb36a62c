package com.renvirel.netowl.client.input;

import com.renvirel.netowl.client.snapshot.ClientState;

/**
 * Accepts client input events and sends them on with sendMessage.
 */
public interface ClientInputManager extends InputEventContainer {

    /**
     * Sends the current content of the InputBuffer.
     */
    public void sendMessage();

    public void setClientState(ClientState clientState);
}
