/*
 * Contract for buffering descriptors, with a separate deduplicated path, and draining them into an
 * InputMessage.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.network.InputMessage;

public interface InputBuffer {
    public void addInputEvent(InputEventDescriptor event);

    public boolean addUniqueInputEvent(InputEventDescriptor inputEventDescriptor);

    public boolean hasUniqueInputEvent(InputEvent event);

    public InputMessage createMessage();
}
