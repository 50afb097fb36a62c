package com.renvirel.netowl.client.prediction;

public enum PredictionState {

	/**
	 * No prediction
	 */
	UNPREDICTABLE,

	/**
	 * Prediction from last known state
	 */
	PREDICTABLE,

	/**
	 * prediction from input event
	 */
	PREDICTED,

	/**
	 * Like every state except UNPREDICTABLE, this lets object handlers run in DefaultPredictor.
	 */
	CONTROLLED

}
