/*
 * Each call to calculateNextSnapShot advances the ClientState by the elapsed time, then blends the
 * current history container with its successor. Both containers' server snap shots are copied into
 * fresh snap shots, and each container's predicted objects are merged in. Their objects are then
 * mixed by the state's progress fraction into one output snap shot that is reused across calls.
 * When either neighbour is fake or missing, no blending happens: the nearest earlier real server
 * snap shot is returned, or the state's initial snap shot if none exists. merge records objects
 * added to or removed from the output as a DeltaSnapShot, readable until the next call.
 */
package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.client.prediction.Predictor;
import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.util.SnapShotMerger;

import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultClientSSLogic implements ClientSSLogic {

    private final static Logger logger = Logger.getLogger(DefaultClientSSLogic.class.getSimpleName());

    /**
     * Optional; while null, stale-prediction handling is skipped.
     */
    private Predictor predictor = null;

    private ClientState clientState;
    private NetOwlCommonsConfig commonsConfig;
    /**
     * Output snap shot reused across calls; merge adds, mixes and removes its objects in place, so
     * callers receive the same instance.
     */
    private SnapShot currentSnapShot;
    /**
     * Changes from the latest step; reset to null at each call and left null when nothing was
     * added or removed.
     */
    private DeltaSnapShot deltaSnapShot = null;
    /**
     * Server snap shot of the current container at the last blended step, compared by identity in
     * merge.
     */
    private SnapShot lastSnapShot = null;

    /**
     * Min, max and running mean of the mix factor, logged and reset every few hundred blended
     * steps.
     */
    private float maxMix = Float.NEGATIVE_INFINITY;
    private float minMix = Float.POSITIVE_INFINITY;
    private float averageMix = 0;
    private int samples = 0;

    public DefaultClientSSLogic(final ClientState clientState, final NetOwlCommonsConfig commonsConfig) {
        this.clientState = clientState;
        this.commonsConfig = commonsConfig;
        this.currentSnapShot = commonsConfig.createSnapShot(-1, 0);
    }

    public SnapShot calculateNextSnapShot(final int deltaTime) {
        // Must run first: it may move the current container and sets the progress used as mix
        // factor below.
        clientState.update(deltaTime);
        deltaSnapShot = null;
        if (predictor != null)
            predictor.handleStalePredictions();
        final ListIterator<PredictedSnapShotContainer> currentIter = clientState.getCurrentPSSCListIterator();
        // Null until the state has initialised its current container, so there is nothing to show
        // yet.
        if (currentIter == null)
            return null;
        final PredictedSnapShotContainer currentContainer = currentIter.next();
        PredictedSnapShotContainer nextContainer = null;
        if (currentIter.hasNext()) {
            nextContainer = currentIter.next();
            // Steps back so the iterator sits just after the current container; a later previous()
            // returns the current container first.
            currentIter.previous();
        }
        if (currentContainer.isFake() || nextContainer == null || nextContainer.isFake()) {
            PredictedSnapShotContainer lastServerSSContainer = currentContainer;
            // Example: history [A real, B fake, C fake] with C current yields C, then B, then A,
            // and returns A's snap shot.
            while (currentIter.hasPrevious() && lastServerSSContainer.isFake()) {
                lastServerSSContainer = currentIter.previous();
            }
            if (lastServerSSContainer.isFake()) {
                return clientState.getFromState();
            } else {
                return lastServerSSContainer.getServerSnapShot();
            }
        }
        if (samples > 300) {
            logger.log(Level.FINE, "MixFactor: Min={0}, Average={1}, Max={2}", new Object[]{minMix, averageMix, maxMix});
            averageMix = 0;
            samples = 0;
            maxMix = Float.NEGATIVE_INFINITY;
            minMix = Float.POSITIVE_INFINITY;
        }
        final float mixFactor = clientState.getSnapShotProgress();
        if (mixFactor > maxMix) {
            maxMix = mixFactor;
        }
        if (mixFactor < minMix) {
            minMix = mixFactor;
        }
        samples++;
        // Running mean, e.g. mean 0.5 after one sample plus 0.7 gives 0.5*1/2 + 0.7/2 = 0.6.
        averageMix = averageMix * (samples - 1) / samples + mixFactor / samples;
        // Clone snapShots for merging with predictions
        final SnapShot currentMergedSnapShot = commonsConfig.createSnapShot(-1, 0);
        final SnapShot nextMergedSnapShot = commonsConfig.createSnapShot(-1, 0);
        // Predictions are merged into these fresh snap shots, not into the containers' server snap
        // shots.
        SnapShotMerger.simpleClone(currentContainer.getServerSnapShot(), currentMergedSnapShot);
        SnapShotMerger.simpleClone(nextContainer.getServerSnapShot(), nextMergedSnapShot);
        // Merge predictions
        SnapShotMerger.merge(currentMergedSnapShot, new HashSet<>(currentContainer
                .getPredictedSnapShotObjects().values()));
        SnapShotMerger.merge(nextMergedSnapShot, new HashSet<>(nextContainer
                .getPredictedSnapShotObjects().values()));
        // Merge SnapShots
        final SnapShot mergedSnapShot = merge(currentMergedSnapShot, nextMergedSnapShot, mixFactor);
        // Kept for the identity check in the next call's merge.
        lastSnapShot = currentContainer.getServerSnapShot();
        return mergedSnapShot;
    }

    private SnapShot merge(final SnapShot ss1, final SnapShot ss2, final float mixFactor) {
        final Map<SSOId, SnapShotObject> ssoMap1 = ss1.getSnapShotObjects();
        final Map<SSOId, SnapShotObject> ssoMap2 = ss2.getSnapShotObjects();
        final Set<SSOId> ids = new HashSet<>(ssoMap1.keySet());
        // Adding the output's existing ids lets objects missing from ss1 be found and removed
        // below.
        if (lastSnapShot == null || lastSnapShot != ss1) {
            ids.addAll(currentSnapShot.getSnapShotObjects().keySet());
        }
        // A delta is tracked only when a previous blended step exists and its snap shot is not
        // ss1.
        if (lastSnapShot != null && lastSnapShot != ss1) {
            deltaSnapShot = new DeltaSnapShot();
        } else {
            deltaSnapShot = null;
        }
        for (final SSOId ssoId : ids) {
            if (ssoMap1.containsKey(ssoId)) {
                final SnapShotObject sso1 = ssoMap1.get(ssoId);
                final SnapShotObject sso2 = ssoMap2.get(ssoId);
                SnapShotObject target = currentSnapShot.getSnapShotObjects().get(ssoId);
                // An object new to the output starts as a clone of its ss1 version and is reported
                // as added.
                if (target == null) {
                    target = sso1.clone();
                    currentSnapShot.addSnapShotObject(target);
                    if (deltaSnapShot != null)
                        deltaSnapShot.addedObjects.add(target);
                }
                if (sso2 != null) {
                    sso2.mix(sso1, mixFactor, target);
                } else {
                    // Without a counterpart in ss2, sso1 is mixed with itself, so the target
                    // follows ss1 alone.
                    sso1.mix(sso1, mixFactor, target);
                }
            } else {
                currentSnapShot.getSnapShotObjects().remove(ssoId);
                if (deltaSnapShot != null)
                    deltaSnapShot.removedObjects.add(ssoId);
            }
        }
        // An empty delta becomes null, so null means no added or removed objects.
        if (deltaSnapShot != null && deltaSnapShot.addedObjects.isEmpty()
                && deltaSnapShot.removedObjects.isEmpty())
            deltaSnapShot = null;
        return currentSnapShot;
    }

    public void setPredictor(final Predictor predictor) {
        this.predictor = predictor;
    }

    @Override
    public DeltaSnapShot getDeltaSnapShot() {
        return deltaSnapShot;
    }

}
