/*
 * Collects the input-event handlers and snapshot-object handlers of added logic factories into
 * sets, and for each client builds a DefaultNOCCI whose predictor gets every collected handler
 * registered on it. The commons config must be set before createInstance is called. Handlers added
 * afterwards are not registered on instances already created.
 */
package com.renvirel.netowl.client;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.NetOwlLogicFactory;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.Client;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple default NOCC that collects the input- and object-handlers of the added {@link NetOwlLogicFactory}s
 * and registers them at the predictor of every created instance.
 */

public class DefaultNOCC implements NetOwlClientConfig
{

    protected NetOwlCommonsConfig commonsConfig = null;
    /**
     * Hash sets drop duplicates, so a handler supplied by two factories is registered only once
     * per predictor.
     */
    protected Set<InputEventHandler> eventHandlers = new HashSet<>();
    protected Set<SnapShotObjectHandler> objectHandlers = new HashSet<>();

    @Override
    public NetOwlClientConfigInstance createInstance(Client client) {

        if(client == null)
            throw new NullArgumentException("client");

        // Checked before building anything, so a missing config fails here rather than inside the
        // components that need it.
        if(commonsConfig == null)
            throw new IllegalStateException("The commonsConfig is not set!");

        NetOwlClientConfigInstance instance = new DefaultNOCCI(client, commonsConfig);

        for(InputEventHandler eventHandler: eventHandlers)
        {
            instance.getPredictor().registerInputEventHandler(eventHandler);
        }

        for(SnapShotObjectHandler objectHandler: objectHandlers)
        {
            instance.getPredictor().registerSSOHandler(objectHandler);
        }

        return instance;
    }

    @Override
    public void setNetOwlCommonsConfig(NetOwlCommonsConfig commonsConfig)
    {
        if(commonsConfig == null)
            throw new NullArgumentException("commonsConfig");

        this.commonsConfig = commonsConfig;
    }

    @Override
    public NetOwlCommonsConfig getNetOwlCommonsConfig()
    {
        return commonsConfig;
    }

    @Override
    public boolean addNetOwlLogicFactory(NetOwlLogicFactory logicFactory)
    {
        if(logicFactory == null)
            throw new NullArgumentException("logicFactory");

        boolean changed = eventHandlers.addAll(logicFactory.getInputEventHandlers());
        // The addAll comes before the || so it runs even when changed is already true; reversed,
        // short-circuiting would skip adding the object handlers.
        changed = objectHandlers.addAll(logicFactory.getSnapShotObjectHandlers()) || changed;

        return changed;
    }
}
