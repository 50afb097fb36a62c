package com.renvirel.netowl.server;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.renvirel.netowl.server.network.ClientInputReceiver;
import com.renvirel.netowl.server.network.StateSender;
import com.renvirel.netowl.server.snapshot.InitialSnapShotCreator;
import com.renvirel.netowl.server.snapshot.ServerState;
import com.renvirel.netowl.server.snapshot.SnapShotCalculator;
import com.jme3.network.Server;
import com.jme3.network.serializing.Serializer;

/**
 * The class representing a server instance, which manages game states, is able
 * to process a basic list of {@link InputEventDescriptor}s and tries to
 * synchronize clients and the server by sending new {@link SnapShot}s, which
 * have been calculated by handling incoming {@link InputEventDescriptor}s.
 */
public class NetOwlServer {

	/**
	 * the {@link Server} object managing the network connections
	 */
	protected Server server;

	/**
	 * the {@link ServerState} holding the last added {@link SnapShot}s
	 */
	protected ServerState serverState = new ServerState();

	/**
	 * the {@link NetOwlServerConfig} which gives details about objects to
	 * return for processing
	 */
	protected NetOwlServerConfig serverConfig;

	/**
	 * the {@link ClientInputReceiver} which stores incoming
	 * {@link InputEventDescriptor}s between updates of this {@link NetOwlServer}
	 */
	protected ClientInputReceiver inputReceiver;

	/**
	 * the {@link StateSender} which broadcasts new {@link SnapShot}s prepared
	 * by {@link NetOwlServer#updateLogic}
	 * 
	 */
	protected StateSender stateSender;

	/**
	 * the {@link SnapShotCalculator} generating new {@link SnapShot}s
	 * calculated by {@link NetOwlServer#updateLogic}
	 */
	protected SnapShotCalculator snapShotCalculator;

	/**
	 * the {@link InitialSnapShotCreator} which is used for creating the initial
	 * {@link SnapShot} inserted into {@link NetOwlServer#serverState} if its
	 * head {@link SnapShot} is <code>null</code>
	 */
	protected InitialSnapShotCreator initialSnapShotCreator;

	/**
	 * the {@link UpdateLogic} used to update all parts managed by this
	 * {@link NetOwlServer} and to perform server synchronization
	 */
	protected UpdateLogic updateLogic;

	/**
	 * Creates a new {@link NetOwlServer} instance using the {@link Server} managing
	 * network connections, while using the {@link InitialSnapShotCreator} to
	 * create an initial {@link SnapShot}, if not already existing.
	 * 
	 * @param serverConfig
	 *            the {@link NetOwlServerConfig} containing all further objects for
	 *            logic processing
	 * @param initialSnapShotCreator
	 *            the {@link InitialSnapShotCreator}
	 * @param server
	 *            the {@link Server} which is used for synchronization with all
	 *            clients
	 */
	public NetOwlServer(NetOwlServerConfig serverConfig,
			InitialSnapShotCreator initialSnapShotCreator, Server server) {

		if (serverConfig == null) {
			throw new NullArgumentException("serverConfig");
		}

		if (server == null) {
			throw new NullArgumentException("server");
		}

		if (initialSnapShotCreator == null) {
			throw new NullArgumentException("initialSnapShotCreator");
		}

		this.serverConfig = serverConfig;
		this.server = server;
		this.initialSnapShotCreator = initialSnapShotCreator;

		NetOwlCommonsConfig commonsConfig = serverConfig
				.getNetOwlCommonsConfig();
		
		// The commons config must be set on serverConfig before construction; it is read here and
		// again on every update.
		if (commonsConfig == null) {
			throw new IllegalArgumentException(
					"Given serverConfig has no NetOwlCommonsConfig which must be set.");
		}

		// Registered before the receiver and sender are created for the server. jME locks its
		// registry when the server starts, so a running server's classes are already registered.
		if (!Serializer.isReadOnly()) {
			commonsConfig.registerNetClasses();
		}

		// With DefaultNetOwlServerConfig this requires a running server.
		this.inputReceiver = serverConfig.createClientInputReceiver(server);
		this.stateSender = serverConfig.createStateSender(server);
		this.snapShotCalculator = serverConfig.createSnapShotCalculator();
		// Created once per server; later changes to serverConfig do not replace these objects.
		this.updateLogic = serverConfig.createUpdateLogic();

		// Handlers are copied into the calculator once; handlers added to serverConfig afterwards
		// are not registered.
		for (InputEventHandler inputEventHandler : serverConfig
				.getInputEventHandlers()) {
			this.snapShotCalculator.addInputEventHandler(inputEventHandler);
		}

		for (SnapShotObjectHandler ssoHandler : serverConfig
				.getSnapShotObjectHandlers()) {
			this.snapShotCalculator.addSnapShotObjectHandler(ssoHandler);
		}
	}

	/**
	 * Updates the server logics. In this {@link UpdateLogic}
	 * {@link InputEventDescriptor} instances are extracted from the
	 * {@link ClientInputReceiver}, the state of the game is recalculated and new
	 * {@link SnapShot} instances are built to be send to all clients.
	 */
	public void update(float tpf) {

		// tpf is not passed on; the commons config is fetched from serverConfig on each call.
		this.updateLogic.update(this.inputReceiver, this.stateSender,
				this.snapShotCalculator, this.serverState,
				this.serverConfig.getNetOwlCommonsConfig(),
				initialSnapShotCreator);
	}
}
