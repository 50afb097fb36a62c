/*
 * Defines one object's per-frame state in a snapshot: its id and type, position, rotation, owner
 * and default prediction state. It also offers mix, which blends a predecessor state with this one
 * into a target, and clone, which produces a copy to hold such results.
 */
package com.renvirel.netowl.common.snapshot;

import com.renvirel.netowl.client.prediction.PredictionState;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * Represents the state of an object for one frame.
 * 
 * "SSO" stands for "SnapShotObject"
 */
public interface SnapShotObject {
    
    public void mix(SnapShotObject predecessor, float mixFactor, SnapShotObject target);
    
    public SnapShotObject clone();
    
    public int getType();
    
    public SSOId getId();
    
    public Vector3f getPosition();
    public void setPosition(Vector3f position);
    
    public Quaternion getRotation();
    public void setRotation(Quaternion rotation);
    
    public PredictionState getDefaultPredictionState();
    
    public int getOwnerId();
    public void setOwnerId(int ownerId);
}
