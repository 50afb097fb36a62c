/*
 * Accepts raw input events; the unique variant returns whether the event was taken.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.common.input.InputEvent;

public interface InputEventContainer {
    public void addInputEvent(InputEvent event);
    public boolean addUniqueInputEvent(InputEvent event);
}
