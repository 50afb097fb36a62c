/*
 * Runs a jME application that hosts the server and one client side by side and drives both from
 * the render loop. The static members make up the game definition: COMMONS_CONFIG creates
 * snapshots and registers MoveEvent, BOX_CREATOR seeds one box, and LOGIC_FACTORY supplies
 * MoveHandler. Server and client receive the same objects, and the server tests reuse them.
 * simpleInitApp has to run first to build the server, the client, the box and the key mappings.
 * After that, simpleUpdate steps the server and then the client on every frame, while arrow key
 * presses queue MoveEvents into the client's container.
 */
package com.renvirel.netowl.example;

import com.renvirel.netowl.client.DefaultNOCC;
import com.renvirel.netowl.client.NetOwlClient;
import com.renvirel.netowl.client.controller.NetOwlSpatialController;
import com.renvirel.netowl.client.debug.NetOwlClientDebuggerAppState;
import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.NetOwlLogicFactory;
import com.renvirel.netowl.common.input.Direction;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.network.serializers.NetOwlSerializerRegister;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.server.DefaultNetOwlServerConfig;
import com.renvirel.netowl.server.NetOwlServer;
import com.renvirel.netowl.server.snapshot.InitialSnapShotCreator;
import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.network.Client;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs a NetOwlServer and a NetOwlClient in one process over localhost: the arrow keys move a box
 * with MoveEvents, and the debug overlay shows the client's snapshot rows. Only the game's part is
 * written here; everything else is the library's.
 */
public class NetOwlExample extends SimpleApplication {

    /**
     * MOVE_TYPE is the event type that MoveHandler claims in getTypes and that key presses send;
     * the server test shows that an event of type 99 is rejected. BOX_TYPE tags the object that
     * BOX_CREATOR adds.
     */
    public static final int MOVE_TYPE = 1;
    public static final int BOX_TYPE = 1;
    /**
     * The id of the single box, which the creator, the key mappings, the controller registration
     * and the tests all use.
     */
    public static final SSOId BOX = new SSOId(1L);

    /**
     * The game's snapshots are DefaultSnapShots, and MoveEvent is the one class it sends.
     */
    public static final NetOwlCommonsConfig COMMONS_CONFIG = new NetOwlCommonsConfig() {
        @Override
        public SnapShot createSnapShot(long snapShotId, long timeStamp) {
            return new DefaultSnapShot(snapShotId, timeStamp);
        }

        @Override
        public void registerNetClasses() {
            Serializer.registerClass(MoveEvent.class);
        }
    };

    /**
     * Seeds the initial snapshot with one box object; the server test reads its x as 0 before any
     * move is applied.
     */
    public static final InitialSnapShotCreator BOX_CREATOR = snapShot -> snapShot.addSnapShotObject(new DefaultSnapShotObject(BOX_TYPE, BOX));

    /**
     * Moves each target object by a unit step in the event's direction times its move factor.
     * Server and client use the same handler.
     */
    public static class MoveHandler implements InputEventHandler {

        @Override
        public Set<SnapShotObject> handleEvent(InputEventDescriptor eventDescriptor, SnapShot currentSnapShot, float tpf) {
            // The cast depends on the handler receiving events of MOVE_TYPE only, and those are
            // always built as MoveEvents.
            MoveEvent event = (MoveEvent) eventDescriptor.getInputEvent();
            Set<SnapShotObject> moved = new HashSet<>();
            for (SSOId id : event.getTargetIds()) {
                SnapShotObject sso = currentSnapShot.getSnapShotObjects().get(id);
                // A target id that is missing from the snapshot makes the whole event return
                // REJECT; the calculator test expects the status REJECTED for such an event.
                if (sso == null) {
                    return REJECT;
                }
                // The offset is the unit step scaled by the factor: RIGHT with factor 2 adds (2,
                // 0, 0), which is the x of 2 the server test reads.
                sso.getPosition().addLocal(step(event.getDirection()).multLocal(event.getMoveFactor()));
                moved.add(sso);
            }
            return moved;
        }

        @Override
        public int[] getTypes() {
            return new int[]{MOVE_TYPE};
        }

        /**
         * Returns a new vector on each call, so multLocal in handleEvent never changes a shared
         * value. DOWN, and any direction not listed, falls to the default step along negative y.
         */
        private static Vector3f step(Direction direction) {
            switch (direction) {
                case LEFT: return new Vector3f(-1, 0, 0);
                case RIGHT: return new Vector3f(1, 0, 0);
                case FRONT: return new Vector3f(0, 0, -1);
                case BACK: return new Vector3f(0, 0, 1);
                case UP: return new Vector3f(0, 1, 0);
                default: return new Vector3f(0, -1, 0);
            }
        }
    }

