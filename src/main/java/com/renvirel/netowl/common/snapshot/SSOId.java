/*
 * Identifies a snapshot object by an optional client id and an object id; a null client id marks a
 * server id. Value-based equals and hashCode over both fields let DefaultSnapShot use it as a
 * HashMap key. SSOIdSerializer encodes the null case with a flag byte.
 */
package com.renvirel.netowl.common.snapshot;

import com.jme3.network.serializing.Serializable;

@Serializable
public class SSOId {
    
    public final Integer clientId;
    public final long objectId;

    public SSOId(Integer clientId, long objectId) {
        this.clientId = clientId;
        this.objectId = objectId;
    }
    
    /**
     * Creates an "server id". 
     */
    public SSOId(long objectId){
        this.clientId = null;
        this.objectId = objectId;
    }
    
    
    /**
     * Produces the same value as new SSOId(0), a server id with object id 0.
     */
    public SSOId(){
        this.clientId = null;
        this.objectId = 0;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (this.clientId != null ? this.clientId.hashCode() : 0);
        // Folds the 64-bit objectId into an int by XORing its two halves. For example, a server id
        // with objectId 5 hashes to 83 * (83 * 7 + 0) + 5 = 48228.
        hash = 83 * hash + (int) (this.objectId ^ (this.objectId >>> 32));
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
        final SSOId other = (SSOId) obj;
        // The reference comparison covers the case where both client ids are null. Otherwise
        // Integer.equals decides, so equal values held in distinct Integer objects still match.
        if (this.clientId != other.clientId && (this.clientId == null || !this.clientId.equals(other.clientId))) {
            return false;
        }
        if (this.objectId != other.objectId) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString(){
        return "SSOId{" + "clientId=" + clientId + ", objectId=" + objectId + '}';
    }
}
