package nlk.indexer.search;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;
import nlk.util.ServerList;

/**
 * One search of the spec's sites: a worker for My Cmaps, one for each place that is up, and one
 * for the Web, each on a thread of its own. The hits are kept in arrival order (getHits) and,
 * best first, in a table model (getHitsTableModel).
 */
public class Search {

	public Search(SearchSpec ss) {
		if (ss.searchLocal)
			_workers.add(new LocalSearchWorker(this, ss.localQuery));
		if (ss.searchServer)
			for (Object o : ServerList.getServerList().getPlacesList())
				_workers.add(new PlaceSearchWorker(this, (ServerInfo) o, ss.serverQuery));
		if (ss.searchWeb)
			_workers.add(new WebSearchWorker(this, ss.webQuery));
		// The message rows are counted again from 0 for this search, since the count is shared by
		// all workers.
		GenericSearchWorker.resetCorrection();
	}

	/**
	 * Runs the workers that are waiting, and starts the clock.
	 */
	public synchronized void start() {
		// The clock restarts on every start, so after Next the elapsed time counts from Next.
		_startTime = System.currentTimeMillis();
		_endTime = 0;
		for (GenericSearchWorker w : _workers)
			if (w.getStatus() == GenericSearchWorker.NOT_STARTED) {
				Thread t = new Thread(w, "SearchWorker-" + w.getSiteName());
				t.setDaemon(true);
				t.start();
			}
		// null stands for no worker in particular; the call sets the end time if all ended and
		// refreshes the workers table.
		workerChanged(null);
	}

	public void stop() {
		for (GenericSearchWorker w : _workers)
			w.stop();
		workerChanged(null);
	}

	/**
	 * Makes the workers whose site may have more hits wait to get their next page (see start).
	 */
	public void restart() {
		// Passing the worker's own site name reduces the test to whether its last page was full.
		for (GenericSearchWorker w : _workers)
			if (w.moreResultsToGet(w.getSiteName()))
				w.next();
	}

	/**
	 * Empties the hits, for the next page.
	 */
	public void showNextStatus() {
		_hits.clear();
		GenericSearchWorker.resetCorrection();
		// The list is emptied now, the model on the event thread after any rows addHit already
		// queued.
		EventQueue.invokeLater(_hitsModel::clear);
	}

	public boolean isFinished() {
		for (GenericSearchWorker w : _workers)
			if (w.getStatus() < GenericSearchWorker.FINISHED)
				return false;
		return true;
	}

	/**
	 * The hits in the order they came.
	 */
	public List getHits() {
		return _hits;
	}

	public TableModel getHitsTableModel() {
		return _hitsModel;
	}

	/**
	 * Each worker's site, status, hits and seconds.
	 */
	public TableModel getWorkersTableModel() {
		return _workersModel;
	}

	public List getWorkers() {
		return _workers;
	}

	/**
	 * The ms since start, until the last worker ended.
	 */
	public long getElapsedTime() {
		return ((_endTime > 0) ? _endTime : System.currentTimeMillis()) - _startTime;
	}

	void addHit(SearchResult sr) {
		_hits.add(sr);
		// Workers call this from their own threads: the list is synchronized and the model is only
		// changed on the event thread.
		EventQueue.invokeLater(() -> _hitsModel.add(sr));
	}

	synchronized void workerChanged(GenericSearchWorker w) {
		// Set once, by the first call that sees every worker ended; start() clears it again.
		if (_endTime == 0 && isFinished())
			_endTime = System.currentTimeMillis();
		EventQueue.invokeLater(_workersModel::fireTableDataChanged);
	}

	private final List<GenericSearchWorker> _workers = new ArrayList<>();
	private final List _hits = Collections.synchronizedList(new ArrayList());
	private final ResultTableModel _hitsModel = new ResultTableModel(null);
	private final AbstractTableModel _workersModel = new AbstractTableModel() {

		public int getRowCount() {
			return _workers.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			// row() builds a new array for every cell asked for.
			return _workers.get(row).row()[column];
		}
	};
	private long _startTime;
	private volatile long _endTime;

	private static final String[] COLUMNS = { "Site", "Status", "Hits", "Seconds" };
}
