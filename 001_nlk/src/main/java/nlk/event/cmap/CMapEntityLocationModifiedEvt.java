package nlk.event.cmap;

/**
 * Raised after an entity has been moved.
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityModifiedEvt {
	/**
	 * Adds no fields; listeners tell it apart from other modifications by its type alone.
	 */
	public CMapEntityLocationModifiedEvt() {}
}
