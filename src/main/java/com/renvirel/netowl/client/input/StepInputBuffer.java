/*
 * Makes unique events last a whole snapshot step rather than only until the next createMessage. A
 * second map remembers every unique event added since the last snapShotStep, and createMessage
 * does not clear it.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.network.InputMessage;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.HashMap;
import java.util.Map;

public class StepInputBuffer extends DefaultInputBuffer {
    protected Map<InputEvent, InputEventDescriptor> uniqueInputEventsInStep = new HashMap<InputEvent, InputEventDescriptor>();

    @Override
    public boolean addUniqueInputEvent(InputEventDescriptor event) {
        if (uniqueInputEventsInStep.containsKey(event.getInputEvent())) {
            return false;
        }
        // Example: event A is added and a message is sent, which clears the parent map. Adding A
        // again is still refused here until snapShotStep runs.
        uniqueInputEventsInStep.put(event.getInputEvent(), event);
        return super.addUniqueInputEvent(event);
    }

    @Override
    public boolean hasUniqueInputEvent(InputEvent event) {
        if (event == null) {
            throw new NullArgumentException("event");
        }
        if (uniqueInputEventsInStep.containsKey(event)) {
            return true;
        }

        return super.hasUniqueInputEvent(event);
    }

    @Override
    public InputMessage createMessage() {
        return super.createMessage();
    }

    public void snapShotStep() {
        uniqueInputEventsInStep.clear();

    }

}
