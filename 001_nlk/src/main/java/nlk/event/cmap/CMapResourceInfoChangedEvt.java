package nlk.event.cmap;

/**
 * Raised after the resource info of the map has changed.
 */
public class CMapResourceInfoChangedEvt extends CMapEntityEvt {
	/**
	 * Extends CMapEntityEvt, so it can also carry an entity in _ge.
	 */
	public CMapResourceInfoChangedEvt() {}
}
