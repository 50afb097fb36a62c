package com.renvirel.netowl.common;

import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;

import java.util.Set;

/**
 * Supplies the game-specific handlers. Both hooks return sets, so each returned handler appears at
 * most once per call.
 */
public interface NetOwlLogicFactory {

    /** 
     * 
     * Hook method to register {@link InputEventHandler}-objects.
     * 
     * @return returns a set of {@link InputEventHandler}-Objects to register
     * 
     * @see InputEventHandler
     */
    Set<InputEventHandler> getInputEventHandlers();

    /**
     * 
     * Hook method to register SnapShotObjectHandler-objects.
     * 
     * @return returns a set of SnapShotObjectHandler-Objects to register
     * 
     * @see SnapShotObjectHandler
     */
    Set<SnapShotObjectHandler> getSnapShotObjectHandlers();
    
    
}
