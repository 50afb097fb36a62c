package com.renvirel.netowl.client;

import com.renvirel.netowl.client.input.ClientInputManager;
import com.renvirel.netowl.client.network.InputMessageSender;
import com.renvirel.netowl.client.network.SnapShotReceiver;
import com.renvirel.netowl.client.prediction.Predictor;
import com.renvirel.netowl.client.snapshot.ClientSSLogic;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.SnapShotStepObserver;

/**
 * An instance for a NetOwlClient produced by a NetOwlClientConfig.
 * This instance provides all instance-specific parts of a NetOwlClient like its input manager, client state and client logic.
 *
 */
public interface NetOwlClientConfigInstance
{

    /**
     * NetOwlClient calls this twice and also exposes the result as its InputEventContainer.
     */
    public ClientInputManager getInputManager();

    /**
     * NetOwlClient adds each returned observer to the client state once, at construction.
     */
    public SnapShotStepObserver[] getSnapShotStepObservers();

    public ClientState getClientState();

    public ClientSSLogic getClientSSLogic();

    public SnapShotReceiver getSnapShotReceiver();

    public InputMessageSender getInputMessageSender();

    /**
     * DefaultNOCC registers its input and object handlers on this predictor right after creation.
     */
    public Predictor getPredictor();
}
