package com.renvirel.netowl.client;

import com.renvirel.netowl.client.controller.NetOwlController;
import com.renvirel.netowl.client.debug.NetOwlClientDebugger;
import com.renvirel.netowl.client.input.ClientInputManager;
import com.renvirel.netowl.client.input.InputEventContainer;
import com.renvirel.netowl.client.network.SnapShotReceiver;
import com.renvirel.netowl.client.snapshot.ClientSSLogic;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.DeltaSnapShot;
import com.renvirel.netowl.client.snapshot.SnapShotStepObserver;
import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.Client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The basic client-class for all NetOwl clients.
 *
 * This client uses a snapshot-based engine on the client's core, where the client uses a {@link ClientSSLogic}
 * which is run periodically after processing the received, new ServerSnapShots.
 * The ClientLogic will calculate a new ClientSnapShot and all their controlled SSO's (see {@link #registerController(SSOId, NetOwlController)}
 * will be updated with the new calculated snapshot.
 *
 * To enable inputs, the client provides an {@link InputEventContainer}, where you can add and remove several {@link InputEvent}s
 * which will be sent to the server automatically. To enable prediction for those events, you must configure an {@link com.renvirel.netowl.common.input.InputEventHandler}
 * or use a {@link com.renvirel.netowl.common.NetOwlLogicFactory}.
 *
 */
public class NetOwlClient
{
   protected Client client;
   protected NetOwlClientConfig netOwlClientConfig;

   /**
    * This and inputManager are both filled from getInputManager().
    */
   protected ClientInputManager clientInputManager;
   protected SnapShotReceiver snapShotReceiver;
   protected ClientSSLogic clientLogic;
   protected ClientInputManager inputManager;
   protected ClientState clientState;
   protected Map<SSOId, Set<NetOwlController>> managedControllers = new HashMap<>();

   /**
    * Creates a new NetOwlClient which will use a netOwlClientConfig-instance for further configuration.
    * @see {@link NetOwlClientConfig}
    * @param client the network client to be used
    * @param netOwlClientConfig the config creating the instance-specific components
    */
   public NetOwlClient(Client client, NetOwlClientConfig netOwlClientConfig)
   {
      if(client == null)
         throw new NullArgumentException("client");
      if(netOwlClientConfig == null)
         throw new NullArgumentException("netOwlClientConfig");

      this.netOwlClientConfig = netOwlClientConfig;
      this.client = client;

      // The commons config is checked before createInstance, so a missing config fails here with
      // IllegalArgumentException.
      NetOwlCommonsConfig commonsConfig = netOwlClientConfig.getNetOwlCommonsConfig();
      if(commonsConfig == null)
         throw new IllegalArgumentException("Given netOwlClientConfig has no NetOwlCommonsConfig which must be set.");

      NetOwlClientConfigInstance clientConfigInstance = netOwlClientConfig.createInstance(client);

      clientInputManager = clientConfigInstance.getInputManager();
      snapShotReceiver = clientConfigInstance.getSnapShotReceiver();

      inputManager = clientConfigInstance.getInputManager();
      clientState = clientConfigInstance.getClientState();

      // Observers are attached before the input manager receives the client state.
      for(SnapShotStepObserver snapShotStepObserver: clientConfigInstance.getSnapShotStepObservers())
         clientState.addSnapShotStepObserver(snapShotStepObserver);

      inputManager.setClientState(clientState);
      clientLogic = clientConfigInstance.getClientSSLogic();
   }

   /**
    * A negative value means no tick has happened yet, so the first call measures 0 ms.
    */
   private long lastTick = -1;

