/*
 * WndEvt subclass with no fields; its constructor forwards the window upward.
 */
package core.event;

import core.base.CoreWnd;

public class WndHiddenEvt extends WndEvt {
        
	public WndHiddenEvt() {}
	
	public WndHiddenEvt(CoreWnd coreWnd) {
		super(coreWnd);
	}
}
