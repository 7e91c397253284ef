package nlk.event.cmap;

import core.event.ModuleEvt;

/**
 * Decides whether an edit event may act on a map component in a restricted edit mode.
 */
public interface CMapEventAuthenticator {
	/**
	 * evt is any module event, not only a map event; false blocks it.
	 */
	boolean isEventAllowed(ModuleEvt evt);
}
