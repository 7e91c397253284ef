/*
 * Bundles a server id, the account and password to check, a progress reporter and three flags into
 * one request, each copied straight from the constructor's arguments. The flags are plain booleans
 * that stay false when the no-argument constructor is used.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager to authenticate a user on a server.
 */
public class AuthenticateUserEvt extends ModuleEvt {
	public ObjectId _serverId;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;
	/**
	 * The constructor takes the three flags by position in this order, so swapping two boolean
	 * arguments at a call site still compiles.
	 */
	public boolean _checkCachedAccounts;
	public boolean _checkOnlyMatchingAccounts;
	public boolean _includeAllAttributes;

	public AuthenticateUserEvt() {}

	public AuthenticateUserEvt(Module owner, ObjectId serverId, String account, String password,
			ProgressReporter progressReporter, boolean checkCachedAccounts,
			boolean checkOnlyMatchingAccounts, boolean includeAllAttributes) {
		super(owner);
		_serverId = serverId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
		_checkCachedAccounts = checkCachedAccounts;
		_checkOnlyMatchingAccounts = checkOnlyMatchingAccounts;
		_includeAllAttributes = includeAllAttributes;
	}
}
