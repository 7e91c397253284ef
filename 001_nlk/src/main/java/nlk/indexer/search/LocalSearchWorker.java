/*
 * Runs one page of the query on the local index and turns each XML hit into a result through
 * XMLResult.toResult before handing it to add.
 */
package nlk.indexer.search;

import nlk.indexer.CMIndex;
import nlk.indexer.XMLResult;

/**
 * Searches My Cmaps (CMIndex).
 */
class LocalSearchWorker extends GenericSearchWorker {

	LocalSearchWorker(Search search, String query) {
		super(search, "My Cmaps", query, "noLocalResults");
	}

	protected void fetch(int first, int max) throws Exception {
		for (Object xml : CMIndex.getLocalIndex().search(_query, first, max))
			add(XMLResult.toResult((String) xml));
	}
}
