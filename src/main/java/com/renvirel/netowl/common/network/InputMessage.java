package com.renvirel.netowl.common.network;

import com.renvirel.netowl.common.input.ClientInputEventInfo;
import com.jme3.network.Message;

import java.util.Collection;

/**
 * Messages send from clients to the server containing inputs.
 */
public interface InputMessage extends Message {
    
    /**
     * @return Collection of all input events. The underlying collection should not be modified.
     */
    public Collection<ClientInputEventInfo> getInputEvents();
}
