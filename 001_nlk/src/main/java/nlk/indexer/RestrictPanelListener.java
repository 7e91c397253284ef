package nlk.indexer;

/**
 * Told by a RestrictPanel when where or what to search changes.
 */
public interface RestrictPanelListener {

	/**
	 * @param cmap search My Cmaps
	 * @param place search Places
	 * @param web search the Web
	 * @param folder restricted to the folder selected in Views
	 * @param types restricted by type or field
	 */
	void searchChanged(boolean cmap, boolean place, boolean web, boolean folder, boolean types);
}
