/*
 * Checks one step of DefaultSnapShotCalculator. From a snapshot holding a box, a counter and two
 * move events, it fills a successor in which the handlers have changed clones of the objects while
 * the source stays as it was. Once the successor is added to the server state, it carries one
 * verdict per event, naming the source snapshot.
 */
package com.renvirel.netowl.server.snapshot;

import com.renvirel.netowl.TestGame;
import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.example.NetOwlExample;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DefaultSnapShotCalculatorTest {

    @Test
    public void successorGetsHandledClonesAndEachEventsVerdictForItsSnapShot() {
        DefaultSnapShotCalculator calculator = new DefaultSnapShotCalculator();
        calculator.addInputEventHandler(new NetOwlExample.MoveHandler());
        calculator.addSnapShotObjectHandler(TestGame.COUNTER_HANDLER);
        ServerState serverState = new ServerState();
        SnapShot snapShot = new DefaultSnapShot(1L, 1000L);
        snapShot.addSnapShotObject(new DefaultSnapShotObject(NetOwlExample.BOX_TYPE, NetOwlExample.BOX));
        snapShot.addSnapShotObject(new DefaultSnapShotObject(TestGame.COUNTER_TYPE, TestGame.COUNTER));
        serverState.addSnapShot(snapShot, false);
        // Both events name snapshot 1, the one they are merged into. The second event targets an
        // id that is absent, so MoveHandler rejects it.
        InputEventDescriptor move = new DefaultInputEventDescriptor(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.RIGHT, 1f, NetOwlExample.BOX), 1L, 0);
        InputEventDescriptor missingTarget = new DefaultInputEventDescriptor(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.RIGHT, 1f, new SSOId(9L)), 1L, 0);
        snapShot.mergeWithInputEvents(Arrays.asList(move, missingTarget));

        SnapShot successor = new DefaultSnapShot(2L, 1033L);
        calculator.updateSnapShot(snapShot, successor, serverState);

        // The box moved by 1 and the counter rose to 1 in the successor, while the source values
        // below stay 0, so the handlers worked on copies.
        assertEquals(1f, successor.getSnapShotObjects().get(NetOwlExample.BOX).getPosition().x, 0f);
        assertEquals(1f, successor.getSnapShotObjects().get(TestGame.COUNTER).getPosition().z, 0f);
        assertEquals(0f, snapShot.getSnapShotObjects().get(NetOwlExample.BOX).getPosition().x, 0f);
        assertEquals(0f, snapShot.getSnapShotObjects().get(TestGame.COUNTER).getPosition().z, 0f);
        // Verdicts reach the successor's acknowledgements only when it is added to the server
        // state with the flag true.
        serverState.addSnapShot(successor, true);
        for (InputEventStatusInfo info : successor.getInputEventAcknowledgements()) {
            assertEquals(1L, info.getSnapShotId());
            // Each verdict names snapshot 1, where the events were applied: the move is
            // ACKNOWLEDGED and the event with the missing target is REJECTED.
            assertEquals(info.getInputEventId() == move.getEventId() ? InputEventStatus.ACKNOWLEDGED : InputEventStatus.REJECTED, info.getInputEventStatus());
        }
        // Exactly two verdicts, one for each event.
        assertEquals(2, successor.getInputEventAcknowledgements().size());
    }
}
