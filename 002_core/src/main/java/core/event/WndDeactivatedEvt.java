/*
 * Field-free WndEvt subclass whose constructor passes its window to super.
 */
package core.event;

import core.base.CoreWnd;

public class WndDeactivatedEvt extends WndEvt {
        
	public WndDeactivatedEvt() {}
	
	public WndDeactivatedEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
