package com.renvirel.netowl.server.network;

import com.renvirel.netowl.common.snapshot.SnapShot;

/**
 * This is the outbound side of a server step.
 */
public interface StateSender
{

    /**
     * Send the given {@code SnapShot} to all connected clients.
     * @param snapShot SnapShot to be send
     */
    public void broadcastSnapShot(SnapShot snapShot);
    
}
