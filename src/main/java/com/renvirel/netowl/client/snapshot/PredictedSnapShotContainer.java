/*
 * Holds the client's predicted state for one point in time, built either from a server snapshot,
 * whose server timestamp it takes, or as a fake container from a client timestamp with no server
 * snapshot. Input events are wrapped as unconfirmed descriptors keyed by event id, and predicted
 * objects are kept by SSOId. Adding an event or receiving a rejection marks the container stale
 * and forwards the rejection to the successor observer, so linked containers go stale along the
 * line. Only updatePrediction clears the stale flag, after it swaps in a fresh set of predicted
 * objects.
 */
package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.client.input.StaleObserver;
import com.renvirel.netowl.client.input.UnconfirmedInputEventDescriptor;
import com.renvirel.netowl.client.prediction.PredictedSnapShotObject;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PredictedSnapShotContainer implements StaleObserver {

    
    /**
     * Set by eventRejected, which addInputEvent also calls; only updatePrediction resets it to
     * false.
     */
    protected boolean stale = false;
    
    /**
     * True only for the client-timestamp constructor; setServerSnapShot never resets it, so a fake
     * container stays fake after a server snapshot arrives.
     */
    protected boolean fake = false;
    
    protected StaleObserver successor;
    
    protected final Map<Long, InputEventDescriptor> eventDescriptors;
    
    protected final Map<SSOId, PredictedSnapShotObject> predictedSnapShotObjectMap;
    
    protected SnapShot serverSnapShot = null;
    
    protected long timeStamp;
    
    /**
     * Leaves serverSnapShot null until setServerSnapShot supplies one.
     */
    public PredictedSnapShotContainer(long clientTimeStamp) {
        this.eventDescriptors = new HashMap<>();
        this.predictedSnapShotObjectMap = new HashMap<>();
        this.fake = true;
        this.timeStamp = clientTimeStamp;
    }
    
    public PredictedSnapShotContainer(SnapShot serverSnapShot){
        this.eventDescriptors = new HashMap<>();
        this.predictedSnapShotObjectMap = new HashMap<>();
        
        if(serverSnapShot == null){
            throw new NullArgumentException("serverSnapShot");
        }
        this.serverSnapShot = serverSnapShot;
        this.timeStamp = serverSnapShot.getServerTimeStamp();
    }
    
    
    /**
     * Wrapping the descriptor lets this container observe a later rejection of the event; a second
     * event with the same id replaces the first.
     */
    public void addInputEvent(InputEventDescriptor eventDescriptor){
        if(eventDescriptor == null){
            throw new NullArgumentException("eventDescriptor");
        }
        UnconfirmedInputEventDescriptor unconfirmedInputEventDescriptor = new UnconfirmedInputEventDescriptor(eventDescriptor);
        unconfirmedInputEventDescriptor.addStaleObserver(this);
        eventDescriptors.put(eventDescriptor.getEventId(), unconfirmedInputEventDescriptor);
        // New input is not yet reflected in the predicted objects, so this container and every
        // successor are marked stale until the prediction is redone.
        eventRejected();
    }
    
    /**
     * Returns the live map, so changes made by the caller change this container's events.
     */
    public Map<Long, InputEventDescriptor> getInputEventDescriptors(){
        return eventDescriptors;
    }
    
    public void setSuccessor(StaleObserver successor){
        this.successor = successor;
    }
    
    public InputEventDescriptor getInputEvent(long id){
        return eventDescriptors.get(id);
    }
    
    /**
     * Rejection marks this container stale before passing the notice on, so the whole chain is
     * stale by the time this returns.
     */
    @Override
    public void eventRejected() {
        this.stale = true;
        if(successor != null){
            successor.eventRejected();
        }
    }

    public SnapShot getServerSnapShot() {
        return serverSnapShot;
    }

    public void setServerSnapShot(SnapShot serverSnapShot) {
        // A null snapshot keeps the old timestamp: with timeStamp 500, setServerSnapShot(null)
        // leaves 500 and clears only the snapshot.
        this.timeStamp = serverSnapShot == null ? timeStamp : serverSnapShot.getServerTimeStamp();
        this.serverSnapShot = serverSnapShot;
    }

    public boolean isFake() {
        return fake;
    }
    
    public boolean isStale(){
        return stale;
    }
    
    public long getTimeStamp(){
        return timeStamp;
    }
    
    public PredictedSnapShotObject getPredictedSnapShotObject(SSOId id){
        return predictedSnapShotObjectMap.get(id);
    }
    
    public void addPredictedSnapShotObject(PredictedSnapShotObject newObject){
        if(newObject == null){
            throw new NullArgumentException("newObject");
        }
        predictedSnapShotObjectMap.put(newObject.getSnapShotObject().getId(), newObject);
    }
    
    public Map<SSOId, PredictedSnapShotObject> getPredictedSnapShotObjects(){
        return predictedSnapShotObjectMap;
    }
    
    /**
     * Clearing first drops objects missing from the new set; if two objects in the set share an
     * id, the one iterated last wins.
     */
    public void updatePrediction(Set<PredictedSnapShotObject> pssoSet){
        if(pssoSet == null){
            throw new NullArgumentException("pssoSet");
        }
        predictedSnapShotObjectMap.clear();
        for(PredictedSnapShotObject psso : pssoSet){
            predictedSnapShotObjectMap.put(psso.getSnapShotObject().getId(), psso);
        }
        // The stale flag is cleared only after every new object has been stored.
        this.stale = false;
    }

}
