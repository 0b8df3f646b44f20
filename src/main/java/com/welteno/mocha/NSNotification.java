/*
 * Immutable bundle of a notification name, the object it concerns and an optional info map, all
 * fixed at construction.
 */
package com.welteno.mocha;

import java.util.HashMap;

public class NSNotification {

	private final HashMap<String, Object> info;
	private final Object object;
	private final String name;

	public static NSNotification notificationWithNameAndObject(String name, Object object) {
		// No info map is given, so userInfo() returns null for such notifications.
		return new NSNotification(name, object, null);
	}

	public static NSNotification notificationWithNameObjectAndUserInfo(String name, Object object,
			HashMap<String, Object> info) {
		return new NSNotification(name, object, info);

	}

	public NSNotification(String name, Object object, HashMap<String, Object> info) {
		this.name = name;
		this.object = object;
		// The map is kept as passed, not copied.
		this.info = info;
	}

	public String name() {
		return name;
	}

	public Object object() {
		return object;
	}

	public HashMap<String, Object> userInfo() {
		return info;
	}

}
