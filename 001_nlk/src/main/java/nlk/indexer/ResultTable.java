package nlk.indexer;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of a search's hits, without a header; a row is dragged as its result's name.
 */
public class ResultTable extends JTable {

	public ResultTable() {
		// A model without I18N and no header: each row is one text cell.
		super(new ResultTableModel(null));
		setTableHeader(null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void setUpDrag(SearchResultDragGestureListener listener) {
		// Rows are dragged as copies only.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, listener);
	}

	/**
	 * Shows no rows, until a search's model is set.
	 */
	public void clear() {
		// Sets a fresh empty model instead of clearing the old one, so any model a search still
		// fills keeps its rows.
		setModel(new ResultTableModel(null));
	}
}
