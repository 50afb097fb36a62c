package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.common.snapshot.SnapShot;

/**
 * An observer to be notified every time a snapshotstep has been completed
 * @see SnapShot 
 */
public interface SnapShotStepObserver {
    
    /**
     * Called with a snapshot and the successor snapshot that resulted from it.
     * 
     * @param snapShot0 the previous snapshot
     * @param snapShot1 the successor snapshot
     */
    void nextSnapShot(SnapShot snapShot0, SnapShot snapShot1);
    
}
