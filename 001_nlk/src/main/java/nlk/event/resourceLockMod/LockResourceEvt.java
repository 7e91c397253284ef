/*
 * Carries the inputs of a lock request as public fields that the constructor fills in order. The
 * server, folder and resource ids name the target, _lockType says which lock is wanted, and a
 * reporter tracks progress.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks for a lock of the type _lockType on a resource; answered by LockResourceRepEvt.
 */
public class LockResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _lockType;
	public ProgressReporter _progressReporter;

	/**
	 * Leaves every field declared here null, so a caller using this form must set the fields
	 * directly.
	 */
	public LockResourceEvt() {}

	public LockResourceEvt(Module owner, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
			String lockType, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_lockType = lockType;
		_progressReporter = progressReporter;
	}
}
