package nlk.event.cmapSidePanel;

import core.event.ModuleEvt;

/**
 * Base for the events about the side panel of a map window.
 */
public class CMapSidePanelEvt extends ModuleEvt {
	/**
	 * Extends ModuleEvt directly, not CMapEvt, so it has no _cmapComp.
	 */
	public CMapSidePanelEvt() {}
}
