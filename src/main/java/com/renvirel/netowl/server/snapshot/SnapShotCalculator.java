package com.renvirel.netowl.server.snapshot;

import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;

/**
 * The successor is passed in to be filled, so the caller creates it. The default implementation
 * reads its time stamp before filling, so that stamp must already be set.
 */
public interface SnapShotCalculator
{

    /**
     * Compute snap shot successor based on the given {@code snapShot}.
     *
     * @param snapShot {@code SnapShot} the {@code successor} will be derived
     * from.
     * @param successor {@code SnapShot} to be filled.
     * @param serverState {@link ServerState} used to register the
     * {@link InputEventStatus} of every {@code InputEvent} of
     * {@code snapShot}.
     */
    public void updateSnapShot(SnapShot snapShot, SnapShot successor, ServerState serverState);
    
    /**
     * Adds an {@link InputEventHandler} for all type specified by that
     * {@code InputEventHandler}.
     *
     * @param handler {@code InputEventHandler} to add.
     * @throws NullArgumentException If {@code handler} is {@code null}.
     */
    public void addInputEventHandler(InputEventHandler handler);

    /**
     * Adds a {@link SnapShotObjectHandler}. When updating the new
     * {@link SnapShot} this {@code SnapShotObjectHandler} will be considered
     * for every {@link SnapShotObject} of the new {@code SnapShot} that has
     * a type provided by the {@code SnapShotObjectHandler}.
     * @param handler {@code SnapShotObjectHandler} for use in update method.
     */
    public void addSnapShotObjectHandler(SnapShotObjectHandler handler);
}
