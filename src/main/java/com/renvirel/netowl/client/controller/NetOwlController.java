/*
 * Callback contract for client objects driven by snapshots: receives object updates and removals,
 * and says whether to drop itself on removal.
 */
package com.renvirel.netowl.client.controller;

import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;

public interface NetOwlController {
	public void update(SnapShotObject sso, SnapShot snapShot);
	public void ssoRemoved(SSOId id, SnapShot snapShot);
	public boolean removeOnSSORemoval();
}