   /**
    * This method must be called regularly.
    *
    * This will calculate the next step of the client's snapShot-core.
    * @return the newly calculated snapShot - or null if none was calculated
    */
   public SnapShot calculateNextSnapShot()
   {
      if(lastTick < 0)
         lastTick = System.currentTimeMillis();

      long newTick = System.currentTimeMillis();
      // Elapsed milliseconds are narrowed to int. A 16 ms frame gives 16, and the value overflows
      // only after about 24.8 days between calls.
      int time = (int) (newTick - lastTick);
      lastTick = newTick;

      // Received server snapshots go into the state before the logic runs, so this step already
      // sees them.
      for(SnapShot snapShot: snapShotReceiver.getNextSnapShots())
      {
         clientState.addServerSnapShot(snapShot);
      }

      SnapShot snapShot = clientLogic.calculateNextSnapShot(time);
      if(snapShot != null)
      {
         // update all registered controllers
         for(Map.Entry<SSOId, Set<NetOwlController>> controllerMappings: managedControllers.entrySet())
         {
            SSOId sSOId = controllerMappings.getKey();
            // Controllers whose id is absent from this snapshot are skipped and get no update.
            SnapShotObject sso = snapShot.getSnapShotObjects().get(sSOId);
            if(sso != null)
            {
               Set<NetOwlController> controllerSet = controllerMappings.getValue();
               for(NetOwlController netOwlController: controllerSet)
               {
                  netOwlController.update(sso, snapShot);
               }
            }
         }
      }

      // Removals are handled even when no snapshot was calculated, and then ssoRemoved receives
      // null as the snapshot.
      DeltaSnapShot delta = clientLogic.getDeltaSnapShot();
      if(delta != null)
      {
         for(SSOId ssoId: delta.getRemovedObjects())
         {
            Set<NetOwlController> controllers = managedControllers.get(ssoId);
            if(controllers != null)
            {
               // Iterate over a copy, because removeController changes this set and may drop the
               // map entry while the loop runs.
               controllers = new HashSet<>(controllers);
               for(NetOwlController controller: controllers)
               {
                  // The controller is notified before it is unregistered.
                  controller.ssoRemoved(ssoId, snapShot);
                  if(controller.removeOnSSORemoval())
                     removeController(ssoId, controller);
               }
            }
         }
      }

      return snapShot;
   }

   /**
    * Registers a NetOwlController with a specific ssoId.
    * This controller will be bound to a SnapShotObject and will be notified about updates via
    * the NetOwlController interface.
    * When the SnapShotObject with given SSOId is removed, all controllers will get an ssoRemoved-message!
    * @param ssoId the identifier of the object the given controller should be linked to
    * @param netOwlController the controller to be bound to the ssoId
    * @return true if the given controller was added - false else (already added)
    */
   public boolean registerController(SSOId ssoId, NetOwlController netOwlController)
   {
      if(ssoId == null)
         throw new NullArgumentException("ssoId");
      if(netOwlController == null)
         throw new NullArgumentException("netOwlController");

      // The set for an id is created on first registration.
      if(!managedControllers.containsKey(ssoId))
         managedControllers.put(ssoId, new HashSet<NetOwlController>());

      // A controller already bound to this id is not added twice.
      return managedControllers.get(ssoId).add(netOwlController);
   }

   /**
    * Removes all NetOwlControllers from the given ssoId. None of them will receive an ssoRemoved-message!
    * @param ssoId the identifier whose controllers should be removed
    * @return true if controllers were registered for the ssoId - false else
    */
   public boolean removeControllerFromId(SSOId ssoId)
   {
      if(ssoId == null)
         throw new NullArgumentException("ssoId");

      // The whole set is dropped without calling ssoRemoved on any controller.
      return managedControllers.remove(ssoId) != null;
   }

   /**
    * Removes the given netOwlController from the given ssoId.
    * The netOwlController will not receive an ssoRemoved-message!
    * @param ssoId the identifier the controller is bound to
    * @param netOwlController the controller to be removed
    * @return true if the controller was removed - false else
    */
   public boolean removeController(SSOId ssoId, NetOwlController netOwlController)
   {
      if(ssoId == null)
         throw new NullArgumentException("ssoId");
      if(netOwlController == null)
         throw new NullArgumentException("netOwlController");

      Set<NetOwlController> controllerSet = managedControllers.get(ssoId);
      if(controllerSet == null || controllerSet.isEmpty())
         return false;

      boolean result = controllerSet.remove(netOwlController);
      // Dropping the empty set keeps the map from collecting ids that no longer have controllers.
      if(controllerSet.isEmpty()) // remove entry from controller map to prevent built up
         managedControllers.remove(ssoId);
      return result;
   }

   /**
    * Gets the {@link InputEventContainer} on which all {@link InputEvent}s can be added to
    * send them to the {@link com.renvirel.netowl.server.NetOwlServer}.
    * @return the input event container of this client
    */
   public InputEventContainer getInputEventContainer()
   {
      // The input manager doubles as the event container.
      return inputManager;
   }

   public DeltaSnapShot getDeltaSnapShot()
   {
      // This is the same delta that calculateNextSnapShot uses for removal notices.
      return clientLogic.getDeltaSnapShot();
   }

   public void attachNetOwlDebugger(NetOwlClientDebugger debugger)
   {
      if(debugger == null)
         throw new NullArgumentException("debugger");

      // The debugger receives only the client state.
      debugger.setClientState(clientState);
   }
}
