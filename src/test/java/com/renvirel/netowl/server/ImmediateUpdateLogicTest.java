/*
 * Checks that ImmediateUpdateLogic, starting from a head snapshot 100 ms in the past, makes
 * successor snapshots in 33 ms steps until it reaches the clock. It then broadcasts each one
 * through the given consumer and leaves the last one as the server state's head.
 */
package com.renvirel.netowl.server;

import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.example.NetOwlExample;
import com.renvirel.netowl.server.snapshot.DefaultSnapShotCalculator;
import com.renvirel.netowl.server.snapshot.ServerState;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ImmediateUpdateLogicTest {

    @Test
    public void catchesUpWithTheClockOneIntervalPerSnapShot() {
        ServerState serverState = new ServerState();
        // 100 ms behind at 33 ms per step gives three successors, at +33, +66 and +99; a fourth,
        // at +132, would lie in the future.
        long head = System.currentTimeMillis() - 100;
        serverState.addSnapShot(new DefaultSnapShot(0L, head), false);
        List<SnapShot> broadcast = new ArrayList<>();

        // The broadcast consumer collects the snapshots in order, and the final callback does
        // nothing.
        new ImmediateUpdateLogic().update(ArrayList::new, broadcast::add, new DefaultSnapShotCalculator(), serverState,
                NetOwlExample.COMMONS_CONFIG, snapShot -> { });

        assertEquals(3, broadcast.size());
        for (int i = 0; i < 3; i++) {
            // Ids of new snapshots count up from Long.MIN_VALUE.
            assertEquals(Long.MIN_VALUE + i, broadcast.get(i).getId());
            assertEquals(head + 33 * (i + 1), broadcast.get(i).getServerTimeStamp());
        }
        assertSame(broadcast.get(2), serverState.getHeadSnapshot());
    }
}
