/*
 * WndEvt subclass adding nothing; the constructor passes its window to super.
 */
package core.event;

import core.base.CoreWnd;

public class WndOpenedEvt extends WndEvt {
	
	public WndOpenedEvt() {}
	
	public WndOpenedEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
