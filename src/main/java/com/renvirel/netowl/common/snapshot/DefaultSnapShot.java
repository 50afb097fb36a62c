/*
 * Holds one server snapshot: its id and creation timestamp, a map of snapshot objects keyed by
 * SSOId, a list of input events and an optional set of input acknowledgements. The getters return
 * the live collections, so callers and DefaultSnapShotSerializer read and fill the same instances.
 * The id and timestamp are fixed at construction.
 */
package com.renvirel.netowl.common.snapshot;

import com.renvirel.netowl.common.input.InputComparator;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.renvirel.netowl.common.util.SortedArrayList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultSnapShot implements SnapShot {

    /**
     * Built with an InputComparator. mergeWithInputEvents adds into this list, and getInputEvents
     * returns it directly.
     */
    private List<InputEventDescriptor> inputEvents = new SortedArrayList<InputEventDescriptor>(new InputComparator());
    private final long serverTimeStamp;
    private final long id;
    private final Map<SSOId, SnapShotObject> ssoMap = new HashMap<SSOId, SnapShotObject>();
    
    /**
     * Created lazily by the first acknowledgement added. Until then getInputEventAcknowledgements
     * returns null, and DefaultSnapShotSerializer checks for that case.
     */
    private Set<InputEventStatusInfo> eventStatusInfos = null;

    public DefaultSnapShot(long id, long serverTimeStamp) {
        this.id = id;
        this.serverTimeStamp = serverTimeStamp;
    }

    @Override
    public List<InputEventDescriptor> getInputEvents() {
        return this.inputEvents;
    }

    @Override
    public void mergeWithInputEvents(List<InputEventDescriptor> newEvents) {
        if (newEvents == null) throw new NullArgumentException("newEvents");

        // Adds all the given events into the existing list; an empty list changes nothing.
        this.inputEvents.addAll(newEvents);
    }
    
    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public long getServerTimeStamp() {
        return this.serverTimeStamp;
    }
    
    @Override
    public Map<SSOId, SnapShotObject> getSnapShotObjects() {
        return this.ssoMap;
    }
    
    @Override
    public boolean addSnapShotObject(SnapShotObject snapShotObject) {
        // The first object stored for an id wins: a later object with an equal SSOId is refused
        // with false and does not replace it. A null argument fails with NullPointerException at
        // getId.
        if(ssoMap.containsKey(snapShotObject.getId()))
            return false;
        
        ssoMap.put(snapShotObject.getId(), snapShotObject);
        return true;
    }
    
    @Override
    public boolean addAllInputEventAcknowledgements(Set<InputEventStatusInfo> acknowledgements){
        if(acknowledgements == null)
            throw new NullArgumentException("acknowledgements");
        
        if(eventStatusInfos == null)
            eventStatusInfos = new HashSet<InputEventStatusInfo>();
        
        // HashSet.addAll returns true only if at least one acknowledgement was not already
        // present, judged by InputEventStatusInfo's equals.
        return eventStatusInfos.addAll(acknowledgements);
    }
    
    @Override
    public boolean addInputEventAcknowledgement(InputEventStatusInfo acknowledgment){
        if(acknowledgment == null)
            throw new NullArgumentException("acknowledgment");
        
        if(eventStatusInfos == null)
            eventStatusInfos = new HashSet<InputEventStatusInfo>();
        
        return eventStatusInfos.add(acknowledgment);
    }
    
    @Override
    public Set<InputEventStatusInfo> getInputEventAcknowledgements(){
        return eventStatusInfos;
    }
}
