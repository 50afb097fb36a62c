/*
 * jME control that copies a snapshot object's position and rotation onto its attached spatial when
 * update is called explicitly. On removal it optionally detaches the spatial, and it reports
 * whether it should itself be removed.
 */
package com.renvirel.netowl.client.controller;

import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class NetOwlSpatialController extends AbstractControl implements NetOwlController {
	private boolean autoRemove = true;
	private boolean autoDestroy = true;
	public NetOwlSpatialController(boolean autoRemove, boolean autoDestroy) {
		this.autoRemove = autoRemove;
		this.autoDestroy = autoDestroy;
	}
	
	@Override
	protected void controlUpdate(float tpf) {
		//do nothing here, updates are achieved explicitly 
	}

	@Override
	protected void controlRender(RenderManager rm, ViewPort vp) {
	}

	@Override
	public void update(SnapShotObject sso, SnapShot snapShot) {
		// Requires the control to be added to a spatial first, since spatial is null until then;
		// only the transform is copied.
		spatial.setLocalTranslation(sso.getPosition());
		spatial.setLocalRotation(sso.getRotation());
	}

	@Override
	public void ssoRemoved(SSOId id, SnapShot snapShot) {
		if(autoDestroy) {
			spatial.removeFromParent();
		}
	}

	@Override
	public boolean removeOnSSORemoval() {
		return autoRemove;
	}

}
