package com.renvirel.netowl.common.input;

public interface InputEventDescriptor {

    /**
     * Id of the snapshot this InputEventDescriptor was targeted at
     *
     * @return Id of the snapshot this InputEventDescriptor was targeted at
     */
    public long getSnapShotId();

    /**
     * Time offset of this InputEventDescriptor relative to its snapshot
     *
     * @return time offset relative to the snapshot
     */
    public int getTimeOffset();

    /**
     * Key under which PredictedSnapShotContainer stores the event; generated from a shared counter
     * unless given.
     */
    public long getEventId();

    /**
     * DefaultInputEventDescriptor uses -1 when no origin is given.
     */
    public int getOriginId();
    
    public InputEvent getInputEvent();
    
    public InputEventStatus getInputEventStatus();
    
    public void setInputEventStatus(InputEventStatus eventStatus);
}
