package nlk.event.cmap;

/**
 * Asks for every entity of the map to be selected.
 */
public class CMapSelectAllEntitiesEvt extends CMapEvt {
	/**
	 * Carries no data; only a no-argument constructor exists.
	 */
	public CMapSelectAllEntitiesEvt() {}
}
