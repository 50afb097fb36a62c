/*
 * Collects input events that arrive as network messages and hands them out in batches to the code
 * that processes them. The network layer calls messageReceived, which turns each client event
 * inside an InputMessage into a descriptor tagged with the sender's connection id and appends it
 * to the shared list. getNextInputEvents replaces that list with an empty one and returns the
 * filled one. A fair lock guards the list reference, so receiving and draining can run on
 * different threads.
 */
package com.renvirel.netowl.server.network;

import com.renvirel.netowl.common.input.ClientInputEventInfo;
import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.network.InputMessage;
import com.jme3.network.HostedConnection;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultClientInputReceiver implements ClientInputReceiver,
        MessageListener<HostedConnection>
{
    
    protected final Lock lock;
    protected List<InputEventDescriptor> inputEvents;
    
    public DefaultClientInputReceiver()
    {
        // A fair lock grants waiting threads the lock in arrival order.
        lock = new ReentrantLock(true);
        inputEvents = new LinkedList<>();
    }
    
    @Override
    public List<InputEventDescriptor> getNextInputEvents()
    {
        lock.lock();
        try
        {   // Swap out list with a fresh one to allow concurrent edits.
            // After the swap this object no longer refers to the returned list, so the caller can
            // read it without the lock while new messages fill the fresh list; each event is
            // handed out once.
            List<InputEventDescriptor> result = inputEvents;
            inputEvents = new LinkedList<>();
            return result;
        }
        finally
        {
            lock.unlock();
        }
    }
    
    @Override
    public void messageReceived(HostedConnection source, Message m)
    {
        // Messages of any other type are ignored here.
        if (m instanceof InputMessage)
        {
            InputMessage inputMessage = (InputMessage) m;
            lock.lock();
            try
            {
                for (ClientInputEventInfo eventInfo
                        : inputMessage.getInputEvents())
                {
                    // The connection id of source records which client sent the event.
                    inputEvents.add(new DefaultInputEventDescriptor(
                            eventInfo.getInputEvent(), eventInfo.getEventId(),
                            eventInfo.getSnapShotId(), eventInfo.getTimeOffset(),
                            source.getId()));
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }
    
    
}
