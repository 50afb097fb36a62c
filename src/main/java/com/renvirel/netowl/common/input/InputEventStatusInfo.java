/*
 * Records the server's verdict on one input event: the event id, the snapshot id, and a status
 * that the constructor limits to ACKNOWLEDGED or REJECTED, throwing on null or NEW. Fields are
 * private and have no setters, so the values never change after construction. Equality and hash
 * use only the two ids, so two infos for the same event and snapshot with different statuses count
 * as equal and collide in a set.
 */
package com.renvirel.netowl.common.input;

import com.renvirel.netowl.common.util.NullArgumentException;

public class InputEventStatusInfo {

    private long inputEventId;
    private long snapShotId;
    private InputEventStatus inputEventStatus;

    public InputEventStatusInfo(long inputEventId, long snapShotId, InputEventStatus inputEventStatus) {
        if (inputEventStatus == null) {
            throw new NullArgumentException("inputEventStatus");
        }
        // NEW is the only other value of the status enum, so this check turns away exactly NEW.
        if(!InputEventStatus.REJECTED.equals(inputEventStatus) && !InputEventStatus.ACKNOWLEDGED.equals(inputEventStatus)){
            throw new IllegalArgumentException("inputEventStatus must either be of the status " + InputEventStatus.ACKNOWLEDGED + " or " + InputEventStatus.REJECTED +
                    " but was " + inputEventStatus.toString());
        }
        this.inputEventId = inputEventId;
        this.snapShotId = snapShotId;
        this.inputEventStatus = inputEventStatus;
    }

    public long getInputEventId() {
        return inputEventId;
    }

    public long getSnapShotId() {
        return snapShotId;
    }

    public InputEventStatus getInputEventStatus() {
        return inputEventStatus;
    }

    /**
     * The status is left out here, which keeps the hash consistent with equals.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 73 * hash + (int) (this.inputEventId ^ (this.inputEventId >>> 32));
        hash = 73 * hash + (int) (this.snapShotId ^ (this.snapShotId >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InputEventStatusInfo other = (InputEventStatusInfo) obj;
        if (this.inputEventId != other.inputEventId) {
            return false;
        }
        if (this.snapShotId != other.snapShotId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Includes the status, which equals ignores, so two equal infos can print differently.
        return "InputEventStatusInfo{" + "inputEventId=" + inputEventId + ", snapShotId=" + snapShotId + ", inputEventStatus=" + inputEventStatus + '}';
    }

}
