/*
 * Combines snapshot contents keyed by SSOId. One overload writes predicted objects over a
 * snapshot's entries, and one blends a single object into a snapshot. Two more build a fresh
 * result from two sources: they clone each object of the first source, and where the second source
 * holds the same id, the second's object mixes the first into that clone. simpleClone copies one
 * snapshot into another by cloning every object. All methods are static and reject null arguments
 * with NullArgumentException before touching any map.
 */
package com.renvirel.netowl.common.util;

import com.renvirel.netowl.client.prediction.PredictedSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnapShotMerger {

	private SnapShotMerger(){}	
	
	public static void merge(SnapShot ss, Set<PredictedSnapShotObject> objects){
		if(ss == null){
			throw new NullArgumentException("ss");
		}
		
		if(objects == null){
			throw new NullArgumentException("objects");
		}
		
		Map<SSOId, SnapShotObject> objectMap = ss.getSnapShotObjects();
		
		// Each predicted object's wrapped object is stored under its own id, replacing any entry
		// with that id; the wrapped object itself is stored, not a copy.
		for(PredictedSnapShotObject psso: objects){
			objectMap.put(psso.getSnapShotObject().getId(), psso.getSnapShotObject());
		}
	}
	
	public static void merge(SnapShot ss, SnapShotObject sso, float mixFactor) {
		if(ss == null){
			throw new NullArgumentException("ss");
		}
		
		if(sso == null){
			throw new NullArgumentException("sso");
		}
		
		Map<SSOId, SnapShotObject> objectMap = ss.getSnapShotObjects();
		
		SnapShotObject oldSSO = objectMap.get(sso.getId());
		// An object already present under the same id is mixed in place, with itself as the mix
		// target; an unseen id stores the given object itself.
		if(oldSSO != null){
			oldSSO.mix(sso, mixFactor, oldSSO);
		}
		else{
			objectMap.put(sso.getId(), sso);
		}
	}
	
	public static void merge(SnapShot ss1, SnapShot ss2, float mixFactor,
			SnapShot target) {

		if (ss1 == null) {
			throw new NullArgumentException("ss1");
		}

		if (ss2 == null) {
			throw new NullArgumentException("ss2");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		target.getSnapShotObjects().clear();

		Map<SSOId, SnapShotObject> ssoMap1 = ss1.getSnapShotObjects();
		Map<SSOId, SnapShotObject> ssoMap2 = ss2.getSnapShotObjects();

		Set<SSOId> ids = new HashSet<SSOId>(ssoMap1.keySet());

		SnapShotObject sso1, sso2, targetSSO;
		// Only ids of ss1 are visited, so objects found only in ss2 never reach the target, and an
		// id missing from ss2 leaves a plain clone of ss1's object.
		for (SSOId ssoId : ids) {
			if (ssoMap1.containsKey(ssoId)) {
				sso1 = ssoMap1.get(ssoId);
				sso2 = ssoMap2.get(ssoId);
				
				// The clone is added to the target before mixing, and mix then writes into that
				// same clone.
				targetSSO = sso1.clone();
				target.addSnapShotObject(targetSSO);
				
				if (sso2 != null) {
					sso2.mix(sso1, mixFactor, targetSSO);
				}
			}
		}
	}

	public static void merge(Map<SSOId, PredictedSnapShotObject> ssoMap1,
			Map<SSOId, PredictedSnapShotObject> ssoMap2, float mixFactor,
			Set<SnapShotObject> ssoTragetSet) {
		
		if(ssoMap1 == null){
			throw new NullArgumentException("ssoSet1");
		}
		
		if(ssoMap2 == null){
			throw new NullArgumentException("ssoSet2");
		}		
		
		if(ssoTragetSet == null){
			throw new NullArgumentException("ssoTragetSet");
		}
		
		ssoTragetSet.clear();
		
		PredictedSnapShotObject psso1;
		PredictedSnapShotObject psso2;
		SnapShotObject targetSSO;
		
		Set<SSOId> ssoIds = ssoMap1.keySet();
		
		// Same scheme as the snapshot overload, over maps of predicted objects: ids come from
		// ssoMap1 only, and the target set receives one clone per id.
		for(SSOId id: ssoIds){
			psso1 = ssoMap1.get(id);
			psso2 = ssoMap2.get(id);
			
			targetSSO = psso1.getSnapShotObject().clone();
			
			if(psso2 != null){
				psso2.getSnapShotObject().mix(psso1.getSnapShotObject(), mixFactor, targetSSO);
			}
			
			ssoTragetSet.add(targetSSO);
		}
	}
	
	public static void simpleClone(SnapShot ss, SnapShot target){

		if (ss == null) {
			throw new NullArgumentException("ss");
		}

		if (target == null) {
			throw new NullArgumentException("target");
		}

		// Objects are cloned, but input events are copied as references through
		// mergeWithInputEvents, as a snapshot's event list must not be modified; only a target that
		// holds events has its list cleared. Acknowledgements are cleared when present and never
		// copied.
		target.getSnapShotObjects().clear();

		if(target.getInputEventAcknowledgements() != null){
			target.getInputEventAcknowledgements().clear();
		}
		
		if(!target.getInputEvents().isEmpty()){
			target.getInputEvents().clear();
		}
		
		Set<SSOId> ssoIds = ss.getSnapShotObjects().keySet();

		SnapShotObject sso;
		SnapShotObject clone;
		// Each clone is stored under the id its original had in the source map.
		for (SSOId id : ssoIds) {
			sso = ss.getSnapShotObjects().get(id);
			clone = sso.clone();

			target.getSnapShotObjects().put(id, clone);
		}
		
		target.mergeWithInputEvents(ss.getInputEvents());
	}
}
