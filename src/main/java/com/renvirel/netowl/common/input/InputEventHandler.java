/*
 * Handlers answer handleEvent with REJECT (null) to refuse an event, with ACKNOWLEDGE (an empty
 * set) to accept it, or with a set of snapshot objects, and getTypes lists the event types they
 * take.
 */
package com.renvirel.netowl.common.input;

import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;

import java.util.Collections;
import java.util.Set;

public interface InputEventHandler {

    public static final Set<SnapShotObject> REJECT = null;

    public static final Set<SnapShotObject> ACKNOWLEDGE = Collections.EMPTY_SET;

    Set<SnapShotObject> handleEvent(InputEventDescriptor eventDescriptor, SnapShot currentSnapShot, float tpf);

    int[] getTypes();
}
