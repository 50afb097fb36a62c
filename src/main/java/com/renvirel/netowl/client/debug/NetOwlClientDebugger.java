/*
 * Lets a debug view be handed the client state it should display.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.client.snapshot.ClientState;

public interface NetOwlClientDebugger {
	public void setClientState(ClientState clientState);
}
