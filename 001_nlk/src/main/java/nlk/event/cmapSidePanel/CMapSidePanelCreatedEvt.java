package nlk.event.cmapSidePanel;

import nlk.cmap.CMapWnd;

/**
 * Raised after the side panel of the map window _ownerCMapWnd has been created.
 */
public class CMapSidePanelCreatedEvt extends CMapSidePanelEvt {
	public CMapWnd _ownerCMapWnd;

	public CMapSidePanelCreatedEvt() {}

	/**
	 * Returns the same object as the public field; null if it was never set.
	 */
	public CMapWnd getOwnerCMapWnd() {
		return _ownerCMapWnd;
	}
}
