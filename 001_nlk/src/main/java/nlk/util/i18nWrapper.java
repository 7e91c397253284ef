package nlk.util;

import core.util.I18NHelper;

/**
 * The strings of a resource bundle in the chosen language, for modules that name their bundle.
 */
public class i18nWrapper {

	public i18nWrapper(String bundleName) {
		_helper = new I18NHelper(bundleName);
	}

	/** The string of the key, or I18N.MISSING_KEY_PREFIX + key when the bundle lacks it. */
	public String getString(String key) {
		return _helper.getString(key);
	}

	/** The string of the key, or null when the bundle lacks it. */
	public String getstr(String key) {
		// Checking containsKey first lets callers tell a missing key (null) from a present one.
		return _helper.containsKey(key) ? _helper.getString(key) : null;
	}

	private final I18NHelper _helper;
}
