/*
 * Draws a screen-space debug marker for one predicted snapshot container. The marker is a box
 * whose mesh is chosen from the container's fake and stale flags, plus up to three small status
 * markers placed to the box's right. The constructor fixes the origin and creates the box under a
 * private node. visualizePSSCState then swaps the box mesh and adds or removes status markers to
 * match the container's input event descriptors. hide blanks the box and drops the markers, and
 * the next visualizePSSCState call restores the material. attach and detach add the whole node to,
 * or remove it from, the supplied GUI node.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.client.snapshot.PredictedSnapShotContainer;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;

public class SnapShotVisual {
    private Geometry geom;
    private SnapShotDebugMeshes debugMeshes;

    /**
     * Slot 0 holds the NEW marker, slot 1 ACKNOWLEDGED and slot 2 REJECTED; each stays null until
     * an event with that status is first seen.
     */
    private Geometry[] eventGeoms = new Geometry[3];

    private Node visual;
    private Node guiNode;

    private float originX;
    private float originY;

    public SnapShotVisual(String name, SnapShotDebugMeshes debugMeshes, float top, Node guiNode){
        if(guiNode == null) throw new NullArgumentException("guiNode");
        if(name == null) throw new NullArgumentException("name");
        if(debugMeshes == null) throw new NullArgumentException("debugMeshes");

        this.guiNode = guiNode;

        this.debugMeshes = debugMeshes;

        visual = new Node(name);

        // Both origin values are negative offsets. For example, area width 200, top 40 and line
        // height 10 give an origin of (-200, -50).
        originX = -debugMeshes.getDebugAreaWidth();
        originY = -top - debugMeshes.getSnapShotLineHeight();

        // createGeom already attaches the box to the visual node, so attach() only has to hang the
        // node on the GUI node.
        geom = createGeom("PSSCGeom", debugMeshes.getNormalSnapShotMesh(), originX, originY);
    }

    public void visualizePSSCState(PredictedSnapShotContainer pssc){
        if(pssc == null) throw new NullArgumentException("pssc");

        Mesh newMesh;
        // Four meshes cover the combinations: normal, stale, fake, and stale plus fake.
        if(!pssc.isFake()){
            if(pssc.isStale()){
                newMesh =  debugMeshes.getStaleSnapShotMesh();
            } else {
                newMesh = debugMeshes.getNormalSnapShotMesh();
            }
        } else {
            if(pssc.isStale()){
                newMesh = debugMeshes.getStaleFakeSnapShotMesh();
            } else {
                newMesh = debugMeshes.getFakeSnapShotMesh();
            }
        }

        // Meshes are compared by reference, so the geometry is only updated when the state
        // actually changed.
        if(geom.getMesh() != newMesh) {
            geom.setMesh(newMesh);
        }

        // Restores the vertex-colour material that hide() replaced with the transparent one.
        if(geom.getMaterial() != debugMeshes.getVertColorMat()) geom.setMaterial(debugMeshes.getVertColorMat());

        boolean newEvent = false;
        boolean ackEvent = false;
        boolean rejectedEvent = false;

        // Several descriptors with the same status share one marker; the flags only record whether
        // each status occurred at least once. Statuses other than the three cases are ignored.
        for(InputEventDescriptor descriptor : pssc.getInputEventDescriptors().values()){
            switch(descriptor.getInputEventStatus()){
                case NEW:
                    if(eventGeoms[0] == null)
                        eventGeoms[0] = createGeom("NEW", debugMeshes.getNewEventMesh(), originX + debugMeshes.getSnapShotBoxWidth() + 5f, originY);
                    // A freshly created marker is already attached; this branch re-attaches one
                    // removed by an earlier call or by hide().
                    if(eventGeoms[0].getParent() == null){
                        visual.attachChild(eventGeoms[0]);
                    }
                    newEvent = true;
                    break;
                case ACKNOWLEDGED:
                    if(eventGeoms[1] == null)
                        eventGeoms[1] = createGeom("ACKNOWLEDGED", debugMeshes.getAcknowledgedEventMesh(), originX + debugMeshes.getSnapShotBoxWidth() + 5f + debugMeshes.getSnapShotLineHeight(), originY);
                    if(eventGeoms[1].getParent() == null){
                        visual.attachChild(eventGeoms[1]);
                    }
                    ackEvent = true;
                    break;
                case REJECTED:
                    if(eventGeoms[2] == null)
                        eventGeoms[2] = createGeom("REJECTED", debugMeshes.getRejectedEventMesh(), originX + debugMeshes.getSnapShotBoxWidth() + 5f + debugMeshes.getSnapShotLineHeight() * 2f, originY);
                    if(eventGeoms[2].getParent() == null){
                        visual.attachChild(eventGeoms[2]);
                    }
                    rejectedEvent = true;
                    break;
            }
        }

        // Markers whose status did not appear in this container are detached but kept for reuse.
        if(!newEvent && eventGeoms[0] != null && eventGeoms[0].getParent() != null){
            eventGeoms[0].removeFromParent();
        }
        if(!ackEvent && eventGeoms[1] != null && eventGeoms[1].getParent() != null){
            eventGeoms[1].removeFromParent();
        }
        if(!rejectedEvent && eventGeoms[2] != null && eventGeoms[2].getParent() != null){
            eventGeoms[2].removeFromParent();
        }
    }

    /**
     * The geometry goes into the GUI render bucket, so it is drawn in screen space with the GUI
     * pass. It is attached to the visual node immediately.
     */
    private Geometry createGeom(String name, Mesh mesh, float xPos, float yPos){
        if(name == null) throw new NullArgumentException("name");
        Geometry newGeom = new Geometry(name, mesh);
        newGeom.setMaterial(debugMeshes.getVertColorMat());
        newGeom.setLocalTranslation(xPos,yPos,0f);
        newGeom.setQueueBucket(RenderQueue.Bucket.Gui);
        visual.attachChild(newGeom);
        return newGeom;
    }

    public void hide(){
        // The box stays attached and only becomes invisible, so a later attach() still sees a
        // non-null mesh.
        geom.setMaterial(debugMeshes.getTransparentMat());

        for(Geometry eventGeom : eventGeoms){
            if(eventGeom != null && eventGeom.getParent() != null){
                eventGeom.removeFromParent();
            }
        }
    }

    public void attach(){
        // Guarding on the parent prevents attaching the same node twice.
        if(visual.getParent() == null && geom.getMesh() != null){
            guiNode.attachChild(visual);
        }
    }

    public void detach(){
        if(visual.getParent() != null){
            visual.removeFromParent();
        }
    }
}
