/*
 * Holds search results as rows sorted by descending score, inserting each new one in place and
 * telling the table. Each row's text is built from its result: the name, the trimmed description,
 * and for resources or web pages a line with the place or address and the score.
 */
package nlk.indexer;

import core.util.I18N;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a search's hits, best score first: one column of text (name, description, place
 * and score) shown by CellAreaRenderer. Change it on the event thread.
 */
public class ResultTableModel extends AbstractTableModel {

	public ResultTableModel(I18N i18n) {
		_i18n = i18n;
	}

	public SearchResult getResult(int row) {
		return (row < 0 || row >= _rows.size()) ? null : (SearchResult) _rows.elementAt(row);
	}

	/**
	 * Adds the result after those with a higher or equal score.
	 */
	public void add(SearchResult sr) {
		float score = sr.getScore() == null ? 0f : sr.getScore();
		int i = 0;
		// Ties stay in arrival order: with scores 0.9, 0.5, 0.5, a new 0.5 passes all three and
		// goes last, while 0.7 stops at index 1; a null score counts as 0.
		while (i < _rows.size() && score <= score(i))
			i++;
		_rows.insertElementAt(sr, i);
		fireTableRowsInserted(i, i);
	}

	public void clear() {
		_rows.removeAllElements();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return _rows.size();
	}

	public int getColumnCount() {
		return 1;
	}

	public Class getColumnClass(int column) {
		return CellTextArea.class;
	}

	public Object getValueAt(int row, int column) {
		SearchResult sr = getResult(row);
		if (sr == null)
			return null;
		StringBuilder sb = new StringBuilder(String.valueOf(sr.getName()));
		if (sr.getDesc() != null && sr.getDesc().trim().length() > 0)
			sb.append('\n').append(sr.getDesc().trim());
		String where = null;
		// Message rows have the resource id "0", so they show only their title and text, without a
		// place or score line.
		if (sr instanceof ResourceSearchResult && !"0".equals(((ResourceSearchResult) sr).getRid())) {
			ResourceSearchResult rsr = (ResourceSearchResult) sr;
			String path = rsr.getIndexedData("folderPath");
			where = rsr.getServer() + (path == null ? "" : path);
		} else if (sr instanceof WebSearchResult)
			where = ((WebSearchResult) sr).getUrl();
		if (where != null)
			sb.append('\n').append(where).append("   ").append(String.format("%.2f", score(row)));
		return sb.toString();
	}

	private float score(int row) {
		Float f = ((SearchResult) _rows.elementAt(row)).getScore();
		return f == null ? 0f : f;
	}

	protected final I18N _i18n;
	private final Vector _rows = new Vector();
}
