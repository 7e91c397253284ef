package nlk.event.cmap;

import core.base.Module;

/**
 * Base for the events raised after the selection of a map component has changed.
 */
public class CMapEntitySelectionEvt extends CMapEntityEvt {
	/**
	 * Adds no fields; subclasses name the kind of selection change by their type.
	 */
	public CMapEntitySelectionEvt() {}

	public CMapEntitySelectionEvt(Module owner) {
		super(owner);
	}
}
