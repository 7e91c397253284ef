package nlk.util;

import nlk.base.ObjectId;

/**
 * Travels with a request (transient "acl.xcp.helper") and tells how to handle an access denial:
 * whether to ask the user for an account and password, with which message and default account.
 */
public class ACLXcpHelper {

	/**
	 * Asks the user, showing userMessage.
	 */
	public ACLXcpHelper(String userMessage) {
		// With this constructor the user is always asked.
		_userMessage = userMessage;
		_promptUser = true;
	}

	/**
	 * With this constructor there is no message: getUserMessage returns null.
	 */
	public ACLXcpHelper(boolean promptUser) {
		_promptUser = promptUser;
	}

	public boolean isPromptUser() {
		return _promptUser;
	}

	/**
	 * The message that tells the user what the account is needed for; null for none.
	 *
	 * @param requiredActionPermission the permission that was missing, e.g. "read"
	 */
	public String getUserMessage(ObjectId serverId, ObjectId folderId, String requiredActionPermission) {
		// The same message whatever the server, folder and permission.
		return _userMessage;
	}

	public String getDefaultAccount() {
		return _defaultAccount;
	}

	public void setDefaultAccount(String account) {
		_defaultAccount = account;
	}

	private String _userMessage;
	private boolean _promptUser;
	/**
	 * Null until setDefaultAccount is called.
	 */
	private String _defaultAccount;
}
