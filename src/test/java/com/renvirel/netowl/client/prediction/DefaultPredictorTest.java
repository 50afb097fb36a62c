/*
 * Calls DefaultPredictor.calculatePrediction directly on hand-built snapshots, with the example's
 * commons config and handlers. It checks three rules: rejected input is skipped, an object changed
 * by another object's handler replaces its earlier prediction, and an object a handler drops
 * yields no prediction. Each call passes the start snapshot, the event descriptors, the earlier
 * predictions keyed by id, and the times 1000 and 1033.
 */
package com.renvirel.netowl.client.prediction;

import com.renvirel.netowl.TestGame;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.example.NetOwlExample;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DefaultPredictorTest {

    @Test
    public void rejectedEventsAreNotPredicted() {
        DefaultPredictor predictor = new DefaultPredictor(NetOwlExample.COMMONS_CONFIG, new ClientState());
        predictor.registerInputEventHandler(new NetOwlExample.MoveHandler());
        SnapShot start = new DefaultSnapShot(1L, 1000L);
        start.addSnapShotObject(new DefaultSnapShotObject(NetOwlExample.BOX_TYPE, NetOwlExample.BOX));
        InputEventDescriptor rejected = new DefaultInputEventDescriptor(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.RIGHT, 1f, NetOwlExample.BOX), 1L, 0);
        // The status is set by hand, as a server verdict sets it on the client.
        rejected.setInputEventStatus(InputEventStatus.REJECTED);
        InputEventDescriptor fresh = new DefaultInputEventDescriptor(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.UP, 1f, NetOwlExample.BOX), 1L, 0);

        // Only the fresh move up by 1 is applied. The result is one box at y = 1 carrying that
        // descriptor, and the start snapshot's box stays at the origin, so the start is left
        // unchanged.
        Set<PredictedSnapShotObject> predicted = predictor.calculatePrediction(start, Arrays.asList(rejected, fresh), new HashMap<>(), 1000L, 1033L);

        assertEquals(1, predicted.size());
        PredictedSnapShotObject psso = predicted.iterator().next();
        assertEquals(new Vector3f(0, 1, 0), psso.getSnapShotObject().getPosition());
        assertEquals(fresh, psso.getInputEventDescriptor());
        assertEquals(new Vector3f(0, 0, 0), start.getSnapShotObjects().get(NetOwlExample.BOX).getPosition());
    }

    @Test
    public void anObjectMovedByAnotherObjectsHandlerReplacesItsEarlierPrediction() {
        DefaultPredictor predictor = new DefaultPredictor(NetOwlExample.COMMONS_CONFIG, new ClientState());
        // A counter-type handler that moves the box instead of the counter and reports the box as
        // changed.
        predictor.registerSSOHandler(new SnapShotObjectHandler() {
            @Override
            public int[] getTypes() {
                return new int[]{TestGame.COUNTER_TYPE};
            }

            @Override
            public Set<SnapShotObject> handleObject(SnapShot snapShot, SnapShotObject ssObject, float deltaSec) {
                SnapShotObject box = snapShot.getSnapShotObjects().get(NetOwlExample.BOX);
                box.getPosition().x++;
                return Collections.singleton(box);
            }
        });
        SnapShot start = new DefaultSnapShot(1L, 1000L);
        start.addSnapShotObject(new DefaultSnapShotObject(TestGame.COUNTER_TYPE, TestGame.COUNTER));
        Map<SSOId, PredictedSnapShotObject> earlier = new HashMap<>();
        // The box is only in the earlier predictions, not in the start snapshot. The handler still
        // finds it and moves it to x = 1, and that result replaces the earlier entry, leaving one
        // prediction at (1, 0, 0).
        earlier.put(NetOwlExample.BOX, new PredictedSnapShotObject(new DefaultSnapShotObject(NetOwlExample.BOX_TYPE, NetOwlExample.BOX), null));

        Set<PredictedSnapShotObject> predicted = predictor.calculatePrediction(start, Collections.emptyList(), earlier, 1000L, 1033L);

        assertEquals(1, predicted.size());
        assertEquals(new Vector3f(1, 0, 0), predicted.iterator().next().getSnapShotObject().getPosition());
    }

    @Test
    public void anObjectHandlerMayDropAnObjectAsOnTheServer() {
        DefaultPredictor predictor = new DefaultPredictor(NetOwlExample.COMMONS_CONFIG, new ClientState());
        predictor.registerSSOHandler(TestGame.COUNTER_HANDLER);
        SnapShot start = new DefaultSnapShot(1L, 1000L);
        // The counter starts at z = 19, so one step takes it to 20; the handler removes it and
        // returns no objects.
        start.addSnapShotObject(new DefaultSnapShotObject(new Vector3f(0, 0, 19), new Quaternion(), TestGame.COUNTER_TYPE, TestGame.COUNTER));
        // An object after the counter in the map, so the loop goes on once the counter is dropped.
        start.addSnapShotObject(new DefaultSnapShotObject(NetOwlExample.BOX_TYPE, new SSOId(3L)));

        Set<PredictedSnapShotObject> predicted = predictor.calculatePrediction(start, Collections.emptyList(), new HashMap<>(), 1000L, 1033L);

        // Neither the dropped counter nor the box, which has no handler, yields a prediction.
        assertTrue(predicted.isEmpty());
    }
}
