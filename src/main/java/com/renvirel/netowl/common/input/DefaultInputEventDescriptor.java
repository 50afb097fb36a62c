/*
 * Ties an input event to the snapshot id and time offset it targets, plus an origin id and an
 * event id. Event ids are either passed in or drawn from a static counter shared by every
 * instance, and the status starts as NEW and can be changed later but never to null. Equality and
 * hash cover the ids, offset, origin and event but not the status, so changing the status leaves
 * an entry where it is in a hash-based collection.
 */
package com.renvirel.netowl.common.input;

import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.Objects;

public class DefaultInputEventDescriptor implements InputEventDescriptor{

    protected InputEventStatus inputEventStatus = InputEventStatus.NEW;
    
    protected long eventId;
    
    protected long snapShotId;
    
    protected int timeOffset;
    
    protected int originId;
    
    protected InputEvent inputEvent;
    
    /**
     * Next id that generateId hands out; one counter is shared by the whole class.
     */
    protected static long currentId = 0;

    /**
     * Takes the event id as given, so ids built this way need not match ones from generateId.
     */
    public DefaultInputEventDescriptor(InputEvent inputEvent, long eventId, long snapShotId, int timeOffset, int originId) {

        if(inputEvent == null){
            throw new NullArgumentException("inputEvent");
        }
        
        this.inputEvent = inputEvent;
        this.eventId = eventId;
        this.snapShotId = snapShotId;
        this.timeOffset = timeOffset;
        this.originId = originId;
    }
    
    /**
     * Draws its event id from the shared counter, so each call uses up one id.
     */
    public DefaultInputEventDescriptor(InputEvent inputEvent, long snapShotId, int timeOffset, int originId) {

        if (inputEvent == null) {
            throw new NullArgumentException("inputEvent");
        }
        
        this.inputEvent = inputEvent;
        this.snapShotId = snapShotId;
        this.timeOffset = timeOffset;
        this.originId = originId;
        this.eventId = generateId();

    }
    
    /**
     * The origin id defaults to -1 when none is given.
     */
    public DefaultInputEventDescriptor(InputEvent inputEvent, long snapShotId, int timeOffset) {

        if (inputEvent == null) {
            throw new NullArgumentException("inputEvent");
        }
        
        this.snapShotId = snapShotId;
        this.timeOffset = timeOffset;
        this.inputEvent = inputEvent;
        this.originId = -1;
        this.eventId = generateId();
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    @Override
    public long getSnapShotId() {
        return snapShotId;
    }

    @Override
    public int getTimeOffset() {
        return timeOffset;
    }

    @Override
    public int getOriginId() {
        return originId;
    }

    @Override
    public InputEvent getInputEvent() {
        return inputEvent;
    }

    @Override
    public InputEventStatus getInputEventStatus() {
        return inputEventStatus;
    }

    @Override
    public void setInputEventStatus(InputEventStatus eventStatus) {
        if(eventStatus == null){
            throw new NullArgumentException("eventStatus");
        }
        this.inputEventStatus = eventStatus;
    }

    /**
     * Status is left out, matching equals, so a descriptor's hash is the same before and after
     * setInputEventStatus.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 41 * hash + (int) (this.eventId ^ (this.eventId >>> 32));
        hash = 41 * hash + (int) (this.snapShotId ^ (this.snapShotId >>> 32));
        hash = 41 * hash + this.timeOffset;
        hash = 41 * hash + this.originId;
        hash = 41 * hash + Objects.hashCode(this.inputEvent);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultInputEventDescriptor other = (DefaultInputEventDescriptor) obj;
        if (this.eventId != other.eventId) {
            return false;
        }
        if (this.snapShotId != other.snapShotId) {
            return false;
        }
        if (this.timeOffset != other.timeOffset) {
            return false;
        }
        if (this.originId != other.originId) {
            return false;
        }
        if (!Objects.equals(this.inputEvent, other.inputEvent)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the current value and then advances: starting from 0, calls return 0, 1, 2, and so
     * on; when the counter reaches Long.MAX_VALUE that value is returned and the next call returns
     * Long.MIN_VALUE.
     */
    public static long generateId(){
        long result = currentId;
        if(result == Long.MAX_VALUE){
            currentId = Long.MIN_VALUE;
        } else {
            currentId ++;
        }
        return result;
    }
    
}
