package nlk.event.cmap;

/**
 * Asks for the entity _ge to be deselected.
 */
public class CMapDeselectEntityEvt extends CMapEntityEvt {
	/**
	 * Only a no-argument constructor exists, so the poster sets _ge and the other fields directly.
	 */
	public CMapDeselectEntityEvt() {}
}
