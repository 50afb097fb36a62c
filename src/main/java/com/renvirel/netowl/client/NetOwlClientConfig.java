package com.renvirel.netowl.client;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.NetOwlLogicFactory;
import com.jme3.network.Client;

/**
 * This is the global NetOwlClient config which is used to configure every NetOwlClientConfigInstance created by
 * {@link #createInstance(Client)}.
 * So the NetOwlClientConfig is the master of all instance-specific objects and/or configs.
 *
 */
public interface NetOwlClientConfig
{

   /**
    * Creates a new NetOwlClientConfigInstance for the given client.
    * @param client the network client the instance is created for
    * @return the newly created instance based on this config using the given client.
    * @throws NullArgumentException if the given client is null
    */
   public NetOwlClientConfigInstance createInstance(Client client);

   /**
    * Sets the netOwlCommonsConfig to be used and configured by this NetOwlClientConfig
    * @param netOwlCommonsConfig the commons config to be used
    * @throws NullArgumentException if the given netOwlCommonsConfig is null
    */
   public void setNetOwlCommonsConfig(NetOwlCommonsConfig netOwlCommonsConfig);

   /**
    * Returns the NetOwlCommonsConfig used by, and configured by, this NetOwlClientConfig
    * @return the commons config used by this config
    */
   public NetOwlCommonsConfig getNetOwlCommonsConfig();

   /**
    * Adds the given netOwlLogicFactory input/objectHandlers
    * @param netOwlLogicFactory
    * @return true if something changed - false else
    * @throws NullArgumentException if the given netOwlLogicFactory is null
    */
   public boolean addNetOwlLogicFactory(NetOwlLogicFactory netOwlLogicFactory);

}
