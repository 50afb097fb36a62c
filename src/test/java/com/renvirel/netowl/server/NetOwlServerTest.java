/*
 * Runs real jME servers and clients on a local port. The first test steps a NetOwlServer until two
 * clients have each received five snapshots, then checks their ids, their 33 ms spacing and a
 * counter object that rises by one per snapshot. The second test drives a TestGame that sends a
 * move and an event of an unhandled type, waits for both verdicts, and checks where in the
 * server's history the move took effect.
 */
package com.renvirel.netowl.server;

import com.renvirel.netowl.TestGame;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.network.NetOwlSnapShotMessage;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.example.NetOwlExample;
import com.renvirel.netowl.server.snapshot.ServerState;
import com.jme3.network.Client;
import com.jme3.network.Server;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;

public class NetOwlServerTest {

    @Test
    public void serverStepsTheGameAndBroadcastsEachSnapShotToEveryClient() throws Exception {
        // A free port lets the test open a real server without clashing with other sockets.
        int port = TestGame.freePort();
        Server server = TestGame.startServer(port);
        List<Client> clients = new ArrayList<>();
        try {
            NetOwlServer netOwlServer = TestGame.startNetOwlServer(server, TestGame.COUNTER_CREATOR);
            List<Queue<SnapShot>> received = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                Queue<SnapShot> queue = new ConcurrentLinkedQueue<>();
                Client client = TestGame.connect(server, port);
                // The listener runs on the client's network thread, so the received snapshots go
                // into a concurrent queue.
                client.addMessageListener((source, m) -> queue.add(((NetOwlSnapShotMessage) m).getSnapShot()), NetOwlSnapShotMessage.class);
                clients.add(client);
                received.add(queue);
            }

            // waitFor is given update(0.005f) as its step, so the server keeps advancing while the
            // condition is polled.
            TestGame.waitFor("five snapshots at each client", () -> received.stream().allMatch(q -> q.size() >= 5), () -> netOwlServer.update(0.005f));

            for (Queue<SnapShot> queue : received) {
                List<SnapShot> snapShots = new ArrayList<>(queue);
                // The first update makes the initial snapshot, which the first broadcast follows.
                assertEquals(Long.MIN_VALUE + 1, snapShots.get(0).getId());
                for (int i = 0; i < 5; i++) {
                    SnapShot snapShot = snapShots.get(i);
                    assertEquals(snapShots.get(0).getId() + i, snapShot.getId());
                    // Consecutive broadcasts differ by one id and 33 ms, and the counter's z
                    // equals its place in the sequence: 1 in the first received snapshot and 5 in
                    // the fifth.
                    assertEquals(snapShots.get(0).getServerTimeStamp() + 33 * i, snapShot.getServerTimeStamp());
                    assertEquals(i + 1, snapShot.getSnapShotObjects().get(TestGame.COUNTER).getPosition().z, 0f);
                }
            }
        } finally {
            // Clients and server are closed even when an assertion fails, so the port is released.
            clients.forEach(Client::close);
            server.close();
        }
    }

    @Test
    public void serverAppliesClientInputAfterTheSnapShotItNamesAndSendsItsVerdict() throws Exception {
        try (TestGame game = new TestGame(NetOwlExample.BOX_CREATOR)) {
            MoveEvent move = new MoveEvent(NetOwlExample.MOVE_TYPE, Direction.RIGHT, 2f, NetOwlExample.BOX);
            // Type 99 has no handler, so the server must answer REJECTED, while the move of type
            // MOVE_TYPE is ACKNOWLEDGED.
            MoveEvent unhandled = new MoveEvent(99, Direction.RIGHT, 1f, NetOwlExample.BOX);
            game.send(move);
            game.send(unhandled);
            // Both events start as NEW; each wait round runs game.frame until neither status is
            // NEW.
            TestGame.waitFor("both verdicts", () -> game.descriptorOf(move).getInputEventStatus() != InputEventStatus.NEW
                    && game.descriptorOf(unhandled).getInputEventStatus() != InputEventStatus.NEW, game::frame);

            assertEquals(InputEventStatus.ACKNOWLEDGED, game.descriptorOf(move).getInputEventStatus());
            assertEquals(InputEventStatus.REJECTED, game.descriptorOf(unhandled).getInputEventStatus());
            ServerState serverState = game.netOwlServer.serverState;
            // The move names the snapshot it was made against: that snapshot still holds x 0, its
            // successor holds x 2 (RIGHT with factor 2), and the head keeps that value.
            long named = game.descriptorOf(move).getSnapShotId();
            assertEquals(0f, serverState.getSnapShot(named).getSnapShotObjects().get(NetOwlExample.BOX).getPosition().x, 0f);
            assertEquals(2f, serverState.getSnapShot(named + 1).getSnapShotObjects().get(NetOwlExample.BOX).getPosition().x, 0f);
            assertEquals(2f, serverState.getHeadSnapshot().getSnapShotObjects().get(NetOwlExample.BOX).getPosition().x, 0f);
        }
    }
}
