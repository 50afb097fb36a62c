package com.renvirel.netowl.server;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.NetOwlLogicFactory;
import com.renvirel.netowl.common.input.InputEventHandler;
import com.renvirel.netowl.common.network.NetOwlInputMessage;
import com.renvirel.netowl.common.snapshot.SnapShotObjectHandler;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.renvirel.netowl.server.network.ClientInputReceiver;
import com.renvirel.netowl.server.network.DefaultClientInputReceiver;
import com.renvirel.netowl.server.network.DefaultStateSender;
import com.renvirel.netowl.server.network.StateSender;
import com.renvirel.netowl.server.snapshot.DefaultSnapShotCalculator;
import com.renvirel.netowl.server.snapshot.SnapShotCalculator;
import com.jme3.network.Server;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is a default implementation of the {@link NetOwlServerConfig}
 * interface and gives a basic setup for a {@link NetOwlServer} instance.
 * 
 * 
 */
public class DefaultNetOwlServerConfig implements NetOwlServerConfig {

	/**
	 * Stays null until setNetOwlCommonsConfig is called; NetOwlServer's constructor rejects a
	 * config in that state.
	 */
	protected NetOwlCommonsConfig commonsConfig = null;
	/**
	 * Held in HashSets, so an equal handler or factory added twice is kept once and add returns
	 * false.
	 */
	protected Set<NetOwlLogicFactory> logicFactories = new HashSet<NetOwlLogicFactory>();
	protected Set<InputEventHandler> inputEventHandlers = new HashSet<InputEventHandler>();
	protected Set<SnapShotObjectHandler> snapShotObjectHandlers = new HashSet<SnapShotObjectHandler>();

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation returns an instance of {@link DefaultClientInputReceiver}
	 * which is registered as MessageListener for {@link NetOwlInputMessage}s
	 * on the given server.
	 */
	@Override
	public ClientInputReceiver createClientInputReceiver(Server server) {

		if (server == null) {
			throw new NullArgumentException("server");
		}

		// NetOwlServer calls this from its constructor, so the server must already be started when
		// the NetOwlServer is built.
		if (!server.isRunning()) {
			throw new IllegalArgumentException(
					"server must be a running server instance!");
		}

		DefaultClientInputReceiver cir = new DefaultClientInputReceiver();
		// Only NetOwlInputMessage instances reach the receiver through this listener.
		server.addMessageListener(cir, NetOwlInputMessage.class);

		return cir;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This default implementation returns an instance of
	 * {@link DefaultSnapShotCalculator}.
	 */
	@Override
	public SnapShotCalculator createSnapShotCalculator() {
		return new DefaultSnapShotCalculator();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This default implementation returns an instance of
	 * {@link DefaultStateSender}.
	 */
	@Override
	public StateSender createStateSender(Server server) {
		
		if(server == null){
			throw new NullArgumentException("server");
		}
		
		return new DefaultStateSender(server);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This default implementation returns an {@link ImmediateUpdateLogic} object
	 * which just updates all {@link SnapShot}s with new
	 * {@link InputEventDescriptor}s immediately and iterates through the
	 * server's time jobs by calculating new {@link SnapShot}s based on old ones
	 * and sending them to the clients.
	 */
	@Override
	public UpdateLogic createUpdateLogic() {
		// A new instance per call, so each caller gets its own snapshot id counter.
		return new ImmediateUpdateLogic();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNetOwlCommonsConfig(NetOwlCommonsConfig commonsConfig) {

		if (commonsConfig == null) {
			throw new NullArgumentException("commonsConfig");
		}

		this.commonsConfig = commonsConfig;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NetOwlCommonsConfig getNetOwlCommonsConfig() {
		return this.commonsConfig;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean addNetOwlLogicFactory(NetOwlLogicFactory netOwlLogicFactory) {

		if (netOwlLogicFactory == null) {
			throw new NullArgumentException("netOwlLogicFactory");
		}

		return logicFactories.add(netOwlLogicFactory);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean addInputEventHandler(InputEventHandler handler) {
		if (handler == null) {
			throw new NullArgumentException("handler");
		}

		return this.inputEventHandlers.add(handler);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<InputEventHandler> getInputEventHandlers() {

		// A fresh set on every call holds the directly added handlers plus those of each factory,
		// with equal ones merged; changing it does not affect this config.
		Set<InputEventHandler> handlers = new HashSet<InputEventHandler>();
		handlers.addAll(this.inputEventHandlers);

		for (NetOwlLogicFactory logicFactroy : this.logicFactories) {
			handlers.addAll(logicFactroy.getInputEventHandlers());
		}

		return handlers;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<SnapShotObjectHandler> getSnapShotObjectHandlers() {

		// Only factories contribute here; there is no direct registration for snapshot object
		// handlers.
		Set<SnapShotObjectHandler> handlers = new HashSet<SnapShotObjectHandler>();

		for (NetOwlLogicFactory logicFactroy : this.logicFactories) {
			handlers.addAll(logicFactroy.getSnapShotObjectHandlers());
		}

		return handlers;
	}
}
