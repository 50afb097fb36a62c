/*
 * Contract for producing the snap shot to show each time step, with a predictor hook and that
 * step's object changes.
 */
package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.client.prediction.Predictor;
import com.renvirel.netowl.common.snapshot.SnapShot;

public interface ClientSSLogic {

    SnapShot calculateNextSnapShot(int deltaTime);

    void setPredictor(Predictor predictor);

    DeltaSnapShot getDeltaSnapShot();

}
