/*
 * Adds force and torque accessors to a snapshot object, with the torque held as a Quaternion.
 */
package com.renvirel.netowl.common.snapshot;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public interface PhysicsSSO extends SnapShotObject {
    Vector3f getForce();
    void setForce(Vector3f force);
    
    Quaternion getTorque();
    void setTorque(Quaternion torque);
}
