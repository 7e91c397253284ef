package nlk.indexer.search;

import java.awt.EventQueue;

import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.util.GeneralUtils;

/**
 * Gets the hits of one site (My Cmaps, a place or the Web) for a Search, a page of PAGE hits each
 * time it runs; Next (Search.restart) runs it again for the following page. It adds the site's
 * "no results" row when a page brings nothing.
 */
public abstract class GenericSearchWorker implements Runnable {

	/**
	 * These values index the states array in row(), so their order must match it.
	 */
	public static final int NOT_STARTED = 0, STARTED = 1, FINISHED = 2, STOPPED = 3;

	/** The hits a page holds. */
	public static final int PAGE = 25;

	protected GenericSearchWorker(Search search, String siteName, String query, String noResultsKey) {
		_search = search;
		_siteName = siteName;
		_query = query;
		_noResultsKey = noResultsKey;
	}

	/**
	 * @return NOT_STARTED or STARTED while it is active, else FINISHED or STOPPED
	 */
	public int getStatus() {
		return _status;
	}

	/**
	 * Asks it to show its progress in the workers table.
	 */
	public void setUpdateNeeded(boolean b) {
		_updateNeeded = b;
		if (b)
			_search.workerChanged(this);
	}

	public String getSiteName() {
		return _siteName;
	}

	/**
	 * Whether the site's last page was full, so that Next may bring more.
	 */
	public boolean moreResultsToGet(String siteName) {
		return _more && _siteName.equals(siteName);
	}

	/**
	 * The rows in the hits that are no results (no results found, no connection).
	 */
	public static int getResultTotalCorrection() {
		return _correction;
	}

	public void run() {
		_status = STARTED;
		// The page counts start again each run; _found and _time keep adding up over the pages.
		_pageHits = 0;
		_messages = 0;
		long start = System.currentTimeMillis();
		try {
			fetch(_first, PAGE);
		} catch (Exception xcp) {
			GeneralUtils.log(_siteName + ": " + xcp, "GenericSearchWorker::run:");
		}
		// The no-results row is added only when the page brought neither hits nor message rows,
		// such as WebSearchWorker's connection-error row.
		if (_pageHits == 0 && _messages == 0)
			add(CMQuery.messageRow(_noResultsKey, null));
		// Only a full page (25 hits) may have more behind it; a stopped worker never offers Next.
		_more = !_stopped && _pageHits >= PAGE;
		_time += System.currentTimeMillis() - start;
		try {
			EventQueue.invokeAndWait(() -> {}); // the rows are in the table before it counts as done
		} catch (Exception xcp) {
		}
		// A stopped worker stays STOPPED.
		if (!_stopped)
			_status = FINISHED;
		_search.workerChanged(this);
	}

	/**
	 * Gets the hits first to first+max-1 and hands each to add.
	 */
	protected abstract void fetch(int first, int max) throws Exception;

	/**
	 * Shows the result, unless the worker was stopped.
	 */
	protected void add(SearchResult sr) {
		if (_stopped)
			return;
		// Rows whose rid is "0" count as messages, not hits, and are kept out of the hit count.
		if (sr instanceof ResourceSearchResult && "0".equals(((ResourceSearchResult) sr).getRid())) {
			_messages++;
			// _correction is static, shared by every worker; Search resets it for each search and
			// page.
			_correction++;
		} else {
			_pageHits++;
			_found++;
		}
		_search.addHit(sr);
	}

	/**
	 * Makes it get the next page when it runs again.
	 */
	void next() {
		// The second page asks for first 25, max 25; the third for first 50.
		_first += PAGE;
		_more = false;
		_status = NOT_STARTED;
	}

	void stop() {
		_stopped = true;
		// A worker that already finished keeps showing done.
		if (_status != FINISHED)
			_status = STOPPED;
	}

	static void resetCorrection() {
		_correction = 0;
	}

	/** For the workers table: status, hits found, seconds. */
	Object[] row() {
		String[] states = { "waiting", "searching", "done", "stopped" };
		// _status indexes states: 0 waiting, 1 searching, 2 done, 3 stopped.
		return new Object[] { _siteName, states[_status], _found, _time / 1000.0 };
	}

	protected final Search _search;
	protected final String _siteName;
	protected final String _query;
	protected volatile boolean _stopped;
	protected boolean _updateNeeded;

	private final String _noResultsKey;
	private volatile int _status = NOT_STARTED;
	private volatile boolean _more;
	private int _first;
	private int _pageHits;
	private int _messages;
	private int _found;
	private long _time;
	private static volatile int _correction;
}
