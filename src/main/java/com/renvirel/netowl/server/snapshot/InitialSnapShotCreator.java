package com.renvirel.netowl.server.snapshot;

import com.renvirel.netowl.common.snapshot.SnapShot;

/**
 * Used when no SnapShot exists yet. It fills simulation content into a SnapShot supplied by the
 * caller.
 */
public interface InitialSnapShotCreator
{
    
    /**
     * Fill the given {@code snapShot} so that it can be used as initial
     * {@code SnapShot}. Note: No time stamp has to be set or anything else that
     * isn't related to the actual simulation, that will be done by other
     * components of the server.
     * @param snapShot {@code SnapShot} to be initialized.
     */
    public void createInitialSnapShot(SnapShot snapShot);
    
}
