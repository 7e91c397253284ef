package nlk.util;

/**
 * A window that shows maps.
 */
public interface CMapComponentWndInterface {

	/**
	 * The map component the user works in, or null.
	 */
	CMapComponent getCMapComponentInFocus();
}
