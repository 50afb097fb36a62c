/*
 * Contract for adding received snapshots and fetching them back as a list.
 */
package com.renvirel.netowl.client.network;

import com.renvirel.netowl.common.snapshot.SnapShot;

import java.util.List;

public interface SnapShotReceiver {
	
	void receiveSnapShot(SnapShot snapShot);
	
	List<SnapShot> getNextSnapShots();
	
}
