package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.findTool.FindToolMod;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;

/**
 * Opens the resource of a hit as the search window does: a folder in a folder browser, anything
 * else in its window, where the find tool then selects the nodes that hold the words.
 */
public class ShowResult {

	public ShowResult(Core core, Module module) {
		_core = core;
		_module = module;
	}

	/**
	 * Opens the hit on a thread of its own; hits that are not stored resources are ignored.
	 */
	public void openResult(SearchResult sr, String words) {
		if (!(sr instanceof ResourceSearchResult))
			return;
		// Opening waits for the window's reply, so it runs off the caller's thread; as a daemon it
		// does not keep the JVM running.
		Thread t = new Thread(() -> open((ResourceSearchResult) sr, words), "ShowResult");
		t.setDaemon(true);
		t.start();
	}

	private void open(ResourceSearchResult rsr, String words) {
		try {
			ObjectId sid = new ObjectId(rsr.getSid()), pid = new ObjectId(rsr.getPid()), rid = new ObjectId(rsr.getRid());
			ResourceReader rr = FolderFetcher.getResourceReader(sid, pid, rid, null, null, _core, _module);
			// No reader for these ids: there is nothing to open.
			if (rr == null)
				return;
			// Folders open in a folder browser, and the words are not looked for in them.
			if ("x-nlk-project".equals(rr.getResourceInfo().getResourceMIMETypeRef().getMajorType())) {
				_core.postModuleEvt(new NewFolderBrowserWndEvt(_module, sid, pid, rid));
				return;
			}
			ShowResourceInWnd_ResReaderEvt show = new ShowResourceInWnd_ResReaderEvt(_module);
			show.resReader = rr;
			show.viewHints = "FolderBrowser";
			EventSynchronizer es = new EventSynchronizer(_core, _module);
			es.addEventToPost(show);
			es.addExpectedReplyEvent(new ResourceWndShownEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0, 17);
			ResourceWndShownEvt shown = (ResourceWndShownEvt) es.getReplyEvent();
			// The words are looked for only in map windows, and only when they are not blank.
			if (shown.resWnd instanceof CMapComponentWndInterface && words != null && words.trim().length() > 0)
				FindToolMod.getFindToolMod().findAll(
						((CMapComponentWndInterface) shown.resWnd).getCMapComponentInFocus(), words);
		} catch (Exception xcp) {
			// Every failure is only logged, since the caller returned as soon as the thread
			// started.
			GeneralUtils.log("cannot open " + rsr.getName() + ": " + xcp, "ShowResult::open:");
		}
	}

	private final Core _core;
	private final Module _module;
}
