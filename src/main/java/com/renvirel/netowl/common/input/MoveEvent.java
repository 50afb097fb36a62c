/*
 * Input event that asks for movement in a Direction scaled by a move factor that defaults to 1,
 * aimed at no target, one target or many targets. The no-argument constructor gives type 0 and
 * direction UP, and the class is marked for jME3 network serialization. The constructors that take
 * a factor throw on a null direction, and the constructors that take targets copy them into a new
 * list. Equality and hash compare type, targets and direction but never the move factor.
 */
package com.renvirel.netowl.common.input;

import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.serializing.Serializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

@Serializable
public class MoveEvent extends AbstractInputEvent {

    protected float moveFactor = 1;

    protected Direction direction;

    /**
     * jME3 serialization needs this empty constructor; it leaves targetIds null.
     */
    public MoveEvent() {
        super(0);
        this.direction = Direction.UP;
    }

    /**
     * Leaves moveFactor at 1 and targetIds null.
     */
    public MoveEvent(int type, Direction direction) {
        super(type);
        this.direction = direction;
    }

    public MoveEvent(int type, Direction direction, float moveFactor) {
        super(type);
        if (direction == null) {
            throw new NullArgumentException("direction");
        }
        this.direction = direction;
        this.moveFactor = moveFactor;
    }

    public MoveEvent(int type, Direction direction, float moveFactor, SSOId targetId) {
        this(type, direction, moveFactor);
        if (targetId == null) {
            throw new NullArgumentException("targetId");
        }
        // A single target gets a list of capacity one.
        this.targetIds = new ArrayList<>(1);
        this.targetIds.add(targetId);
    }

    public MoveEvent(int type, Direction direction, float moveFactor, Collection<SSOId> targetIds) {
        this(type, direction, moveFactor);
        if (targetIds == null) {
            throw new NullArgumentException("targetIds");
        }
        // Copies the caller's collection, so later changes to it do not alter this event.
        this.targetIds = new ArrayList<>(targetIds);

    }

    public float getMoveFactor() {
        return moveFactor;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Move factor is left out, so events differing only in factor, such as 1 and 2.5, hash and
     * compare as equal.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.direction);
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
        final MoveEvent other = (MoveEvent) obj;
        if (this.type != other.type) {
            return false;
        }
        if (!Objects.equals(this.targetIds, other.targetIds)) {
            return false;
        }
        if (this.direction != other.direction) {
            return false;
        }
        return true;
    }

}
