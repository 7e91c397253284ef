/*
 * Reply record whose three-argument constructor takes the server, folder and resource ids and the
 * folder flag from the resource info, falling back to the server info when no resource is given.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Answers a GetSelectedViewNodeEvt with the ids of the selected resource.
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt {
	public ServerInfo _serverInfo;
	public ResourceInfo _resourceInfo;
	public boolean _isLocal;
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public boolean _isFolder;

	public GetSelectedViewNodeRepEvt() {}

	public GetSelectedViewNodeRepEvt(Module owner) {
		super(owner);
	}

	public GetSelectedViewNodeRepEvt(Module owner, ServerInfo serverInfo,
			ResourceInfo resourceInfo) {
		super(owner);
		_serverInfo = serverInfo;
		_resourceInfo = resourceInfo;
		if (resourceInfo != null) {
			_serverId = resourceInfo.getCachedServerId();
			_folderId = resourceInfo.getCachedProjectId();
			_resourceId = resourceInfo.getResourceId();
			MIMEType mimeType = resourceInfo.getResourceMIMETypeRef();
			// A resource counts as a folder when its MIME major type is x-nlk-project; a missing
			// MIME type gives false.
			_isFolder = (mimeType != null) && "x-nlk-project".equals(mimeType.getMajorType());
		} else if (serverInfo != null) {
			// With no resource info, only _serverId is set, built from the server's id; the folder
			// and resource ids stay null.
			_serverId = new ObjectId(serverInfo.getServerId());
		}
	}

	public GetSelectedViewNodeRepEvt(Module owner, ResourceInfo resourceInfo, boolean isLocal) {
		this(owner, (ServerInfo) null, resourceInfo);
		_isLocal = isLocal;
	}
}
