package nlk.event.cmap;

import core.base.Module;

/**
 * Asks for the edit mode of a map component to be set to _editMode.
 */
public class CMapSetMapEditModeEvt extends CMapEvt {
	/**
	 * Defaults to 0 when left unset; _evtAuthenticator may stay null.
	 */
	public int _editMode;
	public CMapEventAuthenticator _evtAuthenticator;

	public CMapSetMapEditModeEvt() {}

	public CMapSetMapEditModeEvt(Module owner) {
		super(owner);
	}
}
