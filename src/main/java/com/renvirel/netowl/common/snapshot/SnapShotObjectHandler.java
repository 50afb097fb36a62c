package com.renvirel.netowl.common.snapshot;

import java.util.Set;

/**
 * Returning a Set lets one input object produce several results, or none.
 */
public interface SnapShotObjectHandler {
    
    /**
     * @return Returns all types of snapshot objects this handler can handle
     */
    public int[] getTypes();
    
    /**
     * Returns an updated version of the given snapshot obeject.
     * 
     * This call does *not* modify the given snapshot object.
     */
    public Set<SnapShotObject> handleObject(SnapShot readOnlySnapShot, SnapShotObject ssObject, float deltaSec);
}
