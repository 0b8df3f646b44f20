/*
 * Keeps a process-wide list of observer registrations, each filtered by an optional name and
 * sender. Posting builds a notification, collects the matching registrations under the lock, and
 * then calls each one's selector outside the lock. Registration, removal and matching all
 * synchronize on the center itself.
 */
package com.welteno.mocha;

import com.welteno.mocha.support.Selector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Corresponds to <code>NSNotificationCenter</code>. Observers are called on the posting thread, in
 * the order they were added, with the NSNotification when their selector takes one.
 */
public class NSNotificationCenter extends NSObject {

	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	private static class Observer {
		final Object target;
		final Selector selector;
		final String name;
		final Object sender;

		Observer(Object target, Selector selector, String name, Object sender) {
			this.target = target;
			this.selector = selector;
			this.name = name;
			this.sender = sender;
		}
	}

	/**
	 * The list is guarded by this. Adding the same registration twice makes it fire twice.
	 */
	private final List<Observer> observers = new ArrayList<Observer>();

	public static NSNotificationCenter defaultCenter() {
		return defaultCenter;
	}

	/**
	 * A null name or sender matches every notification name or sender.
	 */
	public synchronized void addObserverSelectorNameObject(Object observer, Selector selector, String name, Object sender) {
		observers.add(new Observer(observer, selector, name, sender));
	}

	public synchronized void removeObserver(Object observer) {
		for (int i = observers.size() - 1; i >= 0; i--) {
			// Targets are compared by identity, and every registration of the target is removed
			// whatever its name or sender.
			if (observers.get(i).target == observer) {
				observers.remove(i);
			}
		}
	}

	public void postNotificationNameAndObject(String name, Object sender) {
		postNotification(NSNotification.notificationWithNameAndObject(name, sender));
	}

	public void postNotificationNameObjectAndUserInfo(String name, Object sender, HashMap<String, Object> userInfo) {
		postNotification(NSNotification.notificationWithNameObjectAndUserInfo(name, sender, userInfo));
	}

	private void postNotification(NSNotification notification) {
		// Calling observers on a copy, outside the lock, lets a callback add or remove observers
		// without a ConcurrentModificationException. An observer removed during dispatch still
		// receives this notification.
		List<Observer> matching = new ArrayList<Observer>();
		synchronized (this) {
			for (Observer observer : observers) {
				// The name is compared with equals and the sender by identity.
				if ((observer.name == null || observer.name.equals(notification.name()))
						&& (observer.sender == null || observer.sender == notification.object())) {
					matching.add(observer);
				}
			}
		}
		for (Observer observer : matching) {
			observer.selector.invokeWithOptionalParametersWithError(null, observer.target, notification);
		}
	}
}
