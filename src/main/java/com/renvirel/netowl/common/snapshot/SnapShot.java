package com.renvirel.netowl.common.snapshot;

import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatusInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SnapShot {

    /**
     * @return Returns a collection of input events associated with this snapshot. The underlying collection must not be modified.
     */
    public List<InputEventDescriptor> getInputEvents();    
    /**
     * Adds the given events to those already held; null is rejected.
     */
    public void mergeWithInputEvents(List<InputEventDescriptor>  newEvents);
    
    /**
     * If the id of one snapshot is higher then the id of another snapshot then the current snapshot should follow the second one.
     * @return Some sort of id for this snap shot.
     */
    public long getId();

    /**
     * @return The server time stamp indicates the point in time when the server created this snapshot.
     */
    public long getServerTimeStamp();
    
    /**
     * @return The map of snapshot objects, keyed by their id.
     */
    public Map<SSOId, SnapShotObject> getSnapShotObjects();
    /**
     * Returns false and keeps the existing entry if an object with the same id is present.
     */
    public boolean addSnapShotObject(SnapShotObject snapShotObject);
    
    /**
     * Adds all acknowledgements to this snapshot.
     */
    public boolean addAllInputEventAcknowledgements(Set<InputEventStatusInfo> acknowledgements);
    /**
     * Returns whether the acknowledgement was new; null is rejected.
     */
    public boolean addInputEventAcknowledgement(InputEventStatusInfo acknowledgment);
    /**
     * Can be null when no acknowledgement was ever added.
     */
    public Set<InputEventStatusInfo> getInputEventAcknowledgements();
}
