package com.renvirel.netowl;

import com.renvirel.netowl.client.DefaultNOCC;
import com.renvirel.netowl.client.NetOwlClient;
import com.renvirel.netowl.client.snapshot.ClientState;
import com.renvirel.netowl.client.snapshot.PredictedSnapShotContainer;
import com.renvirel.netowl.common.NetOwlLogicFactory;
import com.renvirel.netowl.common.input.InputEvent;
import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.network.serializers.NetOwlSerializerRegister;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.example.NetOwlExample;
import com.renvirel.netowl.server.DefaultNetOwlServerConfig;
import com.renvirel.netowl.server.NetOwlServer;
import com.renvirel.netowl.server.snapshot.InitialSnapShotCreator;
import com.jme3.network.Client;
import com.jme3.network.Network;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * A small game joined to the library the way a game joins it, over a real SpiderMonkey server and
 * client on localhost: the example's commons config, box and move handler, plus a counter object
 * whose handler counts its z up by one per step and drops it at COUNTER_LIMIT.
 */
public class TestGame implements AutoCloseable {

    public static final int COUNTER_TYPE = 2;
    public static final SSOId COUNTER = new SSOId(2L);
    private static final int COUNTER_LIMIT = 20;

    public static final SnapShotObjectHandler COUNTER_HANDLER = new SnapShotObjectHandler() {
        @Override
        public int[] getTypes() {
            return new int[]{COUNTER_TYPE};
        }

        @Override
        public Set<SnapShotObject> handleObject(SnapShot snapShot, SnapShotObject ssObject, float deltaSec) {
            ssObject.getPosition().z++;
            if (ssObject.getPosition().z >= COUNTER_LIMIT) {
                snapShot.getSnapShotObjects().remove(ssObject.getId());
                return Collections.emptySet();
            }
            return Collections.singleton(ssObject);
        }
    };

    private static final NetOwlLogicFactory LOGIC_FACTORY = new NetOwlLogicFactory() {
        @Override
        public Set<InputEventHandler> getInputEventHandlers() {
            return Collections.singleton(new NetOwlExample.MoveHandler());
        }

        @Override
        public Set<SnapShotObjectHandler> getSnapShotObjectHandlers() {
            return Collections.singleton(COUNTER_HANDLER);
        }
    };

    public static final InitialSnapShotCreator COUNTER_CREATOR = snapShot -> snapShot.addSnapShotObject(new DefaultSnapShotObject(COUNTER_TYPE, COUNTER));

    public final Server server;
    public final NetOwlServer netOwlServer;
    public final Client client;
    public final NetOwlClient netOwlClient;
    public ClientState clientState;

    /**
     * A server and a client in one process, as in the example.
     */
    public TestGame(InitialSnapShotCreator creator) throws IOException {
        int port = freePort();
        server = startServer(port);
        netOwlServer = startNetOwlServer(server, creator);
        client = connect(server, port);
        DefaultNOCC clientConfig = new DefaultNOCC();
        clientConfig.setNetOwlCommonsConfig(NetOwlExample.COMMONS_CONFIG);
        clientConfig.addNetOwlLogicFactory(LOGIC_FACTORY);
        netOwlClient = new NetOwlClient(client, clientConfig);
        netOwlClient.attachNetOwlDebugger(state -> clientState = state);
    }

    /**
     * One frame of the game: the server steps, then the client.
     */
    public void frame() {
        netOwlServer.update(0.005f);
        netOwlClient.calculateNextSnapShot();
    }

    /**
     * Adds the event as unique, frame by frame until the client takes it (it takes none before it
     * shows a snapshot).
     */
    public void send(InputEvent event) {
        waitFor("the client to take " + event, () -> netOwlClient.getInputEventContainer().addUniqueInputEvent(event), this::frame);
    }

    /**
     * The descriptor the client state keeps for the given event, or null.
     */
    public InputEventDescriptor descriptorOf(InputEvent event) {
        ListIterator<PredictedSnapShotContainer> it = clientState.getHeadPSSCListIterator();
        while (it.hasPrevious()) {
            for (InputEventDescriptor descriptor : it.previous().getInputEventDescriptors().values()) {
                if (descriptor.getInputEvent() == event) {
                    return descriptor;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        client.close();
        server.close();
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Registers the library's classes and starts a server. jME's registry is global and locked by
     * each started server, so it is reset first.
     */
    public static Server startServer(int port) throws IOException {
        Serializer.initialize();
        NetOwlSerializerRegister.registerClasses(NetOwlExample.COMMONS_CONFIG);
        Server server = Network.createServer(port);
        server.start();
        return server;
    }

    public static NetOwlServer startNetOwlServer(Server server, InitialSnapShotCreator creator) {
        DefaultNetOwlServerConfig serverConfig = new DefaultNetOwlServerConfig();
        serverConfig.setNetOwlCommonsConfig(NetOwlExample.COMMONS_CONFIG);
        serverConfig.addNetOwlLogicFactory(LOGIC_FACTORY);
        return new NetOwlServer(serverConfig, creator, server);
    }

    public static Client connect(Server server, int port) throws IOException {
        int connections = server.getConnections().size();
        Client client = Network.connectToServer("localhost", port);
        client.start();
        waitFor("the client to connect", () -> client.isConnected() && server.getConnections().size() > connections, () -> { });
        return client;
    }

    /**
     * Runs frames until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition, Runnable frame) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            frame.run();
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
