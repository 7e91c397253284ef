package nlk.base;

import java.net.URL;

/**
 * A shortcut: a resource that stands for another one, either a stored resource (server, folder
 * and resource id) or an external file (a URL).
 */
public class AliasResource extends Resource {

	/**
	 * Names a stored resource by server, folder and resource id. The URL stays null.
	 */
	public AliasResource(ObjectId targetServerId, ObjectId targetProjectId, ObjectId targetResourceId) {
		_targetServerId = targetServerId;
		_targetProjectId = targetProjectId;
		_targetResourceId = targetResourceId;
	}

	public ObjectId getTargetServerId() {
		return _targetServerId;
	}

	public void setTargetServerId(ObjectId id) {
		_targetServerId = id;
	}

	public ObjectId getTargetProjectId() {
		return _targetProjectId;
	}

	public void setTargetProjectId(ObjectId id) {
		_targetProjectId = id;
	}

	public ObjectId getTargetResourceIdRef() {
		return _targetResourceId;
	}

	public void setTargetResourceId(ObjectId id) {
		_targetResourceId = id;
	}

	public URL getTargetURL() {
		return _targetURL;
	}

	/**
	 * True only when a URL is set. The constructor leaves it null, so the alias then stands for a
	 * stored resource.
	 */
	public boolean isTargetExternalFile() {
		return _targetURL != null;
	}

	private ObjectId _targetServerId;
	private ObjectId _targetProjectId;
	private ObjectId _targetResourceId;
	private URL _targetURL;

	private static final long serialVersionUID = -2313997716420434563L;
}
