/*
 * Wraps a snapshot object with the prediction state to apply to it and, optionally, the input
 * event that produced it. Both setters reject null, so once set, neither the state nor the event
 * can be cleared.
 */
package com.renvirel.netowl.client.prediction;

import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.util.NullArgumentException;

public class PredictedSnapShotObject {

	private SnapShotObject snapShotObject;

	private PredictionState predictionState;

	/**
	 * Null when the prediction did not come from an input event; only the constructor accepts null
	 * here.
	 */
	private InputEventDescriptor inputEventDescriptor;

	public PredictedSnapShotObject(SnapShotObject snapShotObject, InputEventDescriptor inputEventDescriptor) {
		if (snapShotObject == null) {
			throw new NullArgumentException("snapShotObject");
		}
		this.snapShotObject = snapShotObject;
		this.inputEventDescriptor = inputEventDescriptor;
		// The state starts from the object's own default, so a state carried over from an earlier
		// prediction must be set afterwards.
		this.predictionState = snapShotObject.getDefaultPredictionState();
	}

	public SnapShotObject getSnapShotObject() {
		return snapShotObject;
	}

	public PredictionState getPredictionState() {
		return predictionState;
	}

	public void setPredictionState(PredictionState predictionState) {
		if (predictionState == null) {
			throw new NullArgumentException("predictionState");
		}
		this.predictionState = predictionState;
	}

	public InputEventDescriptor getInputEventDescriptor() {
		return inputEventDescriptor;
	}

	public void setInputEventDescriptor(InputEventDescriptor inputEventDescriptor) {
		if (inputEventDescriptor == null) {
			throw new NullArgumentException("inputEventDescriptor");
		}
		this.inputEventDescriptor = inputEventDescriptor;
	}
}
