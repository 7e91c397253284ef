package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResioXcp;

/**
 * Gives the search parts outside the search window (side panels, templates) the strings of the
 * search window and readers of the resources their hits name.
 */
public class IndexerMod implements Module {

	public IndexerMod() {
		// getIndexerMod returns the instance made last, and null before one is made.
		_this = this;
	}

	public static IndexerMod getIndexerMod() {
		return _this;
	}

	public void initialize(Core core) throws Exception {
		_core = core;
		// Static and set here, so PropSidePanel can only be built after this module is
		// initialised.
		_i18n = new I18N("nlk.indexer.encodings.SearchMod");
	}

	public String getName() { return "IndexerMod"; }
	public String getVersion() { return "1.0"; }
	public String getDescription() { return "Reads the resources that search hits name"; }
	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addEvtHandlers() throws Exception {}
	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}
	public String getAuthorAddress() { return "author@mail.example"; }

	/**
	 * Asks the resource manager for a reader of the resource, on any server.
	 *
	 * @return the reader, or null if no answer came
	 * @throws ResioXcp if the resource cannot be read
	 */
	public ResourceReader getResourceReader(ObjectId sid, ObjectId pid, ObjectId rid, String user, String pwd)
			throws ResioXcp {
		GetResourceReaderRepEvt rep;
		try {
			EventSynchronizer es = new EventSynchronizer(_core, this);
			es.addEventToPost(new GetResourceReaderEvt(this, sid, pid, rid, user, pwd, null));
			es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0, 17);
			rep = (GetResourceReaderRepEvt) es.getReplyEvent();
		} catch (InvalidParameterXcp | NoReplyEvtXcp xcp) {
			// Only a bad parameter or a missing reply gives null; an error that the reply carries
			// is thrown below.
			return null;
		}
		// The reply's exception wins over any reader it also holds.
		if (rep._exception != null)
			throw rep._exception;
		return rep._resourceReader;
	}

	public static IndexerMod _this;
	public static I18N _i18n;
	private Core _core;
}
