/*
 * Caches one I18NHelper per bundle key in a static table shared by every instance, so all I18N
 * objects built for the same bundle path, or path and locale, reuse one helper. Each instance then
 * forwards its string, object and locale queries to that helper. The module constructors derive
 * the bundle path from the module's package. A static list of locales is also built on first
 * request and kept for later calls.
 */
package core.util;

import core.base.Module;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

public class I18N {
    public I18N(String resBundlePath) throws MissingResourceException {
        // The key is the path alone, so it never collides with a locale-qualified entry for the
        // same path, whose key has the locale text appended.
        String key = resBundlePath;
        _helper = (I18NHelper)_htHelpers.get(key);
        if (_helper == null) {
            _helper = new I18NHelper(resBundlePath);
            _htHelpers.put(key, _helper);
        }
    }
    public I18N(Module mod) throws MissingResourceException {
        String className = mod.getClass().getName();
        // For a module class named "a.b.MyMod" this yields "a.b", and the bundle path becomes
        // "a.b.encodings.Resources".
        String classPath = className.substring(0, className.lastIndexOf("."));
        String resBundlePath = classPath + ".encodings.Resources";
        String key = resBundlePath;
        _helper = (I18NHelper)_htHelpers.get(key);
        if (_helper == null) {
            _helper = new I18NHelper(resBundlePath);
            _htHelpers.put(key, _helper);
        }
        else {
            System.out.println("\r\n\r\n***>>> Using an existing bundle : " + key + "\r\n\r\n");
        }
    }
    public I18N(String resBundlePath, Locale aLoc) throws MissingResourceException {
        // Locale.toString() is appended with no separator: path "a.b.Resources" with locale fr_FR
        // gives key "a.b.Resourcesfr_FR".
        String key = resBundlePath + aLoc.toString();
        _helper = (I18NHelper)_htHelpers.get(key);
        if (_helper == null) {
            _helper = new I18NHelper(resBundlePath, aLoc);
            _htHelpers.put(key, _helper);
        }
        else {System.out.println("\r\n\r\n***>>> Using an existing bundle : " + key + "\r\n\r\n");}
    }
    /**
     * Same lookup as the constructor above, but it reuses a cached helper without printing a
     * message.
     */
    public I18N(Module mod, Locale aLoc) {
        String className = mod.getClass().getName();
        String classPath = className.substring(0, className.lastIndexOf("."));
        String resBundlePath = classPath + ".encodings.Resources";
        String key = resBundlePath + aLoc.toString();
        _helper = (I18NHelper)_htHelpers.get(key);
        if (_helper == null) {
            _helper = new I18NHelper(resBundlePath, aLoc);
            _htHelpers.put(key, _helper);
        }
    }
    public final boolean containsKey(String key) {
        return _helper.containsKey(key);
    }
    public final String getString(String key) throws MissingResourceException {
        return _helper.getString(key);
    }
    public final String getString(String key, Object[] params) throws MissingResourceException {
        return _helper.getString(key, params);
    }
    public final String formatString(String key, Object[] params) {
        return _helper.formatString(key, params);
    }
    public final Object getObject(String key) {
        return _helper.getObject(key);
    }
    public Locale getDefaultLocale() {return _helper.getDefaultLocale();}
    public final String getDisplayLanguage() {return _helper.getDisplayLanguage();}
    public String getDisplayLanguage(Locale inLocale) {return _helper.getDisplayLanguage(inLocale);}
    public final String getDisplayCountry() {return _helper.getDisplayCountry();}
    public String getDisplayCountry(Locale inLocale) {return _helper.getDisplayCountry(inLocale);}
    public final String getDisplayName() {return _helper.getDisplayName();}
    public String getDisplayName(Locale inLocale) {return _helper.getDisplayName(inLocale);}
    public String getCountry() {return _helper.getCountry();}
    public String getLanguage() {return _helper.getLanguage();}
    public void languageNull() {_helper.languageNull();}
    public static void addSuportedLanguages(String lang){I18NHelper.addSuportedLanguages(lang);}
    
    public static Vector _localeList = null;
    /**
     * The list is built only on the first call, and every later call returns that same Vector. The
     * first loop adds every available locale and records its language. The second loop appends a
     * language-only Locale for each ISO language code that no available locale covered.
     */
    public static Vector getLocaleList() { 
        if (_localeList == null) {
            int i=0;
            Locale[] localeList = Locale.getAvailableLocales();
            _localeList = new Vector(localeList.length) ;
            
            Vector processedLanguages = new Vector(localeList.length);
            
            for (i=0 ; i<localeList.length ; i++) {
                // Only languages are de-duplicated here; _localeList still receives every
                // available locale, so one language can appear under several countries.
                if (!processedLanguages.contains(localeList[i].getLanguage()))
                    processedLanguages.add(localeList[i].getLanguage());
                _localeList.add(localeList[i]);
            }
            
            // Some language are not listed as locale, add them.
            String[] languages = Locale.getISOLanguages();
            Locale locale = null;
            for (i=0 ; i<languages.length ; i++) {
                // processedLanguages is updated as codes are added, so each missing language gets
                // exactly one Locale.
                if (!processedLanguages.contains(languages[i])) {
                    locale = new Locale(languages[i]);
                    processedLanguages.add(locale.getLanguage());
                    _localeList.add(locale);
                }
            }
        }
        return _localeList ;
    }
    public static Vector getSuportedLanguages(){return I18NHelper.getSuportedLanguages();}
    public static void setLocale(String lang){I18NHelper.setLocale(lang);}
    
    // map of bundle keys and their helpers
    public static Hashtable _htHelpers = new Hashtable(11);
    /**
     * Set by every constructor, either to a cached helper or to a new one; all instance methods
     * delegate to it.
     */
    public I18NHelper _helper = null;
    public final static String LANGUAGE = "language";
    public final static String MISSING_KEY_PREFIX = "MISSING I18N KEY=";
}
