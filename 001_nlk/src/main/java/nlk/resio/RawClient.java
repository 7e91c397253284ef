package nlk.resio;

import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;

/**
 * Reads from a store directly, without the resource manager's events. Only the local store is
 * reached.
 */
public class RawClient {

	/**
	 * @throws ResioXcp 25 for a server other than the local store
	 */
	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account,
			String password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp {
		PrivServer store = PrivServer.getPrivServer();
		if (!store.getServerId().equals(serverId))
			throw new ResioXcp(25, String.valueOf(serverId));
		return store.getResourceInfo(resourceId);
	}
}
