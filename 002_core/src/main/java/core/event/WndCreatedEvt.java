/*
 * Window event with no own fields; the window is stored by WndEvt.
 */
package core.event;

import core.base.CoreWnd;

public class WndCreatedEvt extends WndEvt {
        
	public WndCreatedEvt() {}
	
    public WndCreatedEvt(CoreWnd coreWnd) {
    	super(coreWnd);
    }
}
