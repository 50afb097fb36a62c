/*
 * Derives a successor snapshot from its predecessor. Objects are copied as clones, the
 * predecessor's input events are applied through handlers looked up by event type, and each
 * outcome is recorded as an acknowledged or rejected status in the ServerState. Then the handlers
 * registered for each object type run over the successor's objects. Handlers have to be registered
 * through the two add methods before updateSnapShot can use them. Registration and update share
 * the two maps, which are plain unsynchronized collections.
 */
package com.renvirel.netowl.server.snapshot;

import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultSnapShotCalculator implements SnapShotCalculator
{
    
    /**
     * Maps an event type to its handlers; a handler that lists several types sits in several sets.
     */
    protected Map<Integer, Set<InputEventHandler>> inputEventHandlerMap;
    protected Map<Integer, Set<SnapShotObjectHandler>> ssoHandlerMap;
    private static final Logger LOG = Logger.getLogger(DefaultSnapShotCalculator.class.getName());
    /**
     * Event types already warned about as having no handler, so each type is logged at most once
     * per calculator instance.
     */
    private final Set<Integer> typeWarnSet;
        
    public DefaultSnapShotCalculator()
    {
        inputEventHandlerMap = new HashMap<>();
        ssoHandlerMap = new HashMap<>();
        typeWarnSet = new HashSet<>();
    }
      
    @Override
    public void updateSnapShot(SnapShot snapShot, SnapShot successor, ServerState serverState)
    {
        /*
         * Initialize successor (clear it, add clones of the objects of snapShot).
         * Then loop through the input events of snapShot and add
         * acknowledgements to serverState.
         */
        successor.getSnapShotObjects().clear();    // Clear
        // Cloning lets handlers change the successor's objects without altering the objects held
        // by the predecessor snapshot.
        for (Map.Entry<SSOId, SnapShotObject> ssoEntry : snapShot.getSnapShotObjects().entrySet())
        {   // Get every SnapShotObject and "add clones to successor"
            SSOId sSOId = ssoEntry.getKey();
            SnapShotObject snapShotObject = ssoEntry.getValue();
            successor.getSnapShotObjects().put(sSOId, snapShotObject.clone());
        }
        // Time stamps are in milliseconds, so a predecessor at 1000 and successor at 1033 give a
        // delta of 0.033 seconds passed to every handler.
        float deltaTime = (float) (successor.getServerTimeStamp() - snapShot.getServerTimeStamp()) / 1000f;
        
        for (InputEventDescriptor inputEventDescriptor : snapShot.getInputEvents())
        {   // Get all handler sets for given SnapShot and handle event.
            if (inputEventHandlerMap.containsKey(inputEventDescriptor.getInputEvent().getType()))
            {   // Handle InputEvent
                // Each handler registered for the type adds its own status for the same event, so
                // an event with two handlers produces two addInputEventStatusInfo calls, one of
                // which may be REJECTED while the other is ACKNOWLEDGED.
                for (InputEventHandler inputEventHandler : inputEventHandlerMap.get(inputEventDescriptor.getInputEvent().getType()))
                {
                    if (inputEventHandler.handleEvent(inputEventDescriptor, successor, deltaTime)
                            == InputEventHandler.REJECT)
                    {   // Put to serverState
                        serverState.addInputEventStatusInfo(new InputEventStatusInfo(inputEventDescriptor.getEventId(), inputEventDescriptor.getSnapShotId(), InputEventStatus.REJECTED));
                    }
                    else
                    {   // Put to serverState
                        serverState.addInputEventStatusInfo(new InputEventStatusInfo(inputEventDescriptor.getEventId(), inputEventDescriptor.getSnapShotId(), InputEventStatus.ACKNOWLEDGED));
                    }
                }
            }
            else
            {   // Do logging
                // An event of an unhandled type is still marked REJECTED below, even after its
                // warning has been logged once.
                if (!typeWarnSet.contains(inputEventDescriptor.getInputEvent().getType()))
                {   // Warn
                    LOG.log(Level.WARNING, "Received InputEvent (type={0}) where no InputEventHandler is registered to handle it. This message will only be logged once. InputEvent: {1}",
                            new Object[]{inputEventDescriptor.getInputEvent().getType(), inputEventDescriptor});
                    typeWarnSet.add(inputEventDescriptor.getInputEvent().getType());
                }
                serverState.addInputEventStatusInfo(new InputEventStatusInfo(inputEventDescriptor.getEventId(), inputEventDescriptor.getSnapShotId(), InputEventStatus.REJECTED));
            }
        }
        
        // The loop runs over a copy of the values taken here, so objects a handler adds to the
        // successor are not handled in this pass, while objects a handler removes are still
        // visited.
        Collection<SnapShotObject> ssos = new ArrayList<>(successor.getSnapShotObjects().values());
        
        for (SnapShotObject snapShotObject : ssos)
        {   // Handle SnapShotObjects
            // Objects whose type has no registered handler are left as cloned.
            Set<SnapShotObjectHandler> ssoHandler = ssoHandlerMap.get(snapShotObject.getType());
            if(ssoHandler != null){
                for (SnapShotObjectHandler snapShotObjectHandler : ssoHandler)
                {
                    snapShotObjectHandler.handleObject(successor, snapShotObject, deltaTime);
                }
            }
        }
    }
    
    
    
    @Override
    public void addInputEventHandler(InputEventHandler inputEventHandler)
    {
        if (inputEventHandler == null)
        {
            throw new NullArgumentException("inputEventHandler");
        }
        // A null type array is refused; an empty array passes and registers the handler for
        // nothing.
        if (inputEventHandler.getTypes() == null)
        {
            throw new IllegalArgumentException("Given InputEventHandler specifies no types.");
        }
        
        for (int type : inputEventHandler.getTypes())
        {
            if (!inputEventHandlerMap.containsKey(type))
            {   // Add empty set
                inputEventHandlerMap.put(type, new HashSet<InputEventHandler>());
                
            }
            // Registering the same handler again for a type leaves the set unchanged and only logs
            // a warning.
            if (!inputEventHandlerMap.get(type).add(inputEventHandler))
            {   // inputEventHandler already added for type
                LOG.log(Level.WARNING, "InputEventHandler {0}"
                        + "already added for the type \"{1}\""
                        , new Object[]{inputEventHandler, type});
            }
        }
    }
   
    @Override
    public void addSnapShotObjectHandler(SnapShotObjectHandler snapShotObjectHandler)
    {
        if (snapShotObjectHandler == null)
        {
            throw new NullArgumentException("snapShotObjectHandler");
        }
        if (snapShotObjectHandler.getTypes() == null)
        {
            throw new IllegalArgumentException("Given SnapShotObjectHandler specifies no types.");
        }
        
        // Same registration scheme as for input event handlers, keyed by object type instead of
        // event type.
        for (int type : snapShotObjectHandler.getTypes())
        {
            if (!ssoHandlerMap.containsKey(type))
            {   // Add empty set
                ssoHandlerMap.put(type, new HashSet<SnapShotObjectHandler>());
                
            }
            if (!ssoHandlerMap.get(type).add(snapShotObjectHandler))
            {   // snapShotObjectHandler already added for type
                LOG.log(Level.WARNING, "SnapShotObjectHandler {0}"
                        + "already added for the type \"{1}\""
                        , new Object[]{snapShotObjectHandler, type});
            }
        }
    }
    
    
}
