/*
 * Wraps one SnapShot in a jME network message for sending. The snapshot is stored as given, may be
 * null, and getSnapShot returns that same reference.
 */
package com.renvirel.netowl.common.network;

import com.renvirel.netowl.common.snapshot.SnapShot;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class NetOwlSnapShotMessage extends AbstractMessage {
    
    protected SnapShot snapShot;
    
    public NetOwlSnapShotMessage() {
    }

    public NetOwlSnapShotMessage(SnapShot snapshot) {
        this.snapShot = snapshot;
    }
    
    /**
     * The reliable flag is passed straight to AbstractMessage.
     */
    public NetOwlSnapShotMessage(boolean reliable, SnapShot snapshot) {
        super(reliable);
        this.snapShot = snapshot;
    }
    
    public SnapShot getSnapShot() {
        return this.snapShot;
    }
}
