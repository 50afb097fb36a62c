/*
 * Checks three utilities through their public calls: UniversalMixer blends vectors, quaternions,
 * matrices, transforms and ints linearly by a factor from 0 to 1, SnapShotMerger merges two
 * snapshots into a target or clones one into it, and SortedArrayList keeps its elements in
 * comparator order. The merger test reuses one target across a merge and two clones, so each call
 * replaces whatever the previous one left there. The object helper builds snapshot objects that
 * differ only in their id and x position.
 */
package com.renvirel.netowl.common.util;

import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.jme3.math.Matrix3f;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class BlendingTest {

    /**
     * The two ids are built with different constructors, and both serve here only as keys of the
     * snapshots' object maps.
     */
    private static final SSOId A = new SSOId(1L);
    private static final SSOId B = new SSOId(2, 2L);

    /**
     * Puts the object on the x axis with an identity rotation, so only the x coordinate is checked
     * after mixing.
     */
    private static DefaultSnapShotObject object(SSOId id, float x) {
        return new DefaultSnapShotObject(new Vector3f(x, 0, 0), new Quaternion(), 1, id);
    }

    @Test
    public void universalMixerBlendsFromTheFirstValueToTheSecond() {
        Vector3f v1 = new Vector3f(0, 2, 4);
        Vector3f v2 = new Vector3f(4, 6, 8);
        assertEquals(v1, UniversalMixer.mix(v1, v2, 0f));
        assertEquals(v2, UniversalMixer.mix(v1, v2, 1f));
        // Each component moves a quarter of the way: 0 + 0.25 × 4 = 1, 2 + 0.25 × 4 = 3 and 4 +
        // 0.25 × 4 = 5.
        assertEquals(new Vector3f(1, 3, 5), UniversalMixer.mix(v1, v2, 0.25f));
        // Quaternions are blended per component and not renormalized.
        assertEquals(new Quaternion(0, 0, 0.5f, 0.5f), UniversalMixer.mix(new Quaternion(0, 0, 0, 1), new Quaternion(0, 0, 1, 0), 0.5f));
        Matrix3f m = UniversalMixer.mix(new Matrix3f(), new Matrix3f(3, 0, 0, 0, 3, 0, 2, 0, 3), 0.5f);
        // The identity diagonal of 1 and the diagonal of 3 meet at 2, and the lower-left entry
        // goes from 0 to 2 and ends at 1.
        assertEquals(new Matrix3f(2, 0, 0, 0, 2, 0, 1, 0, 2), m);
        Transform t = UniversalMixer.mix(new Transform(new Vector3f(0, 0, 0)),
                new Transform(new Vector3f(2, 0, 0), new Quaternion(0, 0, 0, 1), new Vector3f(3, 3, 3)), 0.5f);
        assertEquals(new Vector3f(1, 0, 0), t.getTranslation());
        // Scale blends from the default 1 to 3 and ends at 2, just as the translation goes from 0
        // to 2 and ends at 1.
        assertEquals(new Vector3f(2, 2, 2), t.getScale());
        // Ints are rounded to the nearest value rather than truncated: 1.5 becomes 2, while 1.49
        // stays 1.
        assertEquals(2, UniversalMixer.mix(1, 2, 0.5f));
        assertEquals(1, UniversalMixer.mix(1, 2, 0.49f));
    }

    @Test
    public void snapShotMergerMixesTheFirstSnapShotsObjectsAndClonesSnapShots() {
        SnapShot ss1 = new DefaultSnapShot(1L, 1000L);
        ss1.addSnapShotObject(object(A, 0));
        ss1.addSnapShotObject(object(B, 5));
        SnapShot ss2 = new DefaultSnapShot(2L, 1033L);
        ss2.addSnapShotObject(object(A, 4));
        ss2.addSnapShotObject(object(new SSOId(3L), 9));
        SnapShot target = new DefaultSnapShot(-1L, 0L);
        target.addSnapShotObject(object(new SSOId(4L), 0));

        // A sits at 0 and 4, so a factor of 0.25 gives 1. B has no partner in ss2 and keeps 5, id
        // 3 exists only in ss2 and is dropped, and the target's own id 4 is gone afterwards.
        SnapShotMerger.merge(ss1, ss2, 0.25f, target);
        // Only ids of the first snapshot reach the target; one without a partner is a plain clone.
        assertEquals(ss1.getSnapShotObjects().keySet(), target.getSnapShotObjects().keySet());
        assertEquals(1f, target.getSnapShotObjects().get(A).getPosition().x, 0f);
        assertEquals(5f, target.getSnapShotObjects().get(B).getPosition().x, 0f);
        assertNotSame(ss1.getSnapShotObjects().get(B), target.getSnapShotObjects().get(B));

        // One event on the source and one acknowledgement on the target show that simpleClone
        // copies events and leaves the target without acknowledgements.
        ss1.mergeWithInputEvents(Arrays.asList(new DefaultInputEventDescriptor(new MoveEvent(), 1L, 0)));
        target.addInputEventAcknowledgement(new InputEventStatusInfo(1L, 1L, InputEventStatus.ACKNOWLEDGED));
        SnapShotMerger.simpleClone(ss1, target);
        assertEquals(ss1.getSnapShotObjects().keySet(), target.getSnapShotObjects().keySet());
        assertEquals(ss1.getInputEvents(), target.getInputEvents());
        assertTrue(target.getInputEventAcknowledgements().isEmpty());
        // Changing the clone's position leaves the source at 0, so the objects are copied rather
        // than shared.
        target.getSnapShotObjects().get(A).getPosition().x = 7;
        assertEquals(0f, ss1.getSnapShotObjects().get(A).getPosition().x, 0f);

        // A snapshot may return its event list read-only.
        SnapShot readOnly = new DefaultSnapShot(-1L, 0L) {
            @Override
            public List<InputEventDescriptor> getInputEvents() {
                return Collections.unmodifiableList(super.getInputEvents());
            }
        };
        SnapShotMerger.simpleClone(ss1, readOnly);
        assertEquals(ss1.getInputEvents(), readOnly.getInputEvents());
    }

    @Test
    public void sortedArrayListKeepsItsComparatorsOrder() {
        // The starting elements arrive unsorted, and both add and addAll have to place new
        // elements by the comparator.
        List<Integer> list = new SortedArrayList<>(Comparator.naturalOrder(), Arrays.asList(5, 1, 4));
        list.add(3);
        list.addAll(Arrays.asList(6, 0, 2));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), list);
    }
}
