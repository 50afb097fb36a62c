package com.renvirel.netowl.server;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.server.network.ClientInputReceiver;
import com.renvirel.netowl.server.network.StateSender;
import com.renvirel.netowl.server.snapshot.InitialSnapShotCreator;
import com.renvirel.netowl.server.snapshot.ServerState;
import com.renvirel.netowl.server.snapshot.SnapShotCalculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImmediateUpdateLogic implements UpdateLogic {

	/**
	 * Ids start at Long.MIN_VALUE and grow by one per created snapshot, so a larger id means a
	 * later snapshot from this instance.
	 */
	protected long currentSnapShotId = Long.MIN_VALUE;

	private static final Logger logger = Logger.getLogger(NetOwlServer.class
			.getName());

	@Override
	public void update(ClientInputReceiver inputReceiver,
			StateSender stateSender, SnapShotCalculator snapShotCalculator,
			ServerState serverState, NetOwlCommonsConfig comConfig,
			InitialSnapShotCreator initialSnapShotCreator) {

		// Read once per update; the catch-up below measures against this value, so time spent
		// during the update is left for the next call.
		long timeStamp = System.currentTimeMillis();

		// Create initial state
		if (serverState.getHeadSnapshot() == null) {
			SnapShot initialSnapshot = comConfig.createSnapShot(
					this.createSnapShotId(), timeStamp);

			initialSnapShotCreator.createInitialSnapShot(initialSnapshot);
			serverState.addSnapShot(initialSnapshot, false);
		}

		// Apply input events to available snapshots
		List<InputEventDescriptor> inputEvents = inputReceiver
				.getNextInputEvents();

		// if list contains events,change current snapshot
		if (inputEvents.size() > 0) {

			// Oldest existing snapshot
			long oldestSnapShotId = serverState.getHeadSnapshot()
					.getId();
			// Starts at the head and is lowered to the earliest snapshot that receives an event;
			// recalculation begins there.
			long oldestTimeStamp = serverState.getHeadSnapshot()
					.getServerTimeStamp();

			// aggregates input events to snapshots
			
			Iterator<SnapShot> it = serverState.descendingIterator();

			List<InputEventDescriptor> newInputEvents = new ArrayList<InputEventDescriptor>();
			while (it.hasNext()) {
				// clear list for next snapshot
				newInputEvents.clear();

				SnapShot snapShot = it.next();

				// find all input events of this snapshot
				// and move them to the separate list
				Iterator<InputEventDescriptor> itInputEvents = inputEvents
						.iterator();
				// Matched events are removed from the receiver's list, so each goes to at most one
				// snapshot; events matching no snapshot id are never applied.
				while (itInputEvents.hasNext()) {
					InputEventDescriptor eventDescriptor = itInputEvents.next();
					if (eventDescriptor.getSnapShotId() == snapShot.getId()) {
						itInputEvents.remove();
						newInputEvents.add(eventDescriptor);

						if (snapShot.getServerTimeStamp() < oldestTimeStamp) {
							oldestSnapShotId = snapShot.getId();
							oldestTimeStamp = snapShot.getServerTimeStamp();
						}
					}
				}

				snapShot.mergeWithInputEvents(newInputEvents);
				
				// Stop walking back once every event is assigned.
				if(inputEvents.isEmpty()){
					break;
				}
			}

			// recalculate snapshots from oldest snapshot up to the most recent
			// snapshot

			SnapShot calcBase, successor;
			// The first snapshot is only the base; each following one is recomputed from its
			// already recomputed predecessor.
			Iterator<SnapShot> recalcIterator = serverState
					.iterator(oldestSnapShotId);

			// initialize iteration
			if (recalcIterator.hasNext()) {
				calcBase = recalcIterator.next();

				while (recalcIterator.hasNext()) {
					successor = recalcIterator.next();

					snapShotCalculator.updateSnapShot(calcBase, successor, serverState);

					calcBase = successor;
				}
			}
		}

		// Send snapshots which are time jobs
		long calcStart = System.currentTimeMillis();

		SnapShot snapShot;
		// Catches up one interval at a time while the head lags timeStamp by at least one
		// interval.
		while (timeStamp - serverState.getHeadSnapshot().getServerTimeStamp() >= serverState
				.getSnapShotInterval()) {

			// if the time spent calculating exceeds one snapshot interval,
			// jump directly to the current time stamp
			if (System.currentTimeMillis() - calcStart > serverState
					.getSnapShotInterval()) {

				// After a full interval of calculation, jump to timeStamp; e.g. head 1000,
				// timeStamp 1100, interval 20 gives 5 steps, 4 skipped. With a positive interval
				// this ends the loop.
				snapShot = comConfig.createSnapShot(this.createSnapShotId(),
						timeStamp);

				int snapShotSteps = (int) ((timeStamp - serverState.getHeadSnapshot()
						.getServerTimeStamp()) / serverState
						.getSnapShotInterval());

				if (snapShotSteps > 1) {
					logger.log(
							Level.WARNING,
							"Server can''t keep up with calculations. Skipped calculation of {0} SnapShots.",
							snapShotSteps - 1);
				}
			} else {
				// Normal step: exactly one interval after the head, keeping fixed spacing.
				snapShot = comConfig.createSnapShot(this.createSnapShotId(),
						serverState.getHeadSnapshot()
								.getServerTimeStamp()
								+ serverState.getSnapShotInterval());
			}

			snapShotCalculator.updateSnapShot(
					serverState.getHeadSnapshot(), snapShot, serverState);

			// Added as head before broadcasting, so the loop condition sees the new head.
			serverState.addSnapShot(snapShot, true);
			stateSender.broadcastSnapShot(snapShot);
		}

		if (timeStamp - serverState.getHeadSnapshot().getServerTimeStamp() >= serverState
				.getSnapShotInterval()) {
			snapShot = comConfig.createSnapShot(this.createSnapShotId(), timeStamp);
			snapShotCalculator.updateSnapShot(
					serverState.getHeadSnapshot(), snapShot, serverState);

			int snapShotSteps = (int) ((timeStamp - serverState.getHeadSnapshot()
					.getServerTimeStamp()) / serverState.getSnapShotInterval());

			if (snapShotSteps > 1) {
				logger.log(
						Level.WARNING,
						"Server can''t keep up with calculations. Skipped calculation of {0} SnapShots.",
						snapShotSteps - 1);
			}

			serverState.addSnapShot(snapShot, true);
			stateSender.broadcastSnapShot(snapShot);
		}
	}

	/**
	 * Returns the new id for the next {@link SnapShot} to create starting with
	 * {@link Long#MIN_VALUE}.
	 * 
	 * @return id for the next {@link SnapShot} to create
	 */
	protected long createSnapShotId() {
		// Post-increment: returns the current id, then advances.
		return currentSnapShotId++;
	}
}
