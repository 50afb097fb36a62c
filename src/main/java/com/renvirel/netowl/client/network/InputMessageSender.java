/*
 * Contract for passing client input messages on to the network.
 */
package com.renvirel.netowl.client.network;

import com.renvirel.netowl.common.network.InputMessage;

public interface InputMessageSender {
	
	void send(InputMessage message);
	
}
