package nlk.event.cmap;

/**
 * Raised when text editing of the node _ge ends.
 */
public class CMapStopTextEditNodeEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; the node is the inherited _ge.
	 */
	public CMapStopTextEditNodeEvt() {}
}
