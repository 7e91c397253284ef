package nlk.event.cmap;

/**
 * Base for the events raised after the direction of a connection has changed.
 */
public class CMapConnectionDirectionModifiedEvt extends CMapEntityModifiedEvt {
	/**
	 * Adds no fields; subclasses name the kind of direction change.
	 */
	public CMapConnectionDirectionModifiedEvt() {}
}
