/*
 * Base input event that carries an integer type and an optional collection of target ids, which
 * stays null until setTargetIds is called. Equality and hash both use type and targets, and the
 * getClass check keeps instances of different subclasses from ever comparing equal.
 */
package com.renvirel.netowl.common.input;

import com.renvirel.netowl.common.snapshot.SSOId;

import java.util.Collection;
import java.util.Objects;

public class AbstractInputEvent implements InputEvent{
    
    protected int type;
    
    protected Collection<SSOId> targetIds = null;
    
    public AbstractInputEvent(int type){
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Collection<SSOId> getTargetIds(){
        return targetIds;
    }
    
    public void setTargetIds(Collection<SSOId> targetIds){
        // Stores the caller's collection reference, so later changes to it show through
        // getTargetIds.
        this.targetIds = targetIds;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 23 * hash + this.type;
        hash = 23 * hash + Objects.hashCode(this.targetIds);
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
        final AbstractInputEvent other = (AbstractInputEvent) obj;
        if (this.type != other.type) {
            return false;
        }
        if (!Objects.equals(this.targetIds, other.targetIds)) {
            return false;
        }
        return true;
    }
    
    
}
