/*
 * Sends client input messages through a jME3 network Client, silently dropping any message sent
 * while the client is disconnected.
 */
package com.renvirel.netowl.client.network;

import com.renvirel.netowl.common.network.InputMessage;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.Client;

public class DefaultInputMessageSender implements InputMessageSender {
	
	protected Client client;
	
	public DefaultInputMessageSender(Client client) {
		if (client == null) {
			throw new NullArgumentException("client");
		}
		this.client = client;
	}
	
	public void send(InputMessage message) {
		// Messages are discarded here, not queued for a later connection.
		if (client.isConnected()) {
			client.send(message);
		}
	}

}
