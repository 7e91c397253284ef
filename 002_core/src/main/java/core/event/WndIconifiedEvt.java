/*
 * Field-free WndEvt subclass; the window argument is stored by the superclass.
 */
package core.event;

import core.base.CoreWnd;

public class WndIconifiedEvt extends WndEvt {
    
	public WndIconifiedEvt() {}
	
	public WndIconifiedEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
