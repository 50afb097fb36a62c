/*
 * Sends one input message from client to server and two snapshot messages back over a real
 * localhost connection, with the library's serializers registered by TestGame.startServer. It
 * checks that each field survives the round trip. Listeners push arriving messages into blocking
 * queues, so the test thread waits for each one with a ten-second poll. The two snapshots are
 * expected in the order they were broadcast.
 */
package com.renvirel.netowl.common.network;

import com.renvirel.netowl.TestGame;
import com.renvirel.netowl.common.input.ClientInputEventInfo;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.Client;
import com.jme3.network.Message;
import com.jme3.network.Server;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetOwlMessagesTest {

    @Test
    public void snapShotAndInputMessagesCrossTheWireIntact() throws Exception {
        int port = TestGame.freePort();
        Server server = TestGame.startServer(port);
        BlockingQueue<Message> atServer = new LinkedBlockingQueue<>();
        BlockingQueue<Message> atClient = new LinkedBlockingQueue<>();
        // Listeners are registered for one message class each, so each queue only receives its own
        // type.
        server.addMessageListener((source, m) -> atServer.add(m), NetOwlInputMessage.class);
        Client client = TestGame.connect(server, port);
        try {
            client.addMessageListener((source, m) -> atClient.add(m), NetOwlSnapShotMessage.class);

            MoveEvent move = new MoveEvent(7, Direction.BACK, 2.5f, new SSOId(3, 4L));
            NetOwlInputMessage input = new NetOwlInputMessage(false);
            // The three numbers are the event id, the snapshot id and the time offset, checked in
            // that order after the message arrives.
            input.addInputEvent(new ClientInputEventInfo(move, 11L, 12L, 13));
            client.send(input);
            ClientInputEventInfo info = ((NetOwlInputMessage) atServer.poll(10, TimeUnit.SECONDS)).getInputEvents().iterator().next();
            assertEquals(move, info.getInputEvent());
            // The move factor is checked on its own because MoveEvent equality leaves it out, as
            // DefaultInputBufferTest shows.
            assertEquals(2.5f, ((MoveEvent) info.getInputEvent()).getMoveFactor(), 0f);
            assertEquals(11L, info.getEventId());
            assertEquals(12L, info.getSnapShotId());
            assertEquals(13, info.getTimeOffset());

            DefaultSnapShot sent = new DefaultSnapShot(21L, 22L);
            // This object has a non-zero position, rotation and owner, while the second object
            // keeps the defaults and has a two-part id, so both filled and default fields are
            // compared.
            DefaultSnapShotObject serverObject = new DefaultSnapShotObject(new Vector3f(1, 2, 3), new Quaternion().fromAngles(0.1f, 0.2f, 0.3f), 5, new SSOId(6L));
            serverObject.setOwnerId(8);
            sent.addSnapShotObject(serverObject);
            sent.addSnapShotObject(new DefaultSnapShotObject(9, new SSOId(10, 11L)));
            sent.addInputEventAcknowledgement(new InputEventStatusInfo(11L, 12L, InputEventStatus.REJECTED));
            server.broadcast(new NetOwlSnapShotMessage(sent));
            // A second snapshot with no acknowledgements added. It arrives with null
            // acknowledgements rather than an empty set, as the last assertion requires.
            server.broadcast(new NetOwlSnapShotMessage(new DefaultSnapShot(23L, 24L)));

            SnapShot received = ((NetOwlSnapShotMessage) atClient.poll(10, TimeUnit.SECONDS)).getSnapShot();
            assertEquals(21L, received.getId());
            assertEquals(22L, received.getServerTimeStamp());
            // Objects are matched by id and then compared field by field: type, position, rotation
            // and owner.
            assertEquals(sent.getSnapShotObjects().keySet(), received.getSnapShotObjects().keySet());
            for (SnapShotObject expected : sent.getSnapShotObjects().values()) {
                SnapShotObject actual = received.getSnapShotObjects().get(expected.getId());
                assertEquals(expected.getType(), actual.getType());
                assertEquals(expected.getPosition(), actual.getPosition());
                assertEquals(expected.getRotation(), actual.getRotation());
                assertEquals(expected.getOwnerId(), actual.getOwnerId());
            }
            InputEventStatusInfo ack = received.getInputEventAcknowledgements().iterator().next();
            // The single rejected verdict is compared as a set through InputEventStatusInfo
            // equality.
            assertEquals(Collections.singleton(new InputEventStatusInfo(11L, 12L, InputEventStatus.REJECTED)), received.getInputEventAcknowledgements());
            assertEquals(InputEventStatus.REJECTED, ack.getInputEventStatus());

            SnapShot withoutAcks = ((NetOwlSnapShotMessage) atClient.poll(10, TimeUnit.SECONDS)).getSnapShot();
            assertEquals(23L, withoutAcks.getId());
            assertTrue(withoutAcks.getSnapShotObjects().isEmpty());
            assertNull(withoutAcks.getInputEventAcknowledgements());
        } finally {
            // Closing in finally frees the port and threads even when a poll times out or an
            // assertion fails.
            client.close();
            server.close();
        }
    }
}
