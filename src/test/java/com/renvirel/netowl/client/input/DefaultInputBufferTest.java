/*
 * Checks how DefaultInputBuffer compares events on unique adds. An equal event is refused while an
 * earlier unique one is pending, and it is accepted again once createMessage has taken the
 * buffer's contents.
 */
package com.renvirel.netowl.client.input;

import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.MoveEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DefaultInputBufferTest {

    @Test
    public void refusesAnEqualUniqueEventUntilItsMessageIsCreated() {
        DefaultInputBuffer buffer = new DefaultInputBuffer();
        MoveEvent left = new MoveEvent(1, Direction.LEFT);
        buffer.addInputEvent(new DefaultInputEventDescriptor(left, 1L, 0));
        // A plain add does not block: the first unique add of the same event still succeeds, and
        // it is that add which makes the next equal event be refused.
        assertTrue(buffer.addUniqueInputEvent(new DefaultInputEventDescriptor(left, 1L, 0)));
        // Move factor is not part of the equality.
        assertFalse(buffer.addUniqueInputEvent(new DefaultInputEventDescriptor(new MoveEvent(1, Direction.LEFT, 3f), 1L, 4)));
        assertTrue(buffer.addUniqueInputEvent(new DefaultInputEventDescriptor(new MoveEvent(1, Direction.RIGHT), 1L, 4)));

        // createMessage takes all three events and empties the buffer, so the left move is free
        // again and the next message holds one event.
        assertEquals(3, buffer.createMessage().getInputEvents().size());
        assertFalse(buffer.hasUniqueInputEvent(left));
        assertTrue(buffer.addUniqueInputEvent(new DefaultInputEventDescriptor(left, 2L, 0)));
        assertEquals(1, buffer.createMessage().getInputEvents().size());
    }
}
