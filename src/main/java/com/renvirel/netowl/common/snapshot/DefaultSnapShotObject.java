/*
 * Stores one object's position, rotation, type, id and owner within a snapshot, and blends two
 * such states. mix takes a predecessor, uses this object as the second state, and writes the blend
 * into a target of the same class, type and id. clone gives an independent copy that can serve as
 * such a target. The owner is -1 until setOwnerId is called, and the serializer writes and
 * restores it.
 */
package com.renvirel.netowl.common.snapshot;

import com.renvirel.netowl.client.prediction.PredictionState;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.renvirel.netowl.common.util.UniversalMixer;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class DefaultSnapShotObject implements SnapShotObject {

    /**
     * Not final: setPosition swaps in the caller's vector, while mix writes into a target's
     * existing vector in place.
     */
    private Vector3f position;
    private Quaternion rotation;
    private final int type;
    private final SSOId ssoId;
    
    protected int ownerId = -1;
    
    public DefaultSnapShotObject(int type, SSOId ssoId){
        if(ssoId == null)
            throw new NullArgumentException("ssoId");
        
        this.type = type;
        this.ssoId = ssoId;
        this.position = new Vector3f();
        this.rotation = new Quaternion();
    }
    
    /**
     * Stores the given vector and quaternion without copying them and accepts them as passed.
     * DefaultSnapShotObjectSerializer builds objects through this constructor.
     */
    public DefaultSnapShotObject(Vector3f position, Quaternion rotation, int type, SSOId ssoId) {
        this.position = position;
        this.rotation = rotation;
        this.type = type;
        this.ssoId = ssoId;
    }

    /**
     * Mixes the position and rotation of the given predecessor with those of this object
     * and writes the result into the target, using the UniversalMixer.
     */
    @Override
    public void mix(SnapShotObject predecessor, float mixFactor, SnapShotObject target) {
        if (predecessor == null) throw new NullArgumentException("predecessor");
        if (target == null) throw new NullArgumentException("target");
        // All six checks compare class, type and id, first against the predecessor and then
        // against the target. They run before anything is written, so a mismatch throws
        // IllegalArgumentException and leaves the target unchanged.
        if (!this.getClass().equals(predecessor.getClass())) throw new IllegalArgumentException("The (class-)type of this(" + this.getClass().getCanonicalName() + ") and the given SSO(" + predecessor.getClass().getCanonicalName() + ") are not equal!");
        if (predecessor.getType() != this.type) throw new IllegalArgumentException("The type of the predecessor(=" + predecessor.getType() + ") and the type of this object(=" + this.type + ") do not match!");
        if (!this.ssoId.equals(predecessor.getId())) throw new IllegalArgumentException("The id of the predecessor (=" + predecessor.getId() + ") and the id of this object(=" + this.ssoId + ") are not equal!");
        if (!this.getClass().equals(target.getClass())) throw new IllegalArgumentException("The (class-)type of this(" + this.getClass().getCanonicalName() + ") and the given Target-SSO(" + target.getClass().getCanonicalName() + ") are not equal!");
        if (target.getType() != this.type) throw new IllegalArgumentException("The type of the target(=" + target.getType() + ") and the type of this object(=" + this.type + ") do not match!");
        if (!this.ssoId.equals(target.getId())) throw new IllegalArgumentException("The id of the target (=" + target.getId() + ") and the id of this object(=" + this.ssoId + ") are not equal!");
        
        // The class check above guarantees this cast succeeds.
        DefaultSnapShotObject defaultTarget = (DefaultSnapShotObject) target;
        // Writes into the target's own position and rotation objects instead of replacing them.
        // Any other holder of those references therefore sees the mixed values.
        UniversalMixer.mix(predecessor.getPosition(), this.position, mixFactor, defaultTarget.position);
        UniversalMixer.mix(predecessor.getRotation(), this.rotation, mixFactor, defaultTarget.rotation);
    }
    
    @Override
    public SnapShotObject clone(){
        // Copies the components into new objects, so mixing into or changing the clone's position
        // and rotation leaves this object untouched. The SSOId is shared, and its fields are
        // final.
        Vector3f clonedPos = new Vector3f(this.position.x, this.position.y, this.position.z);
        Quaternion clonedRot = new Quaternion(this.rotation.getX(), this.rotation.getY(), this.rotation.getZ(), this.rotation.getW());
        DefaultSnapShotObject clone = new DefaultSnapShotObject(clonedPos, clonedRot, this.type, this.ssoId);
        clone.ownerId = this.ownerId;
        return clone;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public SSOId getId() {
        return this.ssoId;
    }

    @Override
    public Vector3f getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(Vector3f position) {
        // Rejects null. The caller's vector is stored as is, so later changes to it show up here.
        if(position == null)
            throw new NullArgumentException("position");
        
        this.position = position;
    }

    @Override
    public Quaternion getRotation() {
        return this.rotation;
    }

    @Override
    public void setRotation(Quaternion rotation) {
        if(rotation == null)
            throw new NullArgumentException("rotation");
        this.rotation = rotation;
    }

    @Override
    public int getOwnerId() {
        return this.ownerId;
    }

    @Override
    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public PredictionState getDefaultPredictionState() {
        // Every instance of this class reports PREDICTABLE.
        return PredictionState.PREDICTABLE;
    }

}
