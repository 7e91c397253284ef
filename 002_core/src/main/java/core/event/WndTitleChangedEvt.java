/*
 * Window event also carrying the prior title, which stays null under the no-argument constructor.
 */
package core.event;

import core.base.CoreWnd;

public class WndTitleChangedEvt extends WndEvt {
	
	public WndTitleChangedEvt() {}

	public WndTitleChangedEvt(CoreWnd coreWnd, String oldTitle) {
		super(coreWnd);
		_oldTitle = oldTitle;
	}
    
    public String _oldTitle = null;
}
