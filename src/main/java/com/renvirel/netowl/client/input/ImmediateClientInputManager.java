/*
 * Sends a message right after every input call instead of waiting for snapshot steps. It uses
 * StepInputBuffer so that a unique event stays unique for the whole snapshot step, even though
 * each send empties the buffer.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.client.network.InputMessageSender;
import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.snapshot.SnapShot;

public class ImmediateClientInputManager extends DefaultClientInputManager {

    public ImmediateClientInputManager(InputMessageSender inputMessageSender) {
        super(inputMessageSender);
        // Replaces the default buffer created by the field initializer; the cast in nextSnapShot
        // depends on this.
        inputBuffer = new StepInputBuffer();
    }

    @Override
    public void addInputEvent(InputEvent event) {
        super.addInputEvent(event);
        // Sends even when the parent dropped the event for lack of a snapshot.
        sendMessage();
    }

    @Override
    public boolean addUniqueInputEvent(InputEvent event) {
        boolean result = super.addUniqueInputEvent(event);
        if (result) {
            sendMessage();
        }
        return result;
    }

    @Override
    public void nextSnapShot(SnapShot oldSS, SnapShot newSS) {
        // The parent flushes first, then the step's uniqueness record is cleared.
        super.nextSnapShot(oldSS, newSS);
        ((StepInputBuffer) inputBuffer).snapShotStep();
    }

}
