package core.event;

import core.base.BaseEvt;

/**
 * Top of the events that the Core itself raises: data structure, menu item, popup, window and
 * view events.
 */
public class CoreEvt extends BaseEvt {

	/**
	 * Carries no data; the subclasses add what the event concerns.
	 */
	public CoreEvt() {}
}
