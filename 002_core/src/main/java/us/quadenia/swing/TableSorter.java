package us.quadenia.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.BitSet;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model sorted by a column: a click on the header of a column
 * whose sorting is enabled sorts by it, a second click reverses the order. While unsorted, the
 * changes of the model are passed on as they come.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	public TableSorter(TableModel model) {
		_model = model;
		// Every change of the model reaches tableChanged, which re-sorts when sorted.
		_model.addTableModelListener(this);
	}

	public TableModel getTableModel() {
		return _model;
	}

	/**
	 * Sorts on clicks on the header.
	 */
	public void setTableHeader(JTableHeader header) {
		// Moves the click listener from the old header to the new one; null only detaches.
		if (_header != null)
			_header.removeMouseListener(_headerListener);
		_header = header;
		if (_header != null)
			_header.addMouseListener(_headerListener);
	}

	public void setSortingEnabled(int column, boolean enabled) {
		// Columns are model indices; all start disabled, so no click sorts until a column is
		// enabled.
		_sortable.set(column, enabled);
	}

	/**
	 * The row of the model shown in the row of this table.
	 */
	private int modelIndex(int viewRow) {
		// A null map means unsorted: view rows equal model rows.
		return (_viewToModel == null) ? viewRow : _viewToModel[viewRow];
	}

	/**
	 * Sorts the rows by the column _sortColumn of the model (-1: the model's order); empty cells
	 * go last either way.
	 */
	private void sort() {
		// A sort column removed by a structure change resets the table to unsorted.
		if (_sortColumn >= _model.getColumnCount())
			_sortColumn = -1;
		if (_sortColumn < 0) {
			_viewToModel = null;
			return;
		}
		Integer[] rows = new Integer[_model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		// Sorts row indices, not values, so the model keeps its order; the object sort is stable,
		// so equal cells keep model order.
		Arrays.sort(rows, (a, b) -> {
			Object x = _model.getValueAt(a, _sortColumn), y = _model.getValueAt(b, _sortColumn);
			if (x == null || y == null)
				return (x == null ? 1 : 0) - (y == null ? 1 : 0);
			return _ascending ? compare(x, y) : compare(y, x);
		});
		_viewToModel = new int[rows.length];
		for (int i = 0; i < rows.length; i++)
			_viewToModel[i] = rows[i];
	}

	/**
	 * Values of one Comparable class compare as such, others by their text.
	 */
	@SuppressWarnings("unchecked")
	private static int compare(Object a, Object b) {
		// Mixed classes compare by text: Integer 10 against Long 9 compares "10" with "9", so 10
		// comes first.
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	public void tableChanged(TableModelEvent e) {
		// Unsorted, view rows equal model rows, so the event passes on unchanged.
		if (_sortColumn < 0) {
			fireTableChanged(e);
			return;
		}
		sort();
		// Sorted, the event's row numbers no longer match, so listeners get a whole-table change;
		// a header change rebuilds the columns.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	public int getRowCount() {
		return _model.getRowCount();
	}

	public int getColumnCount() {
		return _model.getColumnCount();
	}

	public String getColumnName(int column) {
		return _model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return _model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return _model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return _model.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		_model.setValueAt(value, modelIndex(row), column);
	}

	private final MouseAdapter _headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewColumn = _header.columnAtPoint(e.getPoint());
			if (viewColumn < 0)
				return;
			// The header reports view columns, which may be moved; sorting uses the model column.
			int column = _header.getColumnModel().getColumn(viewColumn).getModelIndex();
			if (!_sortable.get(column))
				return;
			// A new column starts ascending; a click on the current one flips the order.
			_ascending = column != _sortColumn || !_ascending;
			_sortColumn = column;
			sort();
			fireTableDataChanged();
		}
	};

	private final TableModel _model;
	private final BitSet _sortable = new BitSet();
	private JTableHeader _header;
	private int _sortColumn = -1;
	private boolean _ascending = true;
	private int[] _viewToModel;
}
