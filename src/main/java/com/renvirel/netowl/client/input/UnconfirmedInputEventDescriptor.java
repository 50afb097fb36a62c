/*
 * Wraps an InputEventDescriptor and forwards every getter to it. When the status is set, it
 * notifies the registered StaleObservers if the status changes to REJECTED, then stores the status
 * on the wrapped descriptor.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnconfirmedInputEventDescriptor implements InputEventDescriptor {

    private InputEventDescriptor descriptor;
    /**
     * Observers are notified in registration order; the same observer added twice is notified
     * twice.
     */
    private Collection<StaleObserver> staleObservers = new ArrayList<StaleObserver>();

    private static final Logger logger = Logger.getLogger(UnconfirmedInputEventDescriptor.class.getName());

    public UnconfirmedInputEventDescriptor(InputEventDescriptor descriptor) {
        if (descriptor == null) {
            throw new NullArgumentException("descriptor");
        }
        this.descriptor = descriptor;
    }

    public void addStaleObserver(StaleObserver staleObserver) {
        if (staleObserver == null) {
            throw new NullArgumentException("staleObserver");
        }
        this.staleObservers.add(staleObserver);
    }

    @Override
    public long getSnapShotId() {
        return descriptor.getSnapShotId();
    }

    @Override
    public int getTimeOffset() {
        return descriptor.getTimeOffset();
    }

    @Override
    public long getEventId() {
        return descriptor.getEventId();
    }

    @Override
    public int getOriginId() {
        return descriptor.getOriginId();
    }

    @Override
    public InputEvent getInputEvent() {
        return descriptor.getInputEvent();
    }

    @Override
    public InputEventStatus getInputEventStatus() {
        return descriptor.getInputEventStatus();
    }

    @Override
    public void setInputEventStatus(InputEventStatus inputEventStatus) {
        if (inputEventStatus == null) {
            throw new NullArgumentException("eventStatus");
        }

        // Only a transition into REJECTED notifies, so setting REJECTED twice notifies once. The
        // comparison reads the wrapped status, so it must run before the status is stored.
        if ((!inputEventStatus.equals(descriptor.getInputEventStatus())) && inputEventStatus.equals(InputEventStatus.REJECTED)) {
            for (StaleObserver staleObserver : staleObservers) {
                staleObserver.eventRejected();
            }
        }
        // Every call is logged, including calls that leave the status unchanged.
        logger.log(Level.FINE, "{0}-->{1}", new Object[]{getEventId(), inputEventStatus});
        descriptor.setInputEventStatus(inputEventStatus);
    }
}
