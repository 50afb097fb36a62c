package com.renvirel.netowl.common.input;

import com.renvirel.netowl.common.snapshot.SSOId;

import java.util.Collection;

/**
 * 
 * Represents a single input event/action triggered by some kind of actor, be it user or some module 
 * within the game.
 * 
 * @see InputEventDescriptor
 */
public interface InputEvent {
    
    /**
     * Type code, part of equals and hashCode in AbstractInputEvent; MoveEvent's no-arg constructor
     * uses 0.
     */
    public int getType();
    
    /**
     * Collection of ids of targets of this InputEvent. 
     * Can be null if there are no targets 
     * @return Collection of ids of targets of this InputEvent
     */
    Collection<SSOId> getTargetIds();
    
}
