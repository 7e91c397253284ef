package nlk.serverManager;

/**
 * Where a known server was learnt of: added by the user (or a list of places), or found.
 */
public class SourceInfo {

	public void setFoundViaUserAdded(boolean foundViaUserAdded) {
		_foundViaUserAdded = foundViaUserAdded;
	}

	/**
	 * False in a new SourceInfo; the ServerManager makes each entry with a new one.
	 */
	private boolean _foundViaUserAdded;
}
