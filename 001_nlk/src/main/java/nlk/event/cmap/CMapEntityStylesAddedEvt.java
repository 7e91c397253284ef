package nlk.event.cmap;

import nlk.base.StyleSheet;

/**
 * Raised after the styles _styles have been added to an entity.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityModifiedEvt {
	/**
	 * Starts null; the poster sets it to the styles that were added.
	 */
	public StyleSheet _styles;

	public CMapEntityStylesAddedEvt() {}
}
