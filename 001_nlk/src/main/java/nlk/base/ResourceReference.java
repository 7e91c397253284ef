package nlk.base;

import java.io.Serializable;

/**
 * Where a stored resource is: its server, its folder (project) and its own id.
 */
public class ResourceReference implements Serializable {

	public ResourceReference(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getProjectId() {
		return _projectId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	/**
	 * The reference as one string, "server/folder/resource".
	 */
	public String getAbsoluteURL() {
		// Each ObjectId prints its raw id, so ids S, P and R give "S/P/R". A null id prints as
		// "null".
		return _serverId + "/" + _projectId + "/" + _resourceId;
	}

	private ObjectId _serverId;
	private ObjectId _projectId;
	private ObjectId _resourceId;

	private static final long serialVersionUID = -6051906012470733129L;
}
