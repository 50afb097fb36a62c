/*
 * Checks ServerState's history and verdict handling. Snapshots are kept in time stamp order with
 * the latest as head and can be iterated forward from an id or backward from the head. Any
 * snapshot more than 2000 ms older than the head is dropped. Status infos for a known snapshot are
 * queued once per event and handed to the next snapshot added with the flag true.
 */
package com.renvirel.netowl.server.snapshot;

import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.SnapShot;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServerStateTest {

    /**
     * Collects the ids an iterator yields, in order, so iteration order can be compared as a list.
     */
    private static List<Long> ids(Iterator<SnapShot> it) {
        List<Long> ids = new ArrayList<>();
        it.forEachRemaining(snapShot -> ids.add(snapShot.getId()));
        return ids;
    }

    @Test
    public void keepsSnapShotsInTimeOrderAndDropsThoseTooFarBehindTheHead() {
        ServerState serverState = new ServerState();
        serverState.addSnapShot(new DefaultSnapShot(1L, 1000L), false);
        serverState.addSnapShot(new DefaultSnapShot(3L, 3000L), false);
        // Snapshot 2 arrives last but is sorted between 1 and 3 by its time stamp, and the head is
        // the one with the latest time stamp.
        serverState.addSnapShot(new DefaultSnapShot(2L, 2000L), false);

        assertEquals(3L, serverState.getHeadSnapshot().getId());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(serverState.iterator(1L)));
        assertEquals(Arrays.asList(2L, 3L), ids(serverState.iterator(2L)));
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(serverState.descendingIterator()));
        // An id that is not stored yields an empty iteration rather than an error.
        assertTrue(ids(serverState.iterator(9L)).isEmpty());

        // 2000 ms behind the head stays, 2001 ms goes.
        assertNotNull(serverState.getSnapShot(1L));
        // The new head at 3001 puts snapshot 1, at 1000, 2001 ms behind, so it is dropped.
        serverState.addSnapShot(new DefaultSnapShot(4L, 3001L), false);
        assertNull(serverState.getSnapShot(1L));
        assertEquals(Arrays.asList(4L, 3L, 2L), ids(serverState.descendingIterator()));
    }

    @Test
    public void handsEachStatusInfoOfAKnownSnapShotOnceToTheNextSnapShot() {
        ServerState serverState = new ServerState();
        serverState.addSnapShot(new DefaultSnapShot(1L, 1000L), false);
        InputEventStatusInfo info = new InputEventStatusInfo(5L, 1L, InputEventStatus.ACKNOWLEDGED);

        assertFalse(serverState.addInputEventStatusInfo(new InputEventStatusInfo(5L, 9L, InputEventStatus.ACKNOWLEDGED)));
        assertTrue(serverState.addInputEventStatusInfo(info));
        assertFalse(serverState.addInputEventStatusInfo(new InputEventStatusInfo(5L, 1L, InputEventStatus.REJECTED)));

        SnapShot kept = new DefaultSnapShot(2L, 1033L);
        serverState.addSnapShot(kept, false);
        // A snapshot added with the flag false gets no acknowledgements, and the getter returns
        // null rather than an empty set.
        assertNull(kept.getInputEventAcknowledgements());
        SnapShot next = new DefaultSnapShot(3L, 1066L);
        serverState.addSnapShot(next, true);
        assertEquals(Collections.singleton(info), next.getInputEventAcknowledgements());
        assertEquals(InputEventStatus.ACKNOWLEDGED, next.getInputEventAcknowledgements().iterator().next().getInputEventStatus());
        SnapShot later = new DefaultSnapShot(4L, 1099L);
        serverState.addSnapShot(later, true);
        // The queued info was handed over once, so the next snapshot added with true gets null.
        assertNull(later.getInputEventAcknowledgements());
    }
}
