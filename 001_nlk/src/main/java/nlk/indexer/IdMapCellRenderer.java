package nlk.indexer;

/**
 * The user object of a node of an IdMap: a heading, a search result, or a row number of the
 * results table; it shows as its text.
 */
public class IdMapCellRenderer {

	public IdMapCellRenderer(Object value) {
		_value = value;
	}

	/**
	 * The search result of the node, or null for a heading or row number.
	 */
	public SearchResult getSearchResult() {
		// A heading and a row number both give null.
		return (_value instanceof SearchResult) ? (SearchResult) _value : null;
	}

	public String toString() {
		// A value that is not a SearchResult shows as String.valueOf, so a null value shows as
		// "null".
		return (_value instanceof SearchResult) ? ((SearchResult) _value).getName() : String.valueOf(_value);
	}

	private Object _value;
}
