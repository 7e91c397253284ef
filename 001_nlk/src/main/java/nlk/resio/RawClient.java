package nlk.resio;

import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;

/**
 * Reads from a store directly, without the resource manager's events: the local store, or a known
 * place through RequestHandler.
 */
public class RawClient {

	/**
	 * @throws ResioXcp 25 for a server that is not known or cannot be reached
	 */
	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account,
			String password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp {
		PrivServer store = PrivServer.getPrivServer();
		// Only the local store is read directly, without the account and password; any other
		// server is asked through RequestHandler.
		if (!store.getServerId().equals(serverId))
			return (ResourceInfo) RequestHandler.send(serverId, account, password, "getResourceInfo", resourceId);
		return store.getResourceInfo(resourceId);
	}
}
