/*
 * Selection record for the folder browser. The main constructor stores the window, server info,
 * resource info and node id, and takes both folder flags from the resource's MIME type. The local
 * variant passes no server info and records the local flag.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FolderBrowserWnd;

/**
 * Raised after a view node has been selected in the folder browser window _folderBrowserWnd.
 */
public class ViewNodeSelectedEvt extends ModuleEvt {
	public FolderBrowserWnd _folderBrowserWnd;
	public ServerInfo _serverInfo;
	public ResourceInfo _resourceInfo;
	public boolean _isLocal;
	public ObjectId _viewNodeId;
	public boolean _isFolder;
	public boolean _isRootFolder;

	public ViewNodeSelectedEvt() {}

	public ViewNodeSelectedEvt(Module owner, FolderBrowserWnd folderBrowserWnd,
			ServerInfo serverInfo, ResourceInfo resourceInfo, ObjectId viewNodeId) {
		super(owner);
		_folderBrowserWnd = folderBrowserWnd;
		_serverInfo = serverInfo;
		_resourceInfo = resourceInfo;
		_viewNodeId = viewNodeId;
		if (resourceInfo != null) {
			MIMEType mimeType = resourceInfo.getResourceMIMETypeRef();
			_isFolder = (mimeType != null) && "x-nlk-project".equals(mimeType.getMajorType());
			// A folder counts as root when its cached project id is null; a null resource info
			// leaves both flags false.
			_isRootFolder = _isFolder && (resourceInfo.getCachedProjectId() == null);
		}
	}

	public ViewNodeSelectedEvt(Module owner, FolderBrowserWnd folderBrowserWnd,
			ResourceInfo resourceInfo, boolean isLocal, ObjectId viewNodeId) {
		this(owner, folderBrowserWnd, (ServerInfo) null, resourceInfo, viewNodeId);
		_isLocal = isLocal;
	}
}
