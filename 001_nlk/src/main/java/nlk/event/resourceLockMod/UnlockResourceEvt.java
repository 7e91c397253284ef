/*
 * Holds the ids that name a locked resource and a progress reporter. Unlike the lock request it
 * carries no lock type, only where the resource is.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks for the lock held on a resource to be released.
 */
public class UnlockResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ProgressReporter _progressReporter;

	public UnlockResourceEvt() {}

	/**
	 * Sets only the owner; the ids and the reporter stay null until they are assigned directly.
	 */
	public UnlockResourceEvt(Module owner) {
		super(owner);
	}

	public UnlockResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_progressReporter = progressReporter;
	}
}
