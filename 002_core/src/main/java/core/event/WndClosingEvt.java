/*
 * WndEvt subclass adding nothing; the constructor only forwards the window upward.
 */
package core.event;

import core.base.CoreWnd;

public class WndClosingEvt extends WndEvt {
	
	public WndClosingEvt() {}
	
	public WndClosingEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
