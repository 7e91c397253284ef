package nlk.event.cmap;

/**
 * Answers a CMapAddResourceLinkEvt; _xcp is set on failure.
 */
public class CMapResourceLinkAddedEvt extends CMapEntityAddedEvt {
	/**
	 * Adds no fields; listeners tell it apart from other additions by its type.
	 */
	public CMapResourceLinkAddedEvt() {}
}
