package com.renvirel.netowl.server;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.server.network.ClientInputReceiver;
import com.renvirel.netowl.server.network.StateSender;
import com.renvirel.netowl.server.snapshot.InitialSnapShotCreator;
import com.renvirel.netowl.server.snapshot.ServerState;
import com.renvirel.netowl.server.snapshot.SnapShotCalculator;

/**
 * One server step. Every collaborator is passed in on each call rather than held, so an instance
 * made by createUpdateLogic needs no access to them when created. When the ServerState has no
 * SnapShot yet, the initial SnapShot comes from initialSnapShotCreator.
 */
public interface UpdateLogic
{
   
    /**
     * Do an update step.
     * @param inputReceiver {@code ClientInputReceiver} keeps track of which
     * InputEvents have been received from the clients.
     * @param stateSender {@code StateSender} sends updated
     * {@code SnapShot} to all connected clients.
     * @param snapShotCalculator {@code SnapShotCalculator} used to compute the
     * next {@code SnapShot} given the {@code InputEvent} received from the
     * clients.
     * @param serverState {@code ServerState} representing the current physical
     * and logical state of the server.
     * @param config {@code NetOwlCommonsConfig} for communication purposes.
     * @param initialSnapShotCreator {@code InitialSnapShotCreator} if there is 
     * no {@code SnapShot} available (e.g. on startup of server) one will be 
     * created by passing it to 
     * {@link InitialSnapShotCreator#createInitialSnapShot(com.renvirel.netowl.common.snapshot.SnapShot)}.
     */
    public void update(ClientInputReceiver inputReceiver, StateSender stateSender,
            SnapShotCalculator snapShotCalculator, ServerState serverState, NetOwlCommonsConfig config,
            InitialSnapShotCreator initialSnapShotCreator);
            
}
