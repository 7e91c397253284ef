package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * A lock granted on a resource, for its holder to show when saving and to give back.
 */
public class LockToken implements Serializable {

	/**
	 * lockInfo must not be null, because isRestricted reads it.
	 */
	public LockToken(ObjectId serverId, ObjectId resourceId, LockInfo lockInfo) {
		_serverId = serverId;
		_resourceId = resourceId;
		_lockInfo = lockInfo;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public LockInfo getLockInfo() {
		return _lockInfo;
	}

	public boolean isRestricted() {
		return _lockInfo.isRestricted();
	}

	/**
	 * What a lock allows: a restricted lock allows annotating only, not editing. It may carry the
	 * info of the resource as stored when the lock was granted.
	 */
	public static class LockInfo implements Serializable {

		/**
		 * resourceInfo may be null when the lock carries no stored info.
		 */
		public LockInfo(boolean restricted, ResourceInfo resourceInfo) {
			_restricted = restricted;
			_resourceInfo = resourceInfo;
		}

		public boolean isRestricted() {
			return _restricted;
		}

		public ResourceInfo getResourceInfo() {
			return _resourceInfo;
		}

		private final boolean _restricted;
		private final ResourceInfo _resourceInfo;

		private static final long serialVersionUID = 1L;
	}

	private final ObjectId _serverId;
	private final ObjectId _resourceId;
	private final LockInfo _lockInfo;

	/**
	 * The fixed serialVersionUID lets tokens serialised earlier still be read after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
}
