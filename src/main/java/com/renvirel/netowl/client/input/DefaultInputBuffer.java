/*
 * Accumulates input event descriptors in two groups until createMessage drains both into one
 * NetOwlInputMessage. One group is a list that accepts repeats; the other is a map keyed by
 * InputEvent that keeps only the first descriptor per event. Uniqueness therefore depends on
 * InputEvent's equals and hashCode.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.common.input.ClientInputEventInfo;
import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.network.InputMessage;
import com.renvirel.netowl.common.network.NetOwlInputMessage;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultInputBuffer implements InputBuffer {

    protected List<InputEventDescriptor> inputEvents = new ArrayList<InputEventDescriptor>();
    protected Map<InputEvent, InputEventDescriptor> uniqueInputEvents = new HashMap<InputEvent, InputEventDescriptor>();

    @Override
    public void addInputEvent(InputEventDescriptor event) {
        if (event == null) {
            throw new NullArgumentException("event");
        }
        inputEvents.add(event);
    }

    @Override
    public boolean addUniqueInputEvent(InputEventDescriptor event) {
        if (event == null) {
            throw new NullArgumentException("event");
        }

        // A duplicate is refused and the descriptor stored first is kept.
        if (uniqueInputEvents.containsKey(event.getInputEvent())) {
            return false;
        }

        uniqueInputEvents.put(event.getInputEvent(), event);

        return true;
    }

    @Override
    public boolean hasUniqueInputEvent(InputEvent event) {
        if (event == null) {
            throw new NullArgumentException("event");
        }
        return uniqueInputEvents.containsKey(event);
    }

    @Override
    public InputMessage createMessage() {
        NetOwlInputMessage inputMessage = new NetOwlInputMessage(false);

        // List events are added first in insertion order, then unique events in HashMap iteration
        // order.
        for (InputEventDescriptor eventDescriptor : inputEvents) {
            inputMessage.addInputEvent(new ClientInputEventInfo(eventDescriptor.getInputEvent(),
                    eventDescriptor.getEventId(),
                    eventDescriptor.getSnapShotId(),
                    eventDescriptor.getTimeOffset()));

        }

        for (InputEventDescriptor eventDescriptor : uniqueInputEvents.values()) {
            inputMessage.addInputEvent(new ClientInputEventInfo(eventDescriptor.getInputEvent(),
                    eventDescriptor.getEventId(),
                    eventDescriptor.getSnapShotId(),
                    eventDescriptor.getTimeOffset()));

        }

        // Clearing after the copy means each descriptor is sent once. It also resets uniqueness,
        // so the same event can be added again after a flush.
        inputEvents.clear();
        uniqueInputEvents.clear();

        return inputMessage;
    }
}
