package nlk.folderBrowser;

import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * The resources opened most recently, newest first and each one once, kept to a maximum number
 * of entries. Listeners are told of every change and are not saved with the list.
 */
public class HistoryList extends Vector {

	/** Told whenever the list changes. */
	public interface ListDataListener {
		void listDataChanged();
	}

	/** Orders history entries; _ascend chooses the direction. */
	public abstract static class HistoryListComparator implements Comparator {
		public boolean _ascend = true;

		public int compare(Object o1, Object o2) {
			int c = compareEntries((HistoryEntry) o1, (HistoryEntry) o2);
			// Negating flips the order; the Collator and Date comparisons used here return small
			// values, so negation cannot overflow.
			return _ascend ? c : -c;
		}

		protected abstract int compareEntries(HistoryEntry e1, HistoryEntry e2);
	}

	public static class NameComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry e1, HistoryEntry e2) {
			return Collator.getInstance().compare(e1._resourceName, e2._resourceName);
		}
	}

	/** Newest first until the direction is toggled. */
	public static class DateComparator extends HistoryListComparator {
		public DateComparator() {
			// Starts descending so the newest entry comes first.
			_ascend = false;
		}

		protected int compareEntries(HistoryEntry e1, HistoryEntry e2) {
			// Access times must be non-null or compareTo throws NullPointerException.
			return e1._accessTime.compareTo(e2._accessTime);
		}
	}

	public static class LocationComparator extends HistoryListComparator {
		protected int compareEntries(HistoryEntry e1, HistoryEntry e2) {
			return Collator.getInstance().compare(e1.getPathString(), e2.getPathString());
		}
	}

	public HistoryList() {
		_maxEntries = DEFAULT_MAX_ENTRIES;
	}

	public int getMaxEntries() {
		return _maxEntries;
	}

	public synchronized void setMaxEntries(int maxEntries) {
		_maxEntries = maxEntries;
		// Shrinking cuts from the end, which drops the oldest entries; raising the maximum adds
		// nothing. A negative maximum makes setSize throw.
		setSize(Math.min(size(), maxEntries));
		fireListDataChanged();
	}

	/**
	 * Puts the entry first, dropping an older entry for the same resource and the oldest entries
	 * beyond the maximum.
	 */
	public synchronized void addEntry(HistoryEntry entry) {
		// Every entry with the same server and resource id is removed before the insert, so a
		// resource appears at most once and the new entry is never removed itself.
		Iterator it = iterator();
		while (it.hasNext()) {
			HistoryEntry e = (HistoryEntry) it.next();
			if (e._ref.getServerId().equals(entry._ref.getServerId())
					&& e._ref.getResourceId().equals(entry._ref.getResourceId()))
				it.remove();
		}
		insertElementAt(entry, 0);
		// With a maximum of 20 and 20 entries, the insert makes 21 and the last, oldest entry is
		// cut.
		setSize(Math.min(size(), _maxEntries));
		fireListDataChanged();
	}

	public synchronized void clear() {
		// Overridden so that clearing also notifies listeners.
		super.clear();
		fireListDataChanged();
	}

	public synchronized void addListDataListener(ListDataListener l) {
		if (_listeners == null)
			_listeners = new Vector();
		_listeners.addElement(l);
	}

	private void fireListDataChanged() {
		if (_listeners == null)
			return;
		// Listeners are copied first, so one that registers another during the call does not
		// disturb the loop; they run while the list's lock is held.
		Object[] ls = _listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((ListDataListener) ls[i]).listDataChanged();
	}

	public static final int DEFAULT_MAX_ENTRIES = 20;

	private int _maxEntries;
	/**
	 * Not serialized: after a list is read back this is null and nothing is notified until a
	 * listener is added again.
	 */
	private transient Vector _listeners;

	private static final long serialVersionUID = 1L;
}
