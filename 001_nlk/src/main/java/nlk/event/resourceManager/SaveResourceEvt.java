/*
 * Describes a save into a server folder from one of two sources: an in-memory Resource or a URL.
 * Each source has a short constructor that sets _overwrite to false and a long one that sets the
 * fields; the Resource forms leave _url and _partName null, and the URL forms leave _resource
 * null. _srcResourceInfo and _lockToken have no constructor argument and must be assigned
 * directly.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.net.URL;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.resio.LockToken;

/**
 * Asks the resource manager to save a resource, or the data at a URL, in a folder.
 */
public class SaveResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	public String _partName;
	public String _account;
	public String _password;
	public Resource _resource;
	public URL _url;
	public ProgressReporter _progressReporter;
	public boolean _overwrite;
	public ResourceInfo _srcResourceInfo;
	public LockToken _lockToken;
	/**
	 * Starts true for every constructor, the empty one included, since the field initializer runs
	 * before each body; only a direct assignment turns it off.
	 */
	public boolean _savePrincipalPart = true;

	public SaveResourceEvt() {}

	public SaveResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ResourceInfo resourceInfo, String account, String password, Resource resource,
			ProgressReporter progressReporter) {
		this(owner, serverId, folderId, resourceInfo, account, password, resource, progressReporter,
				false);
	}

	public SaveResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ResourceInfo resourceInfo, String account, String password, URL url,
			ProgressReporter progressReporter) {
		// Passes null for the part name, so a URL save through this form names no part.
		this(owner, serverId, folderId, resourceInfo, null, account, password, url,
				progressReporter, false);
	}

	public SaveResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ResourceInfo resourceInfo, String account, String password, Resource resource,
			ProgressReporter progressReporter, boolean overwrite) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_resource = resource;
		_progressReporter = progressReporter;
		_overwrite = overwrite;
	}

	public SaveResourceEvt(Module owner, ObjectId serverId, ObjectId folderId,
			ResourceInfo resourceInfo, String partName, String account, String password, URL url,
			ProgressReporter progressReporter, boolean overwrite) {
		super(owner);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_partName = partName;
		_account = account;
		_password = password;
		_url = url;
		_progressReporter = progressReporter;
		_overwrite = overwrite;
	}
}
