/*
 * Sends each snapshot the server produces to every connected client by wrapping it in a
 * NetOwlSnapShotMessage and passing it to the jME Server's broadcast. The constructor refuses a
 * null server, so broadcastSnapShot can use the field without a check.
 */
package com.renvirel.netowl.server.network;

import com.renvirel.netowl.common.network.NetOwlSnapShotMessage;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.Server;

/**
 * Broadcasts each SnapShot in a NetOwlSnapShotMessage to every connection of the server.
 */
public class DefaultStateSender implements StateSender
{
    
    protected Server server;
    
    public DefaultStateSender(Server server)
    {
        if (server == null)
        {
            throw new NullArgumentException("server");
        }
        this.server = server;
    }
    
    @Override
    public void broadcastSnapShot(SnapShot snapShot)
    {
        server.broadcast(new NetOwlSnapShotMessage(snapShot));
    }
    
}
