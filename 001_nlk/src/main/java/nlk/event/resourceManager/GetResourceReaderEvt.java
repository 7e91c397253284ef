/*
 * Holds the ids, the credentials and an optional part name for a reader request; the shorter
 * constructor delegates to the longer one, so every field is set in a single place.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for a reader of a resource or of one of its parts.
 */
public class GetResourceReaderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * Left null by the shorter constructor; a non-null value names one part of the resource.
	 */
	public String _partName;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetResourceReaderEvt() {}

	/**
	 * Delegates with a null part name, so new GetResourceReaderEvt(m, s, f, r, a, p, pr) builds
	 * the same event as the eight-argument form with partName null.
	 */
	public GetResourceReaderEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, String account, String password,
			ProgressReporter progressReporter) {
		this(owner, serverId, folderId, resourceId, null, account, password, progressReporter);
	}

	public GetResourceReaderEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, String partName, String account, String password,
			ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_partName = partName;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
