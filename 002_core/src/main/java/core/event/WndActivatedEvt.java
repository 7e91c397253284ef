/*
 * WndEvt subclass with no fields; its constructor stores the window through super.
 */
package core.event;

import core.base.CoreWnd;

public class WndActivatedEvt extends WndEvt {
	
	public WndActivatedEvt() {}
	
	public WndActivatedEvt(CoreWnd coreWnd){
		super(coreWnd);
	}
}
