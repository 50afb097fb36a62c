package com.renvirel.netowl.client.prediction;

import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.PredictedSnapShotContainer;
import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.renvirel.netowl.common.util.SnapShotMerger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Predicts client state by replaying input events and object handlers from one predicted snapshot
 * container (PSSC) to the next.
 */
public class DefaultPredictor implements Predictor {

	/**
	 * Handlers are keyed by type id, and one handler may be listed under several types.
	 */
	protected Map<Integer, Set<InputEventHandler>> inputEventHandlers = new HashMap<Integer, Set<InputEventHandler>>();

	protected Map<Integer, Set<SnapShotObjectHandler>> ssoHandlers = new HashMap<Integer, Set<SnapShotObjectHandler>>();

	protected NetOwlCommonsConfig commonsConfig;

	protected ClientState clientState;

	public DefaultPredictor(NetOwlCommonsConfig commonsConfig, ClientState clientState) {
		if (commonsConfig == null) {
			throw new NullArgumentException("commonsConfig");
		}
		if (clientState == null) {
			throw new NullArgumentException("clientState");
		}
		this.commonsConfig = commonsConfig;
		this.clientState = clientState;
	}

	public void handleStalePredictions() {

		// get base snapshot from clientState
		// get iterator to "tail" of the psscList in the clientState to the first stale PSSC
		ListIterator<PredictedSnapShotContainer> snapShotIterator
				= clientState.getCurrentPSSCListIterator();

		// A null iterator means there are no containers to replay.
		if (snapShotIterator == null) {
			return;
		}

		// only continue if first stale predss is found
		PredictedSnapShotContainer activePSSC = snapShotIterator.next();
		if (!activePSSC.isStale()) {
			return;
		}

		// go back and look for the first fresh pssc
		while (snapShotIterator.hasPrevious()) {
			PredictedSnapShotContainer pssc = snapShotIterator.previous();
			if (!pssc.isStale()) {
				break;
			}
		}

		// init lastServerSS
		SnapShot lastServerSS
				= commonsConfig.createSnapShot(-1L, clientState.getFromState().getServerTimeStamp());
		SnapShotMerger.simpleClone(clientState.getFromState(), lastServerSS);

		// iterate from "head" to "tail" of the client state (to the current predss)
		// calculate prediction from predss
		Map<SSOId, PredictedSnapShotObject> lastPSSOMap
				= new HashMap<SSOId, PredictedSnapShotObject>();
		PredictedSnapShotContainer currentPSSC = snapShotIterator.next();
		// Each container is predicted up to the next container's timestamp, so the last container
		// gets no new prediction here.
		while (snapShotIterator.hasNext()) {
			PredictedSnapShotContainer nextPSSC = snapShotIterator.next();

			// calculate prediction from current to next predss
			// update predss prediction values with calculated values
			// if the next predss is fake, update lastServerSS with the current server snapshot
			SnapShot startSS;
			if (currentPSSC.isFake()) {
				startSS = lastServerSS;
			} else {
				startSS = currentPSSC.getServerSnapShot();
			}
			Set<PredictedSnapShotObject> pssoSet
					= calculatePrediction(startSS, currentPSSC.getInputEventDescriptors().values(),
							lastPSSOMap,
							currentPSSC.getTimeStamp(), nextPSSC.getTimeStamp());
			currentPSSC.updatePrediction(pssoSet);
			// The last real server snapshot is copied only on a real-to-fake step, so a run of
			// fake containers all start from it.
			if (nextPSSC.isFake() && !currentPSSC.isFake()) {
				SnapShotMerger.simpleClone(currentPSSC.getServerSnapShot(), lastServerSS);
			}

			// prepare and execute next loop run
			lastPSSOMap = currentPSSC.getPredictedSnapShotObjects();
			currentPSSC = nextPSSC;
		}
	}

