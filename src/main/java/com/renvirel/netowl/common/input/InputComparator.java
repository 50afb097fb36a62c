/*
 * Orders descriptors by snapshot id, then by time offset within the same snapshot; signum reduces
 * each difference to -1, 0 or 1.
 */
package com.renvirel.netowl.common.input;

import java.util.Comparator;

public class InputComparator implements Comparator<InputEventDescriptor> {

    @Override
    public int compare(InputEventDescriptor o1, InputEventDescriptor o2) {
        int result = (int) Math.signum(o1.getSnapShotId() - o2.getSnapShotId());
        if (result == 0) {
            result = (int) Math.signum(o1.getTimeOffset() - o2.getTimeOffset());
        }
        return result;
    }

}
