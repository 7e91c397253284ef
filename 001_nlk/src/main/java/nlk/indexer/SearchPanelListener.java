package nlk.indexer;

/**
 * Told by a SearchPanelGUI when its Show/Hide or Close is clicked.
 */
public interface SearchPanelListener {

	/**
	 * @param show true to show the restrictions, false to hide them
	 */
	void showClicked(boolean show);

	/**
	 * Called when the panel's Close is clicked.
	 */
	void closeClicked();
}
