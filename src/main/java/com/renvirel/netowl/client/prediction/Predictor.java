/*
 * Contract for client-side prediction: recomputing stale predicted snapshots, computing one step
 * of predicted objects between two timestamps from a start snapshot, input events and earlier
 * predictions, and registering object and input event handlers.
 */
package com.renvirel.netowl.client.prediction;

import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface Predictor {

	void handleStalePredictions();

	Set<PredictedSnapShotObject> calculatePrediction(SnapShot startSS, Collection<InputEventDescriptor> inputEvents,
			Map<SSOId, PredictedSnapShotObject> predictedSSOs,
			long timestamp, long nextTimestamp);

	boolean registerSSOHandler(SnapShotObjectHandler ssoHandler);

	boolean registerInputEventHandler(InputEventHandler inputEventHandler);

}
