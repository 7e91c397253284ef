/*
 * Pairs a server id with a SearchFilter, the caller's credentials and a progress reporter. The
 * constructor assigns each argument unchanged, so the filter object is shared with the caller
 * rather than copied.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.acl.directory.SearchFilter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for the directory users of a server that match a filter.
 */
public class GetPrincipalsEvt extends ModuleEvt {
	public ObjectId _serverId;
	public SearchFilter _searchFilter;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetPrincipalsEvt() {}

	public GetPrincipalsEvt(Module owner, ObjectId serverId, SearchFilter searchFilter,
			String account, String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_searchFilter = searchFilter;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
