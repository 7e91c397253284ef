package nlk.event.cmap;

/**
 * Raised when entities of a map are copied to the clipboard.
 */
public class CMapCopyEntityEvt extends CMapEntityEvt {
	/**
	 * Only a no-argument constructor; no owner is passed here.
	 */
	public CMapCopyEntityEvt() {}
}
