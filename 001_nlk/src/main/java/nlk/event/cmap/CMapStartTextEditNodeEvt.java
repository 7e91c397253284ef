package nlk.event.cmap;

/**
 * Raised when text editing of the node _ge starts.
 */
public class CMapStartTextEditNodeEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; the node is the inherited _ge.
	 */
	public CMapStartTextEditNodeEvt() {}
}
