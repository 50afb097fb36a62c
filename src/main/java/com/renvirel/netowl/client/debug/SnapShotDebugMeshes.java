/*
 * Builds once, and hands out, the meshes and materials that debug views share. These are square
 * event markers, full-width snapshot boxes in green or red, split boxes from SplitQuad, a
 * vertex-colour material and a transparent one, plus the sizes used to lay rows out. The same mesh
 * objects are returned on every call, so any change to one shows on every geometry using it.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;

public class SnapShotDebugMeshes {
	private final float snapShotBoxWidth;
    private final float snapShotLineHeight;
    private final float debugAreaWidth;
    private final ColorQuad newEventMesh;
    private final ColorQuad acknowledgedEventMesh;
    private final ColorQuad rejectedEventMesh;
    private final ColorQuad normalSnapShotMesh;
    private final ColorQuad fakeSnapShotMesh;
    private final SplitQuad staleSnapShotMesh;
    private final SplitQuad staleFakeSnapShotMesh;
	private final Material vertColorMat;
	private final Material transparentMat;
	
	public SnapShotDebugMeshes(AssetManager assetManager) {
        // Defaults: boxes 30 wide, rows 5 tall.
        this(30, 5, assetManager);
    }

    public SnapShotDebugMeshes(float snapShotBoxWidth, float snapShotLineHeight, AssetManager assetManager) {
        if(assetManager == null) {
            throw new NullArgumentException("assetManager");
        }
        
        this.snapShotBoxWidth = snapShotBoxWidth;
        this.snapShotLineHeight = snapShotLineHeight;
        // Room for one box plus three row-height columns and a 5-unit gap: with defaults, 30 + 5*3
        // + 5 = 50.
        this.debugAreaWidth = snapShotBoxWidth + snapShotLineHeight*(1+2) + 5;
        
        // Event markers are squares whose side is the row height.
        newEventMesh  = new ColorQuad(snapShotLineHeight, snapShotLineHeight, ColorRGBA.Blue);
        acknowledgedEventMesh  = new ColorQuad(snapShotLineHeight, snapShotLineHeight, ColorRGBA.Green);
        rejectedEventMesh  = new ColorQuad(snapShotLineHeight, snapShotLineHeight, ColorRGBA.Red);
        normalSnapShotMesh  = new ColorQuad(snapShotBoxWidth, snapShotLineHeight, ColorRGBA.Green);
        fakeSnapShotMesh  = new ColorQuad(snapShotBoxWidth, snapShotLineHeight, ColorRGBA.Red);
        staleSnapShotMesh = new SplitQuad(snapShotBoxWidth, snapShotLineHeight, 0.65f, ColorRGBA.Green, ColorRGBA.Blue);
        staleFakeSnapShotMesh = new SplitQuad(snapShotBoxWidth, snapShotLineHeight, 0.65f, ColorRGBA.Red, ColorRGBA.Blue);
        vertColorMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // VertexColor makes this material show the per-vertex colours that ColorQuad and ArrowMesh
        // write.
        vertColorMat.setBoolean("VertexColor", true);
        
        transparentMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Fully transparent black with alpha blending, so geometry using it is invisible.
        transparentMat.setColor("Color", ColorRGBA.BlackNoAlpha);
        transparentMat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
    }

	public float getSnapShotBoxWidth() {
		return snapShotBoxWidth;
	}

	public float getSnapShotLineHeight() {
		return snapShotLineHeight;
	}

	public float getDebugAreaWidth() {
		return debugAreaWidth;
	}

	public ColorQuad getNewEventMesh() {
		return newEventMesh;
	}

	public ColorQuad getAcknowledgedEventMesh() {
		return acknowledgedEventMesh;
	}

	public ColorQuad getRejectedEventMesh() {
		return rejectedEventMesh;
	}

	public ColorQuad getNormalSnapShotMesh() {
		return normalSnapShotMesh;
	}

	public ColorQuad getFakeSnapShotMesh() {
		return fakeSnapShotMesh;
	}
	
	public SplitQuad getStaleSnapShotMesh() {
        return staleSnapShotMesh;
    }
    
    public SplitQuad getStaleFakeSnapShotMesh() {
        return staleFakeSnapShotMesh;
    }

	public Material getVertColorMat() {
		return vertColorMat;
	}

	public Material getTransparentMat() {
		return transparentMat;
	}
}
