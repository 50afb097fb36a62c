/*
 * Drives ClientState with hand-built server snapshots and update calls in milliseconds. It checks
 * which prediction container is shown, when fake containers stand in for missing snapshots, and
 * how server verdicts reach events. bufferedState adds snapshot 1 at 1033 ms before snapshot 0 at
 * 1000 ms, yet the tests still see snapshot 0 shown first.
 */
package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.SnapShot;
import org.junit.Test;

import java.util.ListIterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ClientStateTest {

    private static ClientState bufferedState() {
        ClientState clientState = new ClientState();
        clientState.addServerSnapShot(new DefaultSnapShot(1L, 1033L));
        clientState.addServerSnapShot(new DefaultSnapShot(0L, 1000L));
        return clientState;
    }

    @Test
    public void showsSnapShotsBehindTheClientOffsetAndFakesTheMissingOnes() {
        ClientState clientState = bufferedState();
        // 150 ms are not yet enough to show anything; 50 ms more reach snapshot 0.
        clientState.update(150);
        assertNull(clientState.getCurrentPredictedSnapShotContainer());
        clientState.update(50);
        assertEquals(0L, clientState.getCurrentPredictedSnapShotContainer().getServerSnapShot().getId());

        // Past the last snapshot the client shows a fake container at its own time.
        clientState.update(100);
        PredictedSnapShotContainer fake = clientState.getCurrentPredictedSnapShotContainer();
        assertTrue(fake.isFake());
        assertEquals(1067L, fake.getTimeStamp());
        // A late snapshot close to the fake's time takes its place.
        SnapShot late = new DefaultSnapShot(2L, 1066L);
        clientState.addServerSnapShot(late);
        assertFalse(fake.isFake());
        assertSame(late, fake.getServerSnapShot());
    }

    @Test
    public void showsTheLastSnapShotReachedUntilItsIntervalIsOver() {
        ClientState clientState = bufferedState();
        clientState.update(200);
        // With the correction of -33 ms, 71 ms reach the last snapshot with 5 ms left.
        clientState.update(71);
        PredictedSnapShotContainer last = clientState.getCurrentPredictedSnapShotContainer();
        assertFalse(last.isFake());
        assertEquals(1L, last.getServerSnapShot().getId());
        // The head iterator walks back from the newest container: first the shown one, then the
        // one for snapshot 0.
        ListIterator<PredictedSnapShotContainer> history = clientState.getHeadPSSCListIterator();
        assertSame(last, history.previous());
        assertEquals(0L, history.previous().getServerSnapShot().getId());
        // 80 ms less the next correction of -41 ms pass its interval.
        clientState.update(80);
        assertTrue(clientState.getCurrentPredictedSnapShotContainer().isFake());
        assertEquals(1077L, clientState.getCurrentPredictedSnapShotContainer().getTimeStamp());
    }

    @Test
    public void appliesTheServersVerdictToTheEventOfTheNamedSnapShot() {
        ClientState clientState = bufferedState();
        // Before the first update an event is matched against the buffered snapshots alone.
        assertFalse(clientState.addInputEvent(new DefaultInputEventDescriptor(new MoveEvent(), 9L, 5)));
        clientState.update(200);
        InputEventDescriptor descriptor = new DefaultInputEventDescriptor(new MoveEvent(), 1L, 5);
        assertTrue(clientState.addInputEvent(descriptor));
        // Snapshot 9 is still unknown after the update, so that event has no container to join,
        // while one naming snapshot 1 does.
        assertFalse(clientState.addInputEvent(new DefaultInputEventDescriptor(new MoveEvent(), 9L, 5)));

        SnapShot verdicts = new DefaultSnapShot(2L, 1066L);
        // The verdict names the event by its id and by snapshot 1, where it was placed. Applying
        // it sets the descriptor's status and marks container 1 stale.
        verdicts.addInputEventAcknowledgement(new InputEventStatusInfo(descriptor.getEventId(), 1L, InputEventStatus.REJECTED));
        clientState.addServerSnapShot(verdicts);

        assertEquals(InputEventStatus.REJECTED, descriptor.getInputEventStatus());
        assertTrue(clientState.getPredictedSnapShotContainer(1L).isStale());
    }
}
