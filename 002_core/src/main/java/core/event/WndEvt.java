/*
 * Base window event carrying one public CoreWnd; the no-argument constructor leaves it null.
 */
package core.event;

import core.base.CoreWnd;

public class WndEvt extends CoreEvt {
	public CoreWnd _coreWnd;
	
	public WndEvt() {}
	
	public WndEvt(CoreWnd coreWnd) {
        _coreWnd = coreWnd;
	}
}
