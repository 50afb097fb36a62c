/*
 * Builds a client state with three buffered server snapshots and a stale tail, and attaches the
 * debugger overlay to a headless jME application. It then reads the gui node back on the
 * application thread to check the shapes drawn. Container rows are geometries named PSSCGeom and
 * the event marker is named NEW. Stale rows are drawn with SplitQuad meshes, the marker with a
 * ColorQuad.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.common.input.DefaultInputEventDescriptor;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.jme3.app.SimpleApplication;
import com.jme3.scene.Geometry;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetOwlClientDebuggerAppStateTest {

    @Test
    public void overlayShowsStaleContainersAsSplitRowsWithTheirEventMarker() throws Exception {
        ClientState clientState = new ClientState();
        // Snapshots 0, 1 and 2 at 1000, 1033 and 1066 ms, one 33 ms interval apart.
        for (int i = 0; i < 3; i++) {
            clientState.addServerSnapShot(new DefaultSnapShot(i, 1000 + 33 * i));
        }
        // 200 ms are enough for a container to be shown, so the following event has a container to
        // attach to.
        clientState.update(200);
        // An event on the shown container makes it and the containers after it stale.
        clientState.addInputEvent(new DefaultInputEventDescriptor(new MoveEvent(), 0L, 0));

        SimpleApplication app = new SimpleApplication() {
            @Override
            public void simpleInitApp() {
            }
        };
        AppSettings settings = new AppSettings(true);
        // With a null audio renderer the headless start opens no audio device.
        settings.setAudioRenderer(null);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start(JmeContext.Type.Headless);
        try {
            NetOwlClientDebuggerAppState overlay = new NetOwlClientDebuggerAppState();
            overlay.setClientState(clientState);
            // Scene and state changes have to run on the application thread, so the attach is
            // enqueued and its future is awaited.
            app.enqueue(() -> app.getStateManager().attach(overlay)).get();
            List<String> rows = new ArrayList<>();
            long deadline = System.currentTimeMillis() + 10000;
            // The overlay builds its geometries in later frames, so the gui node is read again
            // until four rows show or ten seconds pass.
            while (rows.size() < 4 && System.currentTimeMillis() < deadline) {
                rows = app.enqueue(() -> {
                    List<String> found = new ArrayList<>();
                    app.getGuiNode().depthFirstTraversal((Spatial spatial) -> {
                        if (spatial instanceof Geometry && ("PSSCGeom".equals(spatial.getName()) || "NEW".equals(spatial.getName()))) {
                            found.add(spatial.getName() + ":" + ((Geometry) spatial).getMesh().getClass().getSimpleName());
                        }
                    });
                    return found;
                }).get();
            }
            // Three split rows for the stale containers plus one marker.
            assertEquals(4, rows.size());
            assertTrue(rows.contains("NEW:ColorQuad"));
            assertEquals(3, rows.stream().filter("PSSCGeom:SplitQuad"::equals).count());
        } finally {
            app.stop(true);
        }
    }
}
