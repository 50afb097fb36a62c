/*
 * Lists the objects added to and the ids removed from the client's output snap shot in one step.
 * DefaultClientSSLogic fills the protected collections directly.
 */
package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShotObject;

import java.util.ArrayList;
import java.util.Collection;

public class DeltaSnapShot {

    protected Collection<SnapShotObject> addedObjects = new ArrayList<>();
    protected Collection<SSOId> removedObjects = new ArrayList<>();

    public Collection<SnapShotObject> getAddedObjects() {
        return addedObjects;
    }

    public Collection<SSOId> getRemovedObjects() {
        return removedObjects;
    }

}
