/*
 * InputEventStatusInfo refuses NEW, the status an event has before the server's verdict.
 */
package com.renvirel.netowl.common.input;

import org.junit.Test;

public class InputEventStatusInfoTest {

    @Test(expected = IllegalArgumentException.class)
    public void aVerdictCannotBeNew() {
        new InputEventStatusInfo(1L, 2L, InputEventStatus.NEW);
    }
}
