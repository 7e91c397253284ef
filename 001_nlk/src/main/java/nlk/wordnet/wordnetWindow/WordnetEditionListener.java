package nlk.wordnet.wordnetWindow;

/**
 * What the dictionary window asks of the maps: the active map as context, edits of the looked-up
 * label, and news of the WordNet server.
 */
public interface WordnetEditionListener
{
	/**
	 * Told when the WordNet server can be reached again, with a description of the connection.
	 */
	public void announceConnectionRestored(String description);

	/**
	 * @param wasVisible whether the window was showing when the connection was lost
	 */
	public void announceConnectionLost(String description, boolean wasVisible);

	/**
	 * @return the active map encoded as XML, or null when no map is active
	 */
	public String getEncodedActiveCMap();

	/**
	 * Replaces the word in the label of the looked-up entity.
	 */
	public void replaceString(String replaceStr, String withStr);

	/**
	 * Adds the text as a new concept of the active map and selects it.
	 */
	public void addStringAsNewConcept(String str);
}
