/*
 * Runs the client against a real server in one process through TestGame and checks three paths.
 * Controllers registered for the counter object see interpolated positions and then its removal.
 * Input events are stamped with the shown snapshot and get the server's verdict. A predicted move
 * is shown before any server snapshot holds it. Each test opens the game in try-with-resources, so
 * client and server are closed even when an assertion fails.
 */
package com.renvirel.netowl.client;

import com.renvirel.netowl.TestGame;
import com.renvirel.netowl.client.controller.NetOwlController;
import com.renvirel.netowl.client.controller.NetOwlSpatialController;
import com.renvirel.netowl.client.input.InputEventContainer;
import com.renvirel.netowl.client.snapshot.PredictedSnapShotContainer;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.example.NetOwlExample;
import com.jme3.scene.Node;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NetOwlClientTest {

    @Test
    public void controllersFollowTheInterpolatedObjectUntilTheServerDropsIt() throws Exception {
        try (TestGame game = new TestGame(TestGame.COUNTER_CREATOR)) {
            List<Float> shownZ = new ArrayList<>();
            List<SSOId> removed = new ArrayList<>();
            // Records each position the client hands to controllers and each removal. Returning
            // true from removeOnSSORemoval goes with the final check, where removeController
            // returns false because the recorder is no longer registered after the removal.
            NetOwlController recorder = new NetOwlController() {
                @Override
                public void update(SnapShotObject sso, SnapShot snapShot) {
                    shownZ.add(sso.getPosition().z);
                }

                @Override
                public void ssoRemoved(SSOId id, SnapShot snapShot) {
                    removed.add(id);
                }

                @Override
                public boolean removeOnSSORemoval() {
                    return true;
                }
            };
            Node scene = new Node("scene");
            Node counter = new Node("counter");
            scene.attachChild(counter);
            // The spatial controller moves the counter node, and the test expects it to take the
            // node out of the scene once the object is removed.
            NetOwlSpatialController spatialController = new NetOwlSpatialController(true, true);
            counter.addControl(spatialController);
            game.netOwlClient.registerController(TestGame.COUNTER, recorder);
            game.netOwlClient.registerController(TestGame.COUNTER, spatialController);

            // The counter handler adds one to z per server step and drops the object once z
            // reaches 20. The object starts at the origin, so the removal follows about twenty
            // frames; waitFor fails after ten seconds.
            TestGame.waitFor("the counter's removal", () -> !removed.isEmpty(), game::frame);

            assertTrue(game.netOwlClient.getDeltaSnapShot().getRemovedObjects().contains(TestGame.COUNTER));
            assertEquals(TestGame.COUNTER, removed.get(0));
            // The server steps z by whole numbers; values between them are interpolated.
            assertTrue(shownZ.stream().anyMatch(z -> z != Math.round(z)));
            // The node's final z equals, with zero tolerance, the last value the recorder saw, so
            // both controllers were fed the same object up to the removal.
            assertEquals(shownZ.get(shownZ.size() - 1), counter.getLocalTranslation().z, 0f);
            assertTrue(counter.getLocalTranslation().z > 0);
            assertNull(counter.getParent());
            assertFalse(game.netOwlClient.removeController(TestGame.COUNTER, recorder));
        }
    }

    @Test
    public void inputIsStampedWithTheShownSnapShotSentAndAcknowledged() throws Exception {
        try (TestGame game = new TestGame(NetOwlExample.BOX_CREATOR)) {
            InputEventContainer container = game.netOwlClient.getInputEventContainer();
            // send frames until the client takes the event. The equal event added right after is
            // refused as unique because the first one is still pending.
            game.send(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.LEFT, 1f, NetOwlExample.BOX));
            assertFalse(container.addUniqueInputEvent(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.LEFT, 1f, NetOwlExample.BOX)));

            MoveEvent move = new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.LEFT, 1f, NetOwlExample.BOX);
            // Unlike addUniqueInputEvent, addInputEvent takes the event without an equality check,
            // and the client state keeps a descriptor for it in the shown container.
            container.addInputEvent(move);
            PredictedSnapShotContainer shown = game.clientState.getCurrentPredictedSnapShotContainer();
            InputEventDescriptor descriptor = game.descriptorOf(move);
            assertSame(descriptor, shown.getInputEvent(descriptor.getEventId()));
            // The descriptor names the server snapshot of the container that was shown when the
            // event was added, and carries a time offset that must not be negative.
            assertEquals(shown.getServerSnapShot().getId(), descriptor.getSnapShotId());
            assertTrue(descriptor.getTimeOffset() >= 0);

            // The verdict comes back in a later server snapshot; for a move on the box it must be
            // ACKNOWLEDGED, not REJECTED.
            TestGame.waitFor("the verdict", () -> descriptor.getInputEventStatus() != InputEventStatus.NEW, game::frame);
            assertEquals(InputEventStatus.ACKNOWLEDGED, descriptor.getInputEventStatus());
            // A later snapshot step takes the equal event again.
            game.send(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.LEFT, 1f, NetOwlExample.BOX));
        }
    }

    @Test
    public void shownSnapShotCarriesAPredictedMoveBeforeTheServerDoes() throws Exception {
        try (TestGame game = new TestGame(NetOwlExample.BOX_CREATOR)) {
            game.send(new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.UP, 3f, NetOwlExample.BOX));
            // Only the client runs on: no server snapshot can hold the move.
            SnapShot shown = game.netOwlClient.calculateNextSnapShot();

            // The shown box is already at y = 3 from the predicted move by factor 3. Every server
            // snapshot the client state holds still has the box at its start of y = 0.
            assertEquals(3f, shown.getSnapShotObjects().get(NetOwlExample.BOX).getPosition().y, 1e-5f);
            ListIterator<PredictedSnapShotContainer> it = game.clientState.getHeadPSSCListIterator();
            while (it.hasPrevious()) {
                SnapShot serverSnapShot = it.previous().getServerSnapShot();
                if (serverSnapShot != null) {
                    assertEquals(0f, serverSnapShot.getSnapShotObjects().get(NetOwlExample.BOX).getPosition().y, 0f);
                }
            }
        }
    }
}
