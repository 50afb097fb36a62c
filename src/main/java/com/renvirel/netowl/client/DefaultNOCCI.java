/*
 * Builds and wires the default client components for one connection. The sender and receiver are
 * built on the given client, the input manager sends through that sender, and the snapshot logic
 * and predictor share one ClientState and the commons config. The predictor is then handed to the
 * logic. The getters return these same objects on every call. The input manager is also the only
 * snapshot-step observer reported, so it gets step notifications once a caller registers it on the
 * state.
 */
package com.renvirel.netowl.client;

import com.renvirel.netowl.client.input.ClientInputManager;
import com.renvirel.netowl.client.input.DefaultClientInputManager;
import com.renvirel.netowl.client.input.ImmediateClientInputManager;
import com.renvirel.netowl.client.network.DefaultInputMessageSender;
import com.renvirel.netowl.client.network.DefaultReceiver;
import com.renvirel.netowl.client.network.InputMessageSender;
import com.renvirel.netowl.client.network.SnapShotReceiver;
import com.renvirel.netowl.client.prediction.DefaultPredictor;
import com.renvirel.netowl.client.prediction.Predictor;
import com.renvirel.netowl.client.snapshot.ClientSSLogic;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.DefaultClientSSLogic;
import com.renvirel.netowl.client.snapshot.SnapShotStepObserver;
import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.Client;

/**
 * The client instance-content with the following default-implemented components (and dependencies):
 * DefaultClientSSLogic -> DefaultPredictor -> ClientState
 * ImmediateClientInputManager -> DefaultInputMessageSender
 * DefaultReceiver
 *
 */
public class DefaultNOCCI implements NetOwlClientConfigInstance
{

    protected DefaultInputMessageSender inputMessageSender;
    protected DefaultClientInputManager clientInputManager;
    protected DefaultReceiver snapShotReceiver;

    /**
     * Single state object shared by the snapshot logic, the predictor and anyone calling
     * getClientState.
     */
    protected ClientState clientState;
    protected NetOwlCommonsConfig commonsConfig;
    protected ClientSSLogic clientSSLogic;
    protected DefaultPredictor predictor;

    public DefaultNOCCI(Client client, NetOwlCommonsConfig commonsConfig)
    {
        if(client == null)
            throw new NullArgumentException("client");

        this.commonsConfig = commonsConfig;
        inputMessageSender = new DefaultInputMessageSender(client);
        snapShotReceiver = new DefaultReceiver(client);
        clientState = new ClientState();
        // The field is typed DefaultClientInputManager, so the immediate manager assigned here
        // must be a subtype of it. This is also why it can be returned both as a
        // ClientInputManager and as a SnapShotStepObserver.
        clientInputManager = new ImmediateClientInputManager(inputMessageSender);
        clientSSLogic = new DefaultClientSSLogic(clientState, commonsConfig);
        predictor = new DefaultPredictor(commonsConfig, clientState);
        // The predictor needs the state, so it is built after it, then linked to the logic so both
        // work on the same clientState.
        clientSSLogic.setPredictor(predictor);
    }

    @Override
    public ClientInputManager getInputManager()
    {
        return clientInputManager;
    }

    @Override
    public SnapShotStepObserver[] getSnapShotStepObservers()
    {
        // A new array is made on each call, so callers cannot change which observers this instance
        // reports.
        return new SnapShotStepObserver[] {clientInputManager};
    }

    @Override
    public ClientState getClientState()
    {
        return clientState;
    }

    @Override
    public ClientSSLogic getClientSSLogic()
    {
        return clientSSLogic;
    }

    @Override
    public SnapShotReceiver getSnapShotReceiver()
    {
        return snapShotReceiver;
    }

    @Override
    public InputMessageSender getInputMessageSender()
    {
        return inputMessageSender;
    }

    @Override
    public Predictor getPredictor()
    {
        return predictor;
    }
}
