package nlk.event.folderBrowser;

import core.event.WndEvt;

/**
 * Raised after another view tab has been chosen in a folder browser window.
 */
public class ChangedTabbedViewPaneEvt extends WndEvt {
	/**
	 * Extends WndEvt, not ModuleEvt, and carries no data of its own.
	 */
	public ChangedTabbedViewPaneEvt() {}
}
