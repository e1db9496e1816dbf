/*
 * Keeps, per property name, the value before its first set, where null means it was absent;
 * restore writes those back through put and then forgets them.
 */
package com.tormerio.weather;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets system properties for a test and puts back what they were.
 */
class SavedProperties {
	private final Map<String, String> mSaved = new HashMap<>();

	// A null value clears the property.
	void set(String name, String value) {
		// Only the first set saves, so setting a property twice still restores its original value.
		if (!mSaved.containsKey(name)) {
			mSaved.put(name, System.getProperty(name));
		}
		put(name, value);
	}

	void restore() {
		for (Map.Entry<String, String> saved : mSaved.entrySet()) {
			put(saved.getKey(), saved.getValue());
		}
		mSaved.clear();
	}

	private static void put(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}
}
