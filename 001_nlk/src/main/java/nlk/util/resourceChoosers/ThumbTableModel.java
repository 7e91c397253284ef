package nlk.util.resourceChoosers;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nlk.base.ObjectId;

/**
 * The entries of a thumbnail view, laid out row by row in as many columns as the view has room
 * for. An entry is found by the id of its resource or, for a place or home folder, its server.
 */
public class ThumbTableModel extends AbstractTableModel {

	public Vector getViewEntries() {
		return _entries;
	}

	/**
	 * Shows new entries; loading entries that are no longer shown stop their threads.
	 */
	public void setViewEntries(Vector entries) {
		// Compared before _entries is replaced; a loading entry kept in the new list keeps its
		// thread.
		for (int i = 0; i < _entries.size(); i++) {
			Object e = _entries.elementAt(i);
			if (e instanceof LoadingEntry && !entries.contains(e))
				((LoadingEntry) e).stopLoadingLabelThread();
		}
		_entries = new Vector(entries);
		fireTableDataChanged();
	}

	public void setColumnCount(int columns) {
		// At least one column, so the row and cell arithmetic never divides by zero.
		columns = Math.max(1, columns);
		if (columns != _columns) {
			_columns = columns;
			fireTableStructureChanged();
		}
	}

	public int getColumnCount() {
		return _columns;
	}

	public int getRowCount() {
		// Rounds up: 7 entries in 3 columns make 3 rows, the last holding one entry.
		return (_entries.size() + _columns - 1) / _columns;
	}

	public Object getValueAt(int row, int column) {
		int i = row * _columns + column;
		// Cells past the last entry in the final row are empty.
		return i < _entries.size() ? _entries.elementAt(i) : null;
	}

	public Class getColumnClass(int column) {
		return ViewEntry.class;
	}

	public ViewEntry getViewEntry(ObjectId key) {
		if (key == null)
			return null;
		for (int i = 0; i < _entries.size(); i++) {
			ViewEntry e = (ViewEntry) _entries.elementAt(i);
			if (key.equals(e.getKey()))
				return e;
		}
		return null;
	}

	public void viewEntryChanged(ObjectId key) {
		ViewEntry e = getViewEntry(key);
		if (e != null)
			fireTableCellUpdated(getRowForEntry(e), getColumnForEntry(e));
	}

	public int getRowForEntry(ViewEntry entry) {
		int i = _entries.indexOf(entry);
		// Index 7 in 3 columns is row 2, column 1; -1 for an entry not shown.
		return i < 0 ? -1 : i / _columns;
	}

	public int getColumnForEntry(ViewEntry entry) {
		int i = _entries.indexOf(entry);
		return i < 0 ? -1 : i % _columns;
	}

	private Vector _entries = new Vector();
	private int _columns = 1;
}
