/*
 * Holds receivers without duplicates and hands one object to each of them in registration order.
 * notifyObservers copies the list under the lock and calls the receivers outside it, so a receiver
 * may register or unregister during delivery without changing the current round.
 */
package com.fendabex.frame.notification;

import java.util.ArrayList;
import java.util.List;

class BroadcastManager {
	List<Receiver> observers = new ArrayList<Receiver>();
	public BroadcastManager() {
	}

	public void addObserver(Receiver observer) {
		if (observer == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			if (!observers.contains(observer))
				observers.add(observer);
		}
	}

	public int countObservers() {
		return observers.size();
	}

	public synchronized void deleteObserver(Receiver observer) {
		observers.remove(observer);
	}

	public synchronized void deleteObservers() {
		observers.clear();
	}

	public void notifyObservers(Object object) {
		final Object[] arrays;
		synchronized (this) {
			arrays = new Receiver[observers.size()];
			observers.toArray(arrays);
		}
		if (arrays != null) {
			for (Object array : arrays) {
				Receiver receiver = (Receiver) array;
				receiver.onReceiver(object);
			}
		}
	}
}
