/*
 * Unlike the single-resource requests, names several resources of one folder at once through a
 * Vector of ids; the other fields are the same server id, credentials and reporter.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;

/**
 * Asks the resource manager for the thumbnails of resources; answered by GetThumbnailsRepEvt.
 */
public class GetThumbnailsEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	/**
	 * A raw Vector; nothing here checks its element type, emptiness or nulls, and the field keeps
	 * the caller's reference rather than a copy.
	 */
	public Vector _resourceIds;
	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;

	public GetThumbnailsEvt() {}

	public GetThumbnailsEvt(Module owner, ObjectId serverId, ObjectId folderId, Vector resourceIds,
			String account, String password, ProgressReporter progressReporter) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceIds = resourceIds;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
