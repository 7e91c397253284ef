/*
 * Holds one module's strings by key plus a current language name. The table is not split by
 * language, so adding a key again replaces its string, and getString returns null for unknown
 * keys.
 */
package core.base;

import java.util.Hashtable;

public class LanguageInfo
{
	public LanguageInfo(Module module)
	{
		_module = module;
	}

	protected Module getModule()
	{
		return(_module);
	}

	protected void addStringForKey(String key, String str)
	{
		_stringsTable.put(key, str);
	}

	public void setLanguage(String language)
	{
		_currentLanguage = language;
	}

	protected String getLanguage()
	{
		return(_currentLanguage);
	}

	protected String getString(String key)
	{
		return((String)_stringsTable.get(key));
	}

	private Hashtable _stringsTable = new Hashtable(5);
	private Module _module = null;
	private String _currentLanguage = null;
}
