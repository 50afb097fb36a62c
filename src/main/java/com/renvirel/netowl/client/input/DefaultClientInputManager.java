/*
 * Gathers client input events and tags each with the current snapshot id and the milliseconds
 * since that snapshot began. Each tagged event is stored in the input buffer and mirrored into the
 * client state. setClientState registers this manager as a snapshot-step observer. Each
 * nextSnapShot callback then records the new snapshot and flushes the buffer through the
 * InputMessageSender. Until the first step arrives, currentSnapShot is null and incoming events
 * are dropped.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.client.network.InputMessageSender;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.SnapShotStepObserver;
import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultClientInputManager implements ClientInputManager, SnapShotStepObserver {

    /**
     * Protected so subclasses can replace the buffer implementation.
     */
    protected InputBuffer inputBuffer = new DefaultInputBuffer();
    protected InputMessageSender inputMessageSender;

    protected ClientState clientState = null;

    /**
     * Wall-clock millis at the last snapshot step; the base for each event's time offset.
     */
    protected long currentSnapShotTimeStamp = 0;
    protected SnapShot currentSnapShot = null;

    private static final Logger LOG = Logger.getLogger(DefaultClientInputManager.class.getName());

    public DefaultClientInputManager(InputMessageSender inputMessageSender) {
        if (inputMessageSender == null) {
            throw new NullArgumentException("inputMessageSender");
        }
        this.inputMessageSender = inputMessageSender;
    }

    @Override
    public void sendMessage() {
        inputMessageSender.send(inputBuffer.createMessage());
    }

    @Override
    public void addInputEvent(InputEvent event) {
        if (event == null) {
            throw new NullArgumentException("event");
        }

        // Events arriving before any snapshot step are discarded without error.
        if (currentSnapShot != null) {
            // Offset example: a snapshot that began at 1000 ms and an event at 1035 ms give 35.
            // The long difference is cast to int.
            InputEventDescriptor desc = new DefaultInputEventDescriptor(event,
                    currentSnapShot.getId(),
                    (int) (System.currentTimeMillis() - currentSnapShotTimeStamp));

            inputBuffer.addInputEvent(desc);

            if (clientState != null) {
                clientState.addInputEvent(desc);
            }
        }
    }

    @Override
    public boolean addUniqueInputEvent(InputEvent event) {
        if (event == null) {
            throw new NullArgumentException("event");
        }

        // The early check avoids building a descriptor for an event already buffered. The method
        // returns false both for such duplicates and when no snapshot exists yet.
        if (inputBuffer.hasUniqueInputEvent(event)) {
            return false;
        }

        if (currentSnapShot != null) {
            InputEventDescriptor desc = new DefaultInputEventDescriptor(
                    event,
                    currentSnapShot.getId(),
                    (int) (System.currentTimeMillis() - currentSnapShotTimeStamp)
            );

            if (inputBuffer.addUniqueInputEvent(desc)) {
                if (clientState != null) {
                    clientState.addInputEvent(desc);
                }
                LOG.log(Level.FINE, "InputManager unique InputEvent added: SnapShot-Id: {0}, Event-Id: {1}", new Object[]{desc.getSnapShotId(), desc.getEventId()});
                return true;
            }
        }
        return false;
    }

    @Override
    public void setClientState(ClientState clientState) {
        // Moves the observer registration, so the old state stops driving message sends.
        if (this.clientState != null) {
            this.clientState.removeSnapShotStepObserver(this);
        }
        this.clientState = clientState;
        this.clientState.addSnapShotStepObserver(this);
    }

    @Override
    public void nextSnapShot(SnapShot oldSS, SnapShot newSS) {
        // The snapshot and timestamp are updated before sending. The flushed events keep the ids
        // and offsets they were tagged with under the previous snapshot.
        currentSnapShot = newSS;

        currentSnapShotTimeStamp = System.currentTimeMillis();

        sendMessage();
    }
}
