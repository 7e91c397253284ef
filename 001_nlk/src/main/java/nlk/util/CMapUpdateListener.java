package nlk.util;

import java.util.Hashtable;

/**
 * Told when the selection of a map component changes.
 */
public interface CMapUpdateListener {

	/**
	 * @param htChanged selection name to Vector of the GraphicalEntitys whose selection changed
	 */
	void selectionChanged(CMapComponent cmc, Hashtable htChanged);
}