    public static final NetOwlLogicFactory LOGIC_FACTORY = new NetOwlLogicFactory() {
        // One handler instance serves every call, which works because MoveHandler has no fields.
        private final Set<InputEventHandler> handlers = Collections.singleton(new MoveHandler());

        @Override
        public Set<InputEventHandler> getInputEventHandlers() {
            return handlers;
        }

        @Override
        public Set<SnapShotObjectHandler> getSnapShotObjectHandlers() {
            // With no object handlers, the box moves only through input events.
            return Collections.emptySet();
        }
    };

    private final int port;
    private Server server;
    private Client client;
    private NetOwlServer netOwlServer;
    private NetOwlClient netOwlClient;

    public NetOwlExample(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        // The port comes from the first argument and defaults to 5110; an argument that is not a
        // number makes parseInt throw.
        NetOwlExample app = new NetOwlExample(args.length > 0 ? Integer.parseInt(args[0]) : 5110);
        AppSettings settings = new AppSettings(true);
        settings.setTitle("NetOwl example");
        // A null audio renderer starts the application without audio.
        settings.setAudioRenderer(null);
        app.setSettings(settings);
        app.setShowSettings(false);
        // The loop keeps running without window focus, so the server in it keeps stepping.
        app.setPauseOnLostFocus(false);
        app.start();
    }

    @Override
    public void simpleInitApp() {
        // Keeps the camera fixed so the box's movement is all that changes on screen.
        flyCam.setEnabled(false);
        try {
            // Registration comes before start: jME locks its registry when the server starts.
            NetOwlSerializerRegister.registerClasses(COMMONS_CONFIG);
            // The server has to be running before connectToServer below, or the client has nothing
            // to connect to.
            server = Network.createServer(port);
            server.start();
            DefaultNetOwlServerConfig serverConfig = new DefaultNetOwlServerConfig();
            serverConfig.setNetOwlCommonsConfig(COMMONS_CONFIG);
            serverConfig.addNetOwlLogicFactory(LOGIC_FACTORY);
            netOwlServer = new NetOwlServer(serverConfig, BOX_CREATOR, server);

            client = Network.connectToServer("localhost", port);
            client.start();
        } catch (IOException e) {
            // simpleInitApp cannot throw checked exceptions, so a failure to open either side
            // stops startup as an unchecked exception.
            throw new IllegalStateException("Could not open the server or client on port " + port, e);
        }
        // The client gets the same commons config and logic factory as the server, so both sides
        // apply moves with the same MoveHandler.
        DefaultNOCC clientConfig = new DefaultNOCC();
        clientConfig.setNetOwlCommonsConfig(COMMONS_CONFIG);
        clientConfig.addNetOwlLogicFactory(LOGIC_FACTORY);
        netOwlClient = new NetOwlClient(client, clientConfig);

        Geometry box = new Geometry("Box", new Box(0.5f, 0.5f, 0.5f));
        Material material = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", ColorRGBA.Orange);
        box.setMaterial(material);
        rootNode.attachChild(box);
        NetOwlSpatialController controller = new NetOwlSpatialController(true, true);
        box.addControl(controller);
        // The controller is registered under BOX, which ties it to the box's id in the client's
        // snapshots.
        netOwlClient.registerController(BOX, controller);

        NetOwlClientDebuggerAppState debugger = new NetOwlClientDebuggerAppState();
        stateManager.attach(debugger);
        // The debugger is attached to the state manager and then handed to the client, which feeds
        // it the snapshot rows shown in the overlay.
        netOwlClient.attachNetOwlDebugger(debugger);

        mapMove("MoveLeft", KeyInput.KEY_LEFT, Direction.LEFT);
        mapMove("MoveRight", KeyInput.KEY_RIGHT, Direction.RIGHT);
        mapMove("MoveFront", KeyInput.KEY_UP, Direction.FRONT);
        mapMove("MoveBack", KeyInput.KEY_DOWN, Direction.BACK);
    }

    /**
     * Each key gets its own mapping and listener. The listener queues an event only on press and
     * not on release, so one press moves the box once by factor 1 however long the key is held.
     */
    private void mapMove(String name, int key, Direction direction) {
        inputManager.addMapping(name, new KeyTrigger(key));
        inputManager.addListener((ActionListener) (mapping, isPressed, tpf) -> {
            if (isPressed) {
                netOwlClient.getInputEventContainer().addInputEvent(new MoveEvent(MOVE_TYPE, direction, 1f, BOX));
            }
        }, name);
    }

    @Override
    public void simpleUpdate(float tpf) {
        // Both sides run on the render thread: the server steps first, then the client calculates
        // its next snapshot.
        netOwlServer.update(tpf);
        netOwlClient.calculateNextSnapShot();
    }

    @Override
    public void destroy() {
        // The null and running checks cover a destroy after startup failed before the client or
        // server existed or started; the client is closed before the server.
        if (client != null && client.isStarted()) {
            client.close();
        }
        if (server != null && server.isRunning()) {
            server.close();
        }
        super.destroy();
    }
}
