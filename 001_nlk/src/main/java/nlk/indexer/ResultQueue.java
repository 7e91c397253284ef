package nlk.indexer;

import java.util.Vector;

/**
 * Results kept in the order they arrive.
 */
public class ResultQueue extends Vector implements ResultListener {

	public synchronized void addResult(ResourceSearchResult rsr) {
		add(rsr);
	}

	/**
	 * Both adds lock the queue, so a batch lands together among concurrent adds.
	 */
	public synchronized void addResult(Vector results) {
		addAll(results);
	}
}
