package nlk.folderBrowser;

import java.io.Serializable;

import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;

/**
 * A place a knowledge model is published to: the destination folder and its path, when it was
 * last published, and which copy there stands for which resource of the model.
 */
public class PublishInfo implements Serializable, Cloneable {

	public PublishInfo(ObjectId serverId, ObjectId folderId, String path) {
		_serverId = serverId;
		_folderId = folderId;
		_path = path;
	}

	/**
	 * The id map is copied so that a clone's map can change without touching this one; the ids,
	 * the path and the date are shared with the clone.
	 */
	public Object clone() {
		try {
			PublishInfo copy = (PublishInfo) super.clone();
			copy._idMap = (ExtHashtable) _idMap.clone();
			return copy;
		} catch (CloneNotSupportedException xcp) {
			throw new InternalError(xcp);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof PublishInfo))
			return false;
		PublishInfo pi = (PublishInfo) o;
		// _path is not compared, so two infos for the same folder that differ only in path are
		// equal.
		return _serverId.equals(pi._serverId) && _folderId.equals(pi._folderId) && _idMap.equals(pi._idMap)
				&& (_lastPublished == null ? pi._lastPublished == null : _lastPublished.equals(pi._lastPublished));
	}

	/**
	 * Only the folder id is hashed, and equals compares it too, so equal infos always hash alike.
	 */
	public int hashCode() {
		return _folderId.hashCode();
	}

	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _path;
	/** Resource ids of the model mapped to the ids of their copies. */
	public ExtHashtable _idMap = new ExtHashtable();
	/** null until the model is published. */
	public ExtDate _lastPublished;

	private static final long serialVersionUID = 1L;
}
