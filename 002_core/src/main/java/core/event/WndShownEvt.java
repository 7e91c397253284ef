/*
 * Window event with no own state; WndEvt keeps the window reference.
 */
package core.event;

import core.base.CoreWnd;

public class WndShownEvt extends WndEvt {
	
	public WndShownEvt() {}
	
	public WndShownEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
