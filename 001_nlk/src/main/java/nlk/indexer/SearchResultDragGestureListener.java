/*
 * Starts a copy drag, as plain text in a StringSelection, of the name of the hit in the
 * ResultTable row under the drag origin.
 */
package nlk.indexer;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

/**
 * Drags the name of the result under the mouse as text.
 */
public class SearchResultDragGestureListener implements DragGestureListener {

	public SearchResultDragGestureListener(ResultTable table) {
		_table = table;
	}

	public void dragGestureRecognized(DragGestureEvent dge) {
		int row = _table.rowAtPoint(dge.getDragOrigin());
		// rowAtPoint gives -1 off the rows, and only a ResultTableModel has getResult, so either
		// case ends the gesture without a drag.
		if (!(_table.getModel() instanceof ResultTableModel) || row < 0)
			return;
		SearchResult sr = ((ResultTableModel) _table.getModel()).getResult(row);
		if (sr != null && sr.getName() != null)
			dge.startDrag(DragSource.DefaultCopyDrop, new StringSelection(sr.getName()));
	}

	private final ResultTable _table;
}
