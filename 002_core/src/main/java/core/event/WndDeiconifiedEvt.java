/*
 * WndEvt subclass adding no state; the window goes to the superclass.
 */
package core.event;

import core.base.CoreWnd;

public class WndDeiconifiedEvt extends WndEvt { 
	
	public WndDeiconifiedEvt() {}
	
	public WndDeiconifiedEvt(CoreWnd coreWnd) {
		super(coreWnd); 
	}
}
