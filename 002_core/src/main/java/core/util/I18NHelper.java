/*
 * Wraps one ResourceBundle, loaded for a locale fixed at construction, and formats its patterns
 * with MessageFormat in that same locale. Static state is shared by every instance: the
 * process-wide locale, which the one-argument constructor reads, and a list of supported language
 * codes. Changing the static locale later leaves bundles already built unchanged, because each
 * keeps its own _bundleLocale.
 */
package core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A resource bundle with MessageFormat formatting, plus the process-wide language choice.
 */
public class I18NHelper {

    private static Locale _locale = Locale.getDefault();
    private static Vector _supportedLanguages = new Vector();

    private ResourceBundle _bundle;
    private Locale _bundleLocale;

    /**
     * Uses whatever locale setLocale last chose, so call setLocale before building helpers that
     * should follow it.
     */
    public I18NHelper(String resBundlePath) throws MissingResourceException {
        this(resBundlePath, _locale);
    }

    public I18NHelper(String resBundlePath, Locale aLoc) throws MissingResourceException {
        _bundleLocale = aLoc;
        _bundle = ResourceBundle.getBundle(resBundlePath, aLoc);
    }

    public boolean containsKey(String key) {
        return _bundle.containsKey(key);
    }

    /** Returns I18N.MISSING_KEY_PREFIX + key when the bundle lacks the key. */
    public String getString(String key) {
        // Checking first means a missing key never throws here; containsKey also searches the
        // parent bundles.
        if (!_bundle.containsKey(key))
            return I18N.MISSING_KEY_PREFIX + key;
        return _bundle.getString(key);
    }

    public String getString(String key, Object[] params) {
        return formatString(key, params);
    }

    public String formatString(String key, Object[] params) {
        String pattern = getString(key);
        // A malformed pattern, such as one with an unclosed brace, makes MessageFormat throw
        // IllegalArgumentException, and the raw pattern is returned instead; a missing key comes
        // back prefixed with nothing filled in.
        try {
            return new MessageFormat(pattern, _bundleLocale).format(params);
        } catch (IllegalArgumentException xcp) {
            return pattern;
        }
    }

    /**
     * Unlike getString, this throws MissingResourceException for an absent key.
     */
    public Object getObject(String key) {
        return _bundle.getObject(key);
    }

    public Locale getDefaultLocale() {
        return _locale;
    }

    public String getDisplayLanguage() {
        return _bundleLocale.getDisplayLanguage();
    }

    public String getDisplayLanguage(Locale inLocale) {
        return _bundleLocale.getDisplayLanguage(inLocale);
    }

    public String getDisplayCountry() {
        return _bundleLocale.getDisplayCountry();
    }

    public String getDisplayCountry(Locale inLocale) {
        return _bundleLocale.getDisplayCountry(inLocale);
    }

    public String getDisplayName() {
        return _bundleLocale.getDisplayName();
    }

    public String getDisplayName(Locale inLocale) {
        return _bundleLocale.getDisplayName(inLocale);
    }

    public String getCountry() {
        return _bundleLocale.getCountry();
    }

    public String getLanguage() {
        return _bundleLocale.getLanguage();
    }

    /** Drops the chosen language, so bundles fall back to the default locale. */
    public void languageNull() {
        // Only helpers built afterwards see this; this helper's bundle and _bundleLocale stay as
        // they were.
        _locale = Locale.getDefault();
    }

    public static void addSuportedLanguages(String lang) {
        if (!_supportedLanguages.contains(lang))
            _supportedLanguages.addElement(lang);
    }

    /**
     * The live Vector is returned, so a caller's changes are seen by every later reader.
     */
    public static Vector getSuportedLanguages() {
        return _supportedLanguages;
    }

    public static void setLocale(String lang) {
        // Any non-empty string is taken as a bare language code with no country, so "fr" gives new
        // Locale("fr").
        _locale = (lang == null || lang.length() == 0) ? Locale.getDefault() : new Locale(lang);
    }
}
