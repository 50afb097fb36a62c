package com.renvirel.netowl.common.input;

import com.jme3.network.serializing.Serializable;

/**
 * This is an immutable data transfer object that is used by the client
 * to send input along with information on how to associate it with
 * existing game snapshots to the server.
 */
@Serializable
public class ClientInputEventInfo {
    
    protected InputEvent inputEvent;
    
    protected long eventId;
    
    protected long snapShotId;
    
    /**
     * Offset relative to the snapshot named by snapShotId, as in InputEventDescriptor.
     */
    protected int timeOffset;

    public ClientInputEventInfo(InputEvent inputEvent, long eventId, long snapShotId, int timeOffset) {
        this.inputEvent = inputEvent;
        this.eventId = eventId;
        this.snapShotId = snapShotId;
        this.timeOffset = timeOffset;
    }
    
    // empty constructor as required by jme3 Serializable

    public ClientInputEventInfo() {
        // A default instance carries no input event, and both of its ids are 0.
        inputEvent = null;
        eventId = 0;
        snapShotId = 0;
        timeOffset = 0;
    }
    

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public long getEventId() {
        return eventId;
    }

    public long getSnapShotId() {
        return snapShotId;
    }

    public int getTimeOffset() {
        return timeOffset;
    }
    
    
    
}
