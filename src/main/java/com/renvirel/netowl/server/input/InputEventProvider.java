package com.renvirel.netowl.server.input;

import com.renvirel.netowl.common.input.InputEventDescriptor;

import java.util.List;

/**
 * Each call drains what arrived since the previous call, so only the single consumer of received
 * events should call it.
 */
public interface InputEventProvider
{

    /**
     * Return a {@code List} of all InputEvents that were received from clients
     * since the last call to {@code getNextInputEvents}. This method should
     * only be called by whoever processes the received InputEvents.
     * @return A {@code List} of {@code InputEventDescriptors} or an empty
     * {@code List} if there are no new InputEvents from clients.
     */
    public List<InputEventDescriptor> getNextInputEvents();
        
}
