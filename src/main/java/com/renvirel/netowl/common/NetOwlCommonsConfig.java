package com.renvirel.netowl.common;

import com.renvirel.netowl.common.snapshot.SnapShot;

public interface NetOwlCommonsConfig {
    
    /**
     * Returns a SnapShot object to be used by the client and server.
     * 
     * @param snapShotId id of the snapshot
     * @param timeStamp time stamp of the snapshot
     * 
     * @return SnapShot
     * @see SnapShot
     */
    public SnapShot createSnapShot(long snapShotId, long timeStamp);
    
    
    public void registerNetClasses();

}
