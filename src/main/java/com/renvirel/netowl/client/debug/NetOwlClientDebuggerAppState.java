/*
 * App state that draws a network debug overlay on the GUI node. Under a node anchored top-right it
 * places one row per predicted snapshot container, an arrow marking the current container and
 * playback progress, and a dimmed backdrop; a text panel of counts sits top-left. initialize
 * builds these pieces once and reattaches them, and update rereads the client state each frame.
 * cleanup only detaches, so a later initialize reuses everything. update reads nothing until
 * setClientState has been called.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.client.prediction.PredictedSnapShotObject;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.PredictedSnapShotContainer;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;

public class NetOwlClientDebuggerAppState extends AbstractAppState implements NetOwlClientDebugger {
	private Node guiNode = null;
	private AssetManager assetManager = null;
	private int screenWidth, screenHeight;
	private ClientState clientState;
	private ArrayList<SnapShotVisual> snapShotVisuals = new ArrayList<SnapShotVisual>(); 
	private float screenPadding = 5;
	private float snapShotLineGap = 1;
	private ArrowMesh arrowMesh = new ArrowMesh(15, 10, 0.4f, 0.4f, ColorRGBA.Red);
	private Geometry darkenSnapShotVisuals;
	private Geometry darkenNetDebugStats;
	private SnapShotDebugMeshes debugMeshes;
	private Node netDebugNode = new Node("NetDebugNode");
	private Geometry arrow;
	private NetDebugStats netDebugStats;
	private BitmapFont guiFont;
	/**
	 * Seconds since the last one-second reset; drives both the throttled text refresh and the
	 * backdrop shrink.
	 */
	private float timer = 0;
	private float textRefreshRate = 1; //seconds
	/**
	 * Backdrop height in rows: darkenRows is what is drawn and newDarkenRows is the peak seen
	 * since the last reset, so the backdrop grows at once but shrinks at most once a second.
	 */
	private int darkenRows = 0;
	private int newDarkenRows = 0;
	
	@Override
	public void setClientState(ClientState clientState) {
		if(clientState==null) {
			throw new NullArgumentException("clientState");
		}
		this.clientState = clientState;
	}
	
	public void setScale(float scale) {
		netDebugNode.setLocalScale(scale, scale, 1);
	}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		
		// The casts require the app to be a SimpleApplication.
		guiNode = ((SimpleApplication)app).getGuiNode();
		assetManager = ((SimpleApplication)app).getAssetManager();
		screenWidth = ((SimpleApplication)app).getViewPort().getCamera().getWidth();
		screenHeight =((SimpleApplication)app).getViewPort().getCamera().getHeight();
		
		if(this.debugMeshes == null) {
			this.debugMeshes = new SnapShotDebugMeshes(assetManager);
		}
		
		netDebugNode.setQueueBucket(RenderQueue.Bucket.Gui);
		// Anchored at the top-right corner minus padding; the backdrop and arrow hang left of and
		// below this point.
		netDebugNode.setLocalTranslation(screenWidth-screenPadding, screenHeight-screenPadding, 0);
		guiNode.attachChild(netDebugNode);

		// Null checks let a second initialize after cleanup reuse the pieces built the first time.
		if(arrow == null) {
			arrow = new Geometry("arrow", arrowMesh);
			arrow.setMaterial(debugMeshes.getVertColorMat());
			arrow.setQueueBucket(RenderQueue.Bucket.Gui);
		}
		if(darkenSnapShotVisuals==null) {
			// One row tall plus padding, and wide enough for the rows and the arrow. Its y scale
			// stretches it to the row count and starts at 0, so nothing shows before the first
			// update.
			Quad q = new Quad(debugMeshes.getDebugAreaWidth() + arrowMesh.getWidth()+screenPadding, debugMeshes.getSnapShotLineHeight()+snapShotLineGap+screenPadding);
			darkenSnapShotVisuals = new Geometry("darkenSnapshotVisuals", q);
			Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			mat.setColor("Color", new ColorRGBA(0,0,0, 0.5f));
			mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
			darkenSnapShotVisuals.setMaterial(mat);
			darkenSnapShotVisuals.setLocalTranslation(-(debugMeshes.getDebugAreaWidth() + arrowMesh.getWidth()), 0, -1);
			darkenSnapShotVisuals.setLocalScale(1,0,1);
			darkenSnapShotVisuals.setQueueBucket(RenderQueue.Bucket.Gui);
			netDebugNode.attachChild(darkenSnapShotVisuals);
		}

		if(netDebugStats == null) {
			netDebugStats = new NetDebugStats("NetDebugStats", assetManager);
			// Indices 0 to 3 are fixed by this order and are used by update.
			netDebugStats.addStatistic("Remaining SnapShots"); //0
			netDebugStats.addStatistic("SnapShotObjects"); //1
			netDebugStats.addStatistic("Predicted SSOs "); //2
			netDebugStats.addStatistic("Total SSOs"); //3
			netDebugStats.setLocalTranslation(0, screenHeight-screenPadding, 0);
		}
		if(darkenNetDebugStats == null) {
			Quad q = new Quad(200, netDebugStats.getHeight()+screenPadding);
			darkenNetDebugStats = new Geometry("darkenNetDebugStatus", q);
			// Shares the backdrop material, so darkenSnapShotVisuals must be created first.
			darkenNetDebugStats.setMaterial(darkenSnapShotVisuals.getMaterial());
			darkenNetDebugStats.setLocalTranslation(0, -netDebugStats.getHeight(), 0);
			darkenNetDebugStats.setQueueBucket(RenderQueue.Bucket.Gui);
			// Inserted as the first child, ahead of the text lines, and moved down by the panel
			// height so it covers them.
			netDebugStats.attachChildAt(darkenNetDebugStats, 0);
		}
		guiNode.attachChild(netDebugStats);
		
		for(SnapShotVisual visual : snapShotVisuals) {
			visual.attach();
		}
	}
	
	public void update(float tpf) {
		timer += tpf;
		if(clientState!=null) {
			// Walks backwards from the head iterator: row i is the i-th container reached, and
			// snapShotsAfterCurrent counts those reached before the current one.
			ListIterator<PredictedSnapShotContainer> listIter = clientState.getHeadPSSCListIterator();
			int i = 0;
			int snapShotsAfterCurrent = 0;
			SnapShotVisual currentPSSCVisual = null;
			while(listIter.hasPrevious()) {
				PredictedSnapShotContainer pssc = listIter.previous();
				SnapShotVisual visual = getSnapShotVisual(i);
				visual.visualizePSSCState(pssc);
				visual.attach();

				if(currentPSSCVisual == null) {
					if(pssc == clientState.getCurrentPredictedSnapShotContainer()) {
						currentPSSCVisual = visual;
					} else {
						snapShotsAfterCurrent++;
					}
				}
				i++;
			}
			
			// Example with line height 5 and gap 1: three rows scale the backdrop to 3 and move it
			// to y -18.
			newDarkenRows = Math.max(i, newDarkenRows);
			darkenRows = Math.max(newDarkenRows, darkenRows);
			darkenSnapShotVisuals.setLocalScale(1, darkenRows, 1);
			darkenSnapShotVisuals.setLocalTranslation(darkenSnapShotVisuals.getLocalTranslation().x, -((debugMeshes.getSnapShotLineHeight()+snapShotLineGap)*darkenRows), darkenSnapShotVisuals.getLocalTranslation().z);
			// Rows left over from a longer list are hidden, not removed, so they can be reused.
			for(; i < snapShotVisuals.size(); i++) {
				snapShotVisuals.get(i).hide();
			}

			if(clientState.getCurrentPredictedSnapShotContainer() != null) {
				// Example with defaults: two containers after the current one and progress 0.25
				// give offset 2.75 and tip y 2.5 + 6*1.75 = 13. The arrow goes to y -18 because
				// its tip is half its 10-unit height up, and to x -65 (arrow width 15 plus area
				// width 50).
				float arrowOffset = snapShotsAfterCurrent+(1f-clientState.getSnapShotProgress());
				float arrowTipYPos = (debugMeshes.getSnapShotLineHeight()/2f) + (debugMeshes.getSnapShotLineHeight()+snapShotLineGap)*(arrowOffset-1);
				arrow.setLocalTranslation(-arrowMesh.getWidth()-debugMeshes.getDebugAreaWidth(), -(arrowTipYPos+(arrowMesh.getHeight()/2f)), 0);
				if(arrow.getParent()==null) {
					netDebugNode.attachChild(arrow);
				}
			}
			
			if(clientState.getCurrentPredictedSnapShotContainer() != null) {
				SnapShot serverSnapShot = clientState.getCurrentPredictedSnapShotContainer().getServerSnapShot();
				int totalNumSnapShotObjects = serverSnapShot != null ? serverSnapShot.getSnapShotObjects().size() : 0;
				netDebugStats.updateStatistic(1, totalNumSnapShotObjects);
				
				Collection<PredictedSnapShotObject> predictedSSOs = clientState.getCurrentPredictedSnapShotContainer().getPredictedSnapShotObjects().values();
				netDebugStats.updateStatistic(2, predictedSSOs.size());
				// Stat 3 starts from the server object count and adds predicted objects whose id
				// the server snapshot lacks, so an object in both is counted once. With no server
				// snapshot it is just the predicted count.
				if(serverSnapShot == null) {
					totalNumSnapShotObjects = predictedSSOs.size();
				} else {
					for(PredictedSnapShotObject predictedSnapShotObject : predictedSSOs) {
						if(!serverSnapShot.getSnapShotObjects().containsKey(predictedSnapShotObject.getSnapShotObject().getId())) {
							totalNumSnapShotObjects++;
						}
					}
				}
				netDebugStats.updateStatistic(3, totalNumSnapShotObjects);
			}
			
			
			// The remaining-snapshot count is refreshed only on frames where the timer has passed
			// the refresh rate.
			if(timer > textRefreshRate) {
				netDebugStats.updateStatistic(0, snapShotsAfterCurrent);
			}
		}
		// Each second the backdrop settles to the peak row count of the window just ended, and a
		// new window starts.
		if(timer > 1) {
			timer = 0;
			darkenRows = newDarkenRows; 
			newDarkenRows = 0;
		}
	}
	
	private SnapShotVisual getSnapShotVisual(int index) {
		SnapShotVisual visual = index < snapShotVisuals.size() ? snapShotVisuals.get(index) : null;
		// Creates rows until the index exists, each named and offset by its own position in the
		// list, and returns the last one created.
		while(index >= snapShotVisuals.size()) {
			visual = new SnapShotVisual("SnapShotVisual"+snapShotVisuals.size(), debugMeshes, (debugMeshes.getSnapShotLineHeight()+snapShotLineGap)*snapShotVisuals.size(), netDebugNode);
			snapShotVisuals.add(visual);
		}
		return visual;
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		// Only detaches; the nodes and rows are kept for a later initialize.
		netDebugNode.removeFromParent();
		netDebugStats.removeFromParent();
	}
}
