package com.welteno.mocha;

import android.content.Context;
import android.content.SharedPreferences;

import com.welteno.mocha.support.Support;

/**
 * Corresponds to <code>NSUserDefaults</code>, kept in SharedPreferences of the context given to
 * Support.setContext.
 */
public class NSUserDefaults extends NSObject {

	private final SharedPreferences preferences;

	private NSUserDefaults(String name) {
		preferences = Support.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static NSUserDefaults standardUserDefaults() {
		return new NSUserDefaults("NSUserDefaults");
	}

	/**
	 * The analytics backlog's own settings, apart from the standard defaults.
	 */
	public static NSUserDefaults backlogSettings() {
		return new NSUserDefaults("DMOBacklogSettings");
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	/**
	 * Null when the key has no value.
	 */
	public Boolean booleanForKey(String key) {
		return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
	}

	public boolean boolForKey(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBooleanForKey(Boolean value, String key) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public String stringForKey(String key) {
		return preferences.getString(key, null);
	}

	public void setLongForKey(long value, String key) {
		preferences.edit().putLong(key, value).apply();
	}
}
