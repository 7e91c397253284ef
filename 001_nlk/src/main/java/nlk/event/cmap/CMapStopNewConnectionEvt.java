package nlk.event.cmap;

/**
 * Answers a CMapStartNewConnectionEvt when the new connection has been finished or dropped.
 */
public class CMapStopNewConnectionEvt extends CMapEvt {
	/**
	 * Carries no entity, unlike CMapStartNewConnectionEvt, which extends CMapEntityEvt.
	 */
	public CMapStopNewConnectionEvt() {}
}