	/**
	 * Merges startSS with the earlier predictions into a ghost snapshot stamped at nextTimestamp,
	 * then runs object handlers and input handlers on it.
	 */
	public Set<PredictedSnapShotObject> calculatePrediction(SnapShot startSS,
															Collection<InputEventDescriptor> inputEvents,
															Map<SSOId, PredictedSnapShotObject> predictedSSOs,
															long timestamp, long nextTimestamp) {
		if (startSS == null) {
			throw new NullArgumentException("startSS");
		}
		if (inputEvents == null) {
			throw new NullArgumentException("inputEvents");
		}
		if (predictedSSOs == null) {
			throw new NullArgumentException("predictedSSOs");
		}
		// calculate delta between next and predss
		long deltaTime = nextTimestamp - timestamp;

		// create ghost snapshot
		// merge reference snapshot with predss
		SnapShot ghost = commonsConfig.createSnapShot(-1L, timestamp + deltaTime);
		SnapShotMerger.simpleClone(startSS, ghost);
		// Earlier predictions override the matching objects from startSS before any handler runs.
		SnapShotMerger.merge(ghost, new HashSet<PredictedSnapShotObject>(predictedSSOs.values()));

		// result is saved here
		Set<PredictedSnapShotObject> result = new HashSet<PredictedSnapShotObject>();
		// used objects are saved here in case of prediction from sso handlers or event handlers
		// concerning objects from the parameter predictedSSOs
		Set<SSOId> usedObjectIds = new HashSet<SSOId>();

		// create prediction for snapshot objects
		// As on the server, a copy is iterated, so object handlers may add or remove objects.
		Map<SSOId, SnapShotObject> objects = new HashMap<SSOId, SnapShotObject>(ghost.getSnapShotObjects());
		Set<SSOId> objectKeys = objects.keySet();
		for (SSOId id : objectKeys) {
			PredictedSnapShotObject psso = predictedSSOs.get(id);
			SnapShotObject sso = objects.get(id);
			PredictionState predictionState;
			// An earlier prediction's state wins over the object's default.
			if (psso != null) {
				predictionState = psso.getPredictionState();
			} else {
				predictionState = sso.getDefaultPredictionState();
			}

			//  handle other prediction state than unpredictable
			if (predictionState != PredictionState.UNPREDICTABLE) {
				Set<SnapShotObjectHandler> ssoHandlerSet = ssoHandlers.get(sso.getType());
				if (ssoHandlerSet != null) {
					for (SnapShotObjectHandler handler : ssoHandlerSet) {
						Set<SnapShotObject> modifiedObjects
								= handler.handleObject(ghost, sso, deltaTime / 1000f);
						if (modifiedObjects != null) {
							for (SnapShotObject modifiedObject : modifiedObjects) {
								PredictedSnapShotObject newPsso
										= new PredictedSnapShotObject(modifiedObject, null);
								PredictedSnapShotObject oldPSSO = predictedSSOs.get(modifiedObject.getId());
								if (oldPSSO != null) {
									// A modified object keeps the state of an earlier prediction
									// with the same id, or else its default.
									newPsso.setPredictionState(oldPSSO.getPredictionState());
								}
								result.add(newPsso);
								// The modified object's id is marked, so its earlier prediction is
								// not carried over below.
								usedObjectIds.add(modifiedObject.getId());
							}
						}
					}
				}
			}
		}

		// create prediction with input event handlers
		for (InputEventDescriptor event : inputEvents) {
			// Rejected input events produce no prediction.
			if (event.getInputEventStatus() == InputEventStatus.REJECTED) {
				continue;
			}
			Set<InputEventHandler> eventHandlerSet = inputEventHandlers.get(event.getInputEvent().getType());
			if (eventHandlerSet != null) {
				for (InputEventHandler eventHandler : eventHandlerSet) {
					Set<SnapShotObject> modifiedObjects
							= eventHandler.handleEvent(event, ghost, deltaTime / 1000f);
					if (modifiedObjects != null) {
						for (SnapShotObject modifiedObject : modifiedObjects) {
							PredictedSnapShotObject psso
									= new PredictedSnapShotObject(modifiedObject, event);
							PredictedSnapShotObject oldPSSO = predictedSSOs.get(modifiedObject.getId());
							if (oldPSSO != null) {
								psso.setPredictionState(oldPSSO.getPredictionState());
							}
							result.add(psso);
							// Marking the id keeps the older prediction from being copied over
							// below.
							usedObjectIds.add(modifiedObject.getId());
						}
					}
				}
			}
		}

		// add remaining predictions of predss if they are not used lately
		Set<SSOId> oldIds = predictedSSOs.keySet();
		for (SSOId oldId : oldIds) {
			if (usedObjectIds.contains(oldId)) {
				continue;
			}

			PredictedSnapShotObject psso = predictedSSOs.get(oldId);
			// Predictions with no input event are always carried over.
			if (psso.getInputEventDescriptor() != null) {
				InputEventDescriptor ied = psso.getInputEventDescriptor();
				PredictedSnapShotContainer pssc
						= clientState.getPredictedSnapShotContainer(ied.getSnapShotId());
				// drop input predictions whose container is gone or older than 500 ms
				if (pssc == null || pssc.getTimeStamp() + 500L < nextTimestamp) {
					continue;
				}
			}

			result.add(psso);
		}

		return result;
	}

	/**
	 * Adds the handler per type and returns false at the first type that already holds it, leaving
	 * earlier types registered; an empty type array returns true.
	 */
	public boolean registerSSOHandler(SnapShotObjectHandler ssoHandler) {
		if (ssoHandler == null) {
			throw new NullArgumentException("ssoHandler");
		}
		int[] supportedTypes = ssoHandler.getTypes();
		for (int i = 0; i < supportedTypes.length; i++) {
			Set<SnapShotObjectHandler> ssoHandlerSet = ssoHandlers.get(supportedTypes[i]);
			if (ssoHandlerSet == null) {
				ssoHandlerSet = new HashSet<SnapShotObjectHandler>();
				ssoHandlers.put(supportedTypes[i], ssoHandlerSet);
			}
			if (ssoHandlerSet.contains(ssoHandler)) {
				return false;
			}
			ssoHandlerSet.add(ssoHandler);
		}
		return true;
	}

	/**
	 * Same rules as registerSSOHandler, applied to input event handlers.
	 */
	public boolean registerInputEventHandler(InputEventHandler inputEventHandler) {
		if (inputEventHandler == null) {
			throw new NullArgumentException("inputEventHandler");
		}
		int[] supportedTypes = inputEventHandler.getTypes();
		for (int i = 0; i < supportedTypes.length; i++) {
			Set<InputEventHandler> ssoHandlerSet = inputEventHandlers.get(supportedTypes[i]);
			if (ssoHandlerSet == null) {
				ssoHandlerSet = new HashSet<InputEventHandler>();
				inputEventHandlers.put(supportedTypes[i], ssoHandlerSet);
			}
			if (ssoHandlerSet.contains(inputEventHandler)) {
				return false;
			}
			ssoHandlerSet.add(inputEventHandler);
		}
		return true;
	}
}
