/*
 * Carries a client's input events to the server as a jME network message. Callers add events one
 * at a time, and the receiver reads them back through getInputEvents, which returns the same live
 * list.
 */
package com.renvirel.netowl.common.network;

import com.renvirel.netowl.common.input.ClientInputEventInfo;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The message class used by NetOwl to transmit input events from the client to the server.
 */
@Serializable
public class NetOwlInputMessage extends AbstractMessage implements InputMessage {
    
    /**
     * Starts empty and is handed out directly by getInputEvents, so whatever a caller does to the
     * returned collection changes this message.
     */
    Collection<ClientInputEventInfo> inputEvents = new ArrayList<ClientInputEventInfo>();
    
    public NetOwlInputMessage() {
    }
    
    public NetOwlInputMessage(boolean reliable) {
        super(reliable);
    }
    
    /**
     * Rejects null, so every stored event is non-null. Events are appended in call order.
     */
    public void addInputEvent(ClientInputEventInfo eventInfo) {
        if(eventInfo == null)
            throw new NullArgumentException("eventInfo");
        
        this.inputEvents.add(eventInfo);
    }
    
    @Override
    public Collection<ClientInputEventInfo> getInputEvents() {
        return this.inputEvents;
    }
}
