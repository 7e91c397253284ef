package us.quadenia.wordnet.client;

/**
 * Is told when the WordNet server goes online or offline.
 */
public interface WNCommListener {

	/**
	 * Called when the server becomes reachable; the counterpart of the offline call.
	 */
	void announceWnServerOnline(String description);

	void announceWnServerOffline(String description);
}
