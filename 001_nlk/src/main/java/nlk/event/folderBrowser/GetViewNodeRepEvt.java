/*
 * Reply record holding the view node the folder browser looked up; the two-argument constructor
 * sets it along with the owner.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.folderBrowser.ViewNode;

/**
 * Answers a GetViewNodeEvt with the _viewNode found.
 */
public class GetViewNodeRepEvt extends ModuleEvt {
	public ViewNode _viewNode;

	public GetViewNodeRepEvt() {}

	public GetViewNodeRepEvt(Module owner, ViewNode viewNode) {
		super(owner);
		_viewNode = viewNode;
	}
}
