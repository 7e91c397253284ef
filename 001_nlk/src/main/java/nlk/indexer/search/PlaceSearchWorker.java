/*
 * Searches one place by its server id. fetch hands this to a RemoteQueryThread as its
 * ResultListener, and each hit that arrives through either addResult goes to add.
 */
package nlk.indexer.search;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMQuery;
import nlk.indexer.RemoteQueryThread;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultListener;

/**
 * Searches a place through its index service (RemoteQueryThread).
 */
class PlaceSearchWorker extends GenericSearchWorker implements ResultListener {

	PlaceSearchWorker(Search search, ServerInfo si, String query) {
		super(search, si.getServerName(), query, "noPlacesResults");
		_serverId = new ObjectId(si.getServerId());
	}

	protected void fetch(int first, int max) {
		// run, not start, keeps the query on the worker's own thread. fetch therefore returns only
		// after run does, so the hits are counted before GenericSearchWorker.run checks them.
		new RemoteQueryThread(_query, _serverId, CMQuery.SERVICE, this, first, max).run();
	}

	public void addResult(ResourceSearchResult rsr) {
		add(rsr);
	}

	public void addResult(Vector results) {
		for (Object o : results)
			add((ResourceSearchResult) o);
	}

	private final ObjectId _serverId;
}
