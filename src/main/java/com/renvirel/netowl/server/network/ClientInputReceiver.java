package com.renvirel.netowl.server.network;

import com.renvirel.netowl.server.input.InputEventProvider;

/**
 * A ClientInputReceiver should listen for incoming InputEvents and keep track
 * of which was received by which client.
 */
public interface ClientInputReceiver extends InputEventProvider
{
    
}
