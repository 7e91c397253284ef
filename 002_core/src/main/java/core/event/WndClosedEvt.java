/*
 * Field-free WndEvt subclass; the window argument is kept by the superclass.
 */
package core.event;

import core.base.CoreWnd;

public class WndClosedEvt extends WndEvt {
        
    public WndClosedEvt() {}
    
    public WndClosedEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
