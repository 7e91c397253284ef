package edu.cyverix.utils;

import java.util.Hashtable;

/**
 * Base of the application's settings, kept by the Core (Core.set/getAppSettings): named values.
 */
public class AppSettings {

	public synchronized Object get(String key) {
		return _values.get(key);
	}

	/**
	 * Stores the value; null removes the key.
	 */
	public synchronized void put(String key, Object value) {
		// Hashtable rejects null values, so null becomes a removal and get then returns null.
		if (value == null)
			_values.remove(key);
		else
			_values.put(key, value);
	}

	public synchronized Object remove(String key) {
		return _values.remove(key);
	}

	protected Hashtable _values = new Hashtable();
}
