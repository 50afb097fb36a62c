package com.renvirel.netowl.common.input;

import com.jme3.network.serializing.Serializable;

/**
 * Serializable for jME3 networking, so statuses can travel between client and server.
 */
@Serializable
public enum InputEventStatus {

    /**
     * input event is new and hasn't reached the server yet
     */
    NEW,
    /**
     * input event was rejected by the server
     */
    REJECTED,
    /**
     * input event was acknowledged by the server 
     */
    ACKNOWLEDGED;
}
