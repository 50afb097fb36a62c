/*
 * Callback used by UnconfirmedInputEventDescriptor when a descriptor's status becomes REJECTED.
 */
package com.renvirel.netowl.client.input;

public interface StaleObserver {
    public void eventRejected();
}
