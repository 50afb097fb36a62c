package com.renvirel.netowl.server;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.NetOwlLogicFactory;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.server.network.ClientInputReceiver;
import com.renvirel.netowl.server.network.StateSender;
import com.renvirel.netowl.server.snapshot.SnapShotCalculator;
import com.jme3.network.Server;

import java.util.Set;

/**
 * This class represents the configuration of a server. In particular it is
 * the configuration for the objects of the {@code com.renvirel.netowl.server.network}
 * and {@code com.renvirel.netowl.server.snapshot} classes.
 */
public interface NetOwlServerConfig
{  
    /**
     * This method will create the {@link ClientInputReceiver} that will be used in the
     * server end point you will create using this config instance.
     * @param server server to add provided {@link MessageListener}
     * @throws NullArgumentException If {@code server} is {@code null}.
     */
    public ClientInputReceiver createClientInputReceiver(Server server);
    
    /**
     * This method will create the {@link SnapShotCalculator} that will be used in the
     * server end point you will create using this config instance.
     * @return instance of {@code SnapShotCalculator} for use in server.
     */
    public SnapShotCalculator createSnapShotCalculator();
    
    /**
     * This method will create the {@link StateSender} that will be used in the
     * server end point you will create using this config instance.
     * @param server server to add provided {@link MessageListener}
     * @throws NullArgumentException If {@code server} is {@code null}.
     */
    public StateSender createStateSender(Server server);
    
    /**
     * This method will create the {@link UpdateLogic} that will be used in the server
     * end point you will create using this config instance.
     * @return instance of {@code UpdateLogic} for use in server.
     */
    public UpdateLogic createUpdateLogic();
       
    /**
     * Sets {@code commonsConfig}. Using an already existing config makes it
     * possible to share the same config across different NetOwl components.
     * You can, e.g., create a server and client in the same process by sharing
     * the same config between two NetOwlConfigs.
     * <p>
     * Note: if you call this method you have to make all changes in
     * {@code commonsConfig} before it is passed, otherwise changes made
     * after passing {@code commonsConfig} will have no effect.
     * <p>
     * There is no default {@code NetOwlCommonsConfig} in
     * {@code NetOwlServerConfig}.
     * @param commonsConfig new {@code NetOwlCommonsConfig} instance.
     * @throws NullArgumentException If {@code commonConfig} is {@code null}.
     */
    public void setNetOwlCommonsConfig(NetOwlCommonsConfig commonsConfig);
        
    /**
     * Returns {@code NetOwlCommonsConfig} instance associated with this
     * {@code NetOwlServerConfig}.
     * @return {@code NetOwlCommonsConfig} instance associated with this
     * {@code NetOwlServerConfig}.
     */
    public NetOwlCommonsConfig getNetOwlCommonsConfig();
    
    /**
     * Add a {@link NetOwlLogicFactory}. The logics provided by the given
     * {@link NetOwlLogicFactory} will be used in the {@link #createUpdateLogic()}
     * method. They will be used in the order they were added.
     * @param logicFactory {@code NetOwlLogicFactory} to add.
     * @return {@code true} if added, {@code false} otherwise.
     * @throws NullArgumentException if {@code logicFactory} is {@code null}.
     */
    public boolean addNetOwlLogicFactory(NetOwlLogicFactory logicFactory);
    
    /**
     * Adds an {@link InputEventHandler} providing support for
     * {@link com.renvirel.netowl.common.input.InputEventDescriptor}.
     * <p>
     * If your {@code InputEventHandler} needs to handle different InputEvents
     * for different purposes you have to make sure handling differences are
     * contained within the {@link InputEventHandler#handleEvent(com.renvirel.netowl.common.input.InputEventDescriptor, com.renvirel.netowl.common.snapshot.SnapShot, float)}
     * method.
     * <p>
     * Do not add the same {@code InputEventHandler} multiple times.
     * <p>
     * @param handler {@link InputEventHandler} to add.
     * @return {@code true} if added, {@code false otherwise}.
     * @throws NullArgumentException If {@code handler} is {@code null}.
     */
    public boolean addInputEventHandler(InputEventHandler handler);
    
    /**
     * Returns unmodifiable set of added InputEventHandlers.
     * @return unmodifiable set of added InputEventHandlers.
     */
    public Set<InputEventHandler> getInputEventHandlers();
       
    /**
     * Returns the set of registered {@link SnapShotObjectHandler}.
     * @return Unmodifiable set of registered {@link SnapShotObjectHandler}.
     */
    public Set<SnapShotObjectHandler> getSnapShotObjectHandlers();
    
}
