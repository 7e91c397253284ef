package nlk.cmap;

/**
 * The map editing preferences.
 */
public class CMapEditPreferencesPanel {

	/**
	 * Whether connection ends stay at the connection point positions the user put them at (true),
	 * or are placed automatically (false); reversing a connection keeps each position with its node
	 * only when this is true.
	 */
	public static boolean _bAllowExplicitConnectionEndPointPlacement = false;
}
