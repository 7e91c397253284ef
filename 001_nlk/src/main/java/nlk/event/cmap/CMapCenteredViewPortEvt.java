package nlk.event.cmap;

/**
 * Answers a CMapCenterViewPortEvt once the view has been centered.
 */
public class CMapCenteredViewPortEvt extends CMapEvt {
	/**
	 * Adds no fields; it only signals that the centering is done.
	 */
	public CMapCenteredViewPortEvt() {}
}
