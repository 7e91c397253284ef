package nlk.indexer;

import java.util.Vector;

/**
 * Takes the results of a query as they arrive.
 */
public interface ResultListener {

	/**
	 * Adds one result; the Vector form adds many at once.
	 */
	void addResult(ResourceSearchResult rsr);

	/**
	 * @param results ResourceSearchResults
	 */
	void addResult(Vector results);
}
