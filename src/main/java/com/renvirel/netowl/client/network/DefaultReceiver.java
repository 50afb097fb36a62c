/*
 * Collects snapshots, whether from NetOwlSnapShotMessage network callbacks or added directly, into
 * a list guarded by a fair lock. getNextSnapShots swaps that list for an empty one, so each
 * snapshot is returned by exactly one call. For two seconds after the first message, it also
 * records the gap between local arrival time and each snapshot's server timestamp.
 */
package com.renvirel.netowl.client.network;

import com.renvirel.netowl.common.network.NetOwlSnapShotMessage;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.network.Client;
import com.jme3.network.Message;
import com.jme3.network.MessageListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class DefaultReceiver implements SnapShotReceiver, MessageListener<Client> {
	
	protected Client client;
	
	protected List<SnapShot> receivedSnapShots = new LinkedList<SnapShot>();
	
	/**
	 * Fair lock: waiting threads acquire it in arrival order, so the network thread and the
	 * draining thread take turns.
	 */
	protected final Lock lock = new ReentrantLock(true);
	
	private long startTimeStamp = -1L;
	private boolean debugMeasure = true;
	private List<Integer> diffList = new ArrayList<Integer>();
	private static final Logger logger = Logger.getLogger(DefaultReceiver.class.getName());
	
	public DefaultReceiver(Client client) {
		if (client == null) {
			throw new NullArgumentException("client");
		}
		this.client = client;
		// Registration limits callbacks to snapshot messages, and the instanceof check below still
		// guards against other message types.
		client.addMessageListener(this, NetOwlSnapShotMessage.class);
	}
	
	public void messageReceived(Client source, Message message) {
		if (message instanceof NetOwlSnapShotMessage) {
			NetOwlSnapShotMessage snapShotMessage = (NetOwlSnapShotMessage)message;
			SnapShot snapShot = snapShotMessage.getSnapShot();
			lock.lock();
			try {
				receivedSnapShots.add(snapShot);
				if (startTimeStamp < 0L) {
					// The first network message starts the two-second measuring window.
					startTimeStamp = System.currentTimeMillis();
				}
				if (debugMeasure && System.currentTimeMillis() - startTimeStamp >= 2000L) {
					debugMeasure = false;
					int max = Integer.MIN_VALUE;
					float avg = 0f;
					for (Integer i : diffList) {
						max = Math.max(max, i);
						avg += i;
					}
					avg /= diffList.size();
				}
				if (debugMeasure) {
					// Example: arriving at 1250 ms with a server stamp of 1200 ms records 50; the
					// int cast truncates the long difference.
					diffList.add((int)(System.currentTimeMillis() - snapShot.getServerTimeStamp()));
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Directly added snapshots do not touch the timing measurement.
	 */
	public void receiveSnapShot(SnapShot snapShot) {
		lock.lock();
		try {
			receivedSnapShots.add(snapShot);
		} finally {
			lock.unlock();
		}
	}

	public List<SnapShot> getNextSnapShots() {
		lock.lock();
		try {
			// The caller receives the whole old list and later arrivals go into the new one.
			List<SnapShot> result = receivedSnapShots;
			receivedSnapShots = new LinkedList<SnapShot>();
			return result;
		} finally {
			lock.unlock();
		}
	}
}
