package nlk.event.autosave;

import core.event.ModuleEvt;

/**
 * Asks for the modified maps that have been saved before to be saved now.
 */
public class AutoSaveNowEvt extends ModuleEvt {
	/**
	 * Carries no fields; the event type alone is the request.
	 */
	public AutoSaveNowEvt() {}
}
