package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.ModuleEvt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordRepEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateCloudFolderEvt;
import nlk.event.resourceManager.CreateCloudFolderRepEvt;
import nlk.event.resourceManager.CreateDirectoryUserEvt;
import nlk.event.resourceManager.CreateDirectoryUserRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.ModifyDirectoryUserEvt;
import nlk.event.resourceManager.ModifyDirectoryUserRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.SetUserHomeFolderEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.SimpleCMapComp;
import nlk.util.Thumbnail;

/**
 * Answers the storage requests of the other modules (nlk.event.resourceManager) and the lock
 * requests, from the local store (PrivServer) or, through RequestHandler, from the known places.
 * A request for another server is answered with ResioXcp 25. The requests of the cloud accounts
 * (sign-in, new users, their names, email and password, the cloud folder) go to the user directory
 * of the place, which the local store does not have. Announces ResMngrReadyEvt once the program
 * has started.
 */
public class ResourceManagerMod implements Module {

	public ResourceManagerMod() {
	}

	/**
	 * Reads resource infos from the stores directly.
	 */
	public static RawClient getRawClient() {
		return _rawClient;
	}

	/**
	 * True if the server is a known one that keeps the users' home folders in a directory of
	 * its own.
	 */
	public static boolean supportsDefaultHomeFoldersDirectory(ObjectId serverId) {
		ServerInfo si = ServerManager.getInstance().getServerInfoById(serverId.toString());
		return si != null && si.supportsDefaultHomeFoldersDirectory();
	}

	@Override
	public void initialize(Core core) {
		_core = core;
		_store = PrivServer.getPrivServer();
		// The local store's id is published in the settings under "server.id", as text.
		CMapSettings.getCMapSettings().put("server.id", _store.getServerId().toString());
	}

	@Override
	public String getName() {
		return "ResourceManagerMod";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDescription() {
		return "Stores folders and resources";
	}

	@Override
	public void registerDSTypes() {
	}

	@Override
	public void registerPopupTypes() {
	}

	@Override
	public void addMenus() {
	}

	@Override
	public void addEvtHandlers() {
		register(new CoreInitCompletedEvt(), "handleCoreInitCompletedEvt");
		register(new GetLocalInfoEvt(), "handleGetLocalInfoEvt");
		register(new GetFolderTOCEvt(), "handleGetFolderTOCEvt");
		register(new GetResourceInfoEvt(), "handleGetResourceInfoEvt");
		register(new GetResourceInfoPathToResourceEvt(), "handleGetResourceInfoPathToResourceEvt");
		register(new GetFolderPathToResourceEvt(), "handleGetFolderPathToResourceEvt");
		register(new GetKnowledgeModelPathToResourceEvt(), "handleGetKnowledgeModelPathToResourceEvt");
		register(new GetDefaultProjectAclInfoEvt(), "handleGetDefaultProjectAclInfoEvt");
		register(new CreateFolderEvt(), "handleCreateFolderEvt");
		register(new SaveResourceEvt(), "handleSaveResourceEvt");
		register(new RemoveResourceEvt(), "handleRemoveResourceEvt");
		register(new CopyResourceEvt(), "handleCopyResourceEvt");
		register(new MoveResourceEvt(), "handleMoveResourceEvt");
		register(new SetResourceInfoEvt(), "handleSetResourceInfoEvt");
		register(new GetResourceReaderEvt(), "handleGetResourceReaderEvt");
		register(new GetResourceEvt(), "handleGetResourceEvt");
		register(new GetThumbnailsEvt(), "handleGetThumbnailsEvt");
		register(new LockResourceEvt(), "handleLockResourceEvt");
		register(new UnlockResourceEvt(), "handleUnlockResourceEvt");
		register(new GetPlaceInfoEvt(), "handleGetPlaceInfoEvt");
		register(new GetPlacesEvt(), "handleGetPlacesEvt");
		register(new GetProjectAclInfoEvt(), "handleGetProjectAclInfoEvt");
		register(new SetProjectAclInfoEvt(), "handleSetProjectAclInfoEvt");
		register(new GetProjectACLEvt(), "handleGetProjectACLEvt");
		register(new GetEffectivePermissionsEvt(), "handleGetEffectivePermissionsEvt");
		register(new GetEffectivePermissionsForNewFolderEvt(), "handleGetEffectivePermissionsForNewFolderEvt");
		register(new AuthenticateUserEvt(), "handleAuthenticateUserEvt");
		register(new CreateDirectoryUserEvt(), "handleCreateDirectoryUserEvt");
		register(new ConfirmDirectoryUserEmailEvt(), "handleConfirmDirectoryUserEmailEvt");
		register(new ModifyDirectoryUserEvt(), "handleModifyDirectoryUserEvt");
		register(new ChangeDirectoryUserPasswordEvt(), "handleChangeDirectoryUserPasswordEvt");
		register(new CreateCloudFolderEvt(), "handleCreateCloudFolderEvt");
		register(new GetServerDefaultHomeFoldersDirectoryIdEvt(), "handleGetServerDefaultHomeFoldersDirectoryIdEvt");
		register(new CreateDefaultUserHomeFolderEvt(), "handleCreateDefaultUserHomeFolderEvt");
		register(new SetUserHomeFolderEvt(), "handleSetUserHomeFolderEvt");
		register(new UnsetUserHomeFolderEvt(), "handleUnsetUserHomeFolderEvt");
	}

	@Override
	public void addDSInstances() {
	}

	@Override
	public void getFromCore() {
	}

	@Override
	public void initCompleted() {
	}

	@Override
	public boolean okToTerminate() {
		return true;
	}

	@Override
	public void preliminaryCleanup() {
	}

	@Override
	public void finalCleanup() {
	}

	@Override
	public String getAuthorAddress() {
		return "";
	}

	public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
		// Announced only once the core has finished starting, not during initialize. No reply is
		// sent for this event.
		_core.postModuleEvt(new ResMngrReadyEvt(this));
	}

	public void handleGetLocalInfoEvt(GetLocalInfoEvt evt) {
		GetLocalInfoRepEvt rep = new GetLocalInfoRepEvt(this);
		try {
			// The local info is always the local store's root, whatever server the request names.
			rep._resourceInfo = _store.getResourceInfo(_store.getRootFolderId());
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetFolderTOCEvt(GetFolderTOCEvt evt) {
		GetFolderTOCRepEvt rep = new GetFolderTOCRepEvt(this);
		try {
			rep._folderTOC = (Vector) call(evt, evt._serverId, evt._account, evt._password, "getFolderTOC", evt._folderId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetResourceInfoEvt(GetResourceInfoEvt evt) {
		GetResourceInfoRepEvt rep = new GetResourceInfoRepEvt(this);
		try {
			rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "getResourceInfo",
					evt._resourceId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The path is the resource's info, then its folders' up to the root.
	 */
	public void handleGetResourceInfoPathToResourceEvt(GetResourceInfoPathToResourceEvt evt) {
		GetResourceInfoPathToResourceRepEvt rep = new GetResourceInfoPathToResourceRepEvt(this);
		try {
			rep._folderPath = (Vector) call(evt, evt._serverId, evt._account, evt._password, "getPathToResource",
					evt._resourceId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The path is the names of the resource's folders up to the root, innermost first, after the
	 * resource's own name if it is asked for.
	 */
	public void handleGetFolderPathToResourceEvt(GetFolderPathToResourceEvt evt) {
		GetFolderPathToResourceRepEvt rep = new GetFolderPathToResourceRepEvt(this);
		try {
			Vector path = (Vector) call(evt, evt._serverId, evt._account, evt._password, "getPathToResource",
					evt._resourceId);
			rep._folderPath = new Vector();
			// path[0] is the resource itself, so starting at 1 leaves its name out. For path [map,
			// B, A, root] without the resource name, this gives [B, A, root].
			for (int i = evt._includeResourceName ? 0 : 1; i < path.size(); i++)
				rep._folderPath.addElement(((ResourceInfo) path.elementAt(i)).getResourceName());
			// The last name is the root's. The lookup cannot miss, since call already threw
			// ResioXcp 25 for an unknown server.
			if (!isLocal(evt._serverId) && !rep._folderPath.isEmpty())	// a place's root goes by the place's name
				rep._folderPath.setElementAt(ServerManager.getInstance().getServerInfoById(evt._serverId.toString())
						.getServerName(), rep._folderPath.size() - 1);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The path is like the folder path, up to the innermost knowledge model folder the resource is
	 * in; it is empty if the resource is in none.
	 */
	public void handleGetKnowledgeModelPathToResourceEvt(GetKnowledgeModelPathToResourceEvt evt) {
		GetKnowledgeModelPathToResourceRepEvt rep = new GetKnowledgeModelPathToResourceRepEvt(this);
		try {
			Vector path = (Vector) call(evt, evt._serverId, evt._account, evt._password, "getPathToResource",
					evt._resourceId);
			Vector names = new Vector();
			rep._kmPath = new Vector();
			// As in the folder path, the resource's own name comes first only if it is asked for.
			for (int i = evt._includeResourceName ? 0 : 1; i < path.size(); i++) {
				ResourceInfo ri = (ResourceInfo) path.elementAt(i);
				names.addElement(ri.getResourceName());
				// i > 0 keeps a knowledge model from counting as inside itself. names is only
				// handed over on a match, so with no knowledge model above the resource the path
				// stays empty. For [map, km, folder, root] with the name included, the result is
				// [map, km].
				if (i > 0 && ri.getResourceMIMETypeRef().equals(KNOWLEDGE_MODEL_MIME_TYPE)) {
					rep._kmPath = names;
					break;
				}
			}
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt) {
		GetDefaultProjectAclInfoRepEvt rep = new GetDefaultProjectAclInfoRepEvt(this);
		try {
			rep._defaultProjectAclInfo = (ProjectAclInfo) call(evt, evt._serverId, evt._account, evt._password,
					"getDefaultProjectAclInfo", evt._folderId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The folder gets the request's access list, if any.
	 */
	public void handleCreateFolderEvt(CreateFolderEvt evt) {
		CreateFolderRepEvt rep = new CreateFolderRepEvt(this);
		try {
			ResourceInfo ri = new ResourceInfo(evt._name, evt._description, evt._owner, evt._creator,
					evt._isKnowledgeModel ? KNOWLEDGE_MODEL_MIME_TYPE : FOLDER_MIME_TYPE);
			if (evt._keywords != null)
				ri.setKeywords(evt._keywords);
			rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "createFolder",
					evt._folderId, ri);
			// The access list is set by a second call after the folder exists. If that call fails,
			// the reply carries the exception together with the new folder's info.
			if (evt._projectAclInfo != null)
				call(evt, evt._serverId, evt._account, evt._password, "setProjectAclInfo",
						rep._resourceInfo.getResourceId(), evt._projectAclInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Saves the resource, or the data at the URL (as the part named, if any); a place gets the
	 * data itself.
	 */
	public void handleSaveResourceEvt(SaveResourceEvt evt) {
		SaveResourceRepEvt rep = new SaveResourceRepEvt(this);
		try {
			if (evt._resource != null) {
				rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "saveResource",
						evt._folderId, evt._resourceInfo, evt._resource, evt._overwrite);
				// Every registered part writer gets the saved resource. Each of its parts is saved
				// with overwrite on top of the info the last save returned, so the reply holds the
				// info after the last part. The local store gets the part file's URL; a place gets
				// the file's bytes.
				for (Object pw : _partWriters) {
					Vector parts = ((PartWriter) pw).getData(evt._resource, new Hashtable());
					// A writer that returns null has no parts for this resource.
					for (int i = 0; parts != null && i < parts.size(); i++) {
						PartWriterData part = (PartWriterData) parts.get(i);
						URL url = new File(part._fileName).toURI().toURL();
						rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "saveResource",
								evt._folderId, rep._resourceInfo, part._partName, isLocal(evt._serverId) ? url : readBytes(url), true);
					}
				}
			} else
				rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "saveResource",
						evt._folderId, evt._resourceInfo, evt._partName,
						isLocal(evt._serverId) ? evt._url : readBytes(evt._url), evt._overwrite);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		} catch (MalformedURLException xcp) {
			// A part file whose path cannot be made into a URL is reported as ResioXcp 38, like
			// other read failures.
			rep._exception = new ResioXcp(38, xcp);
		}
		evt.reply(rep);
	}

	/**
	 * Adds a writer whose parts are stored beside each resource saved.
	 */
	public static void addPartWriter(PartWriter pw) {
		_partWriters.add(pw);
	}

	/**
	 * One list is shared by all instances, and writers are never removed from it.
	 */
	private static final Vector _partWriters = new Vector();

	public void handleRemoveResourceEvt(RemoveResourceEvt evt) {
		RemoveResourceRepEvt rep = new RemoveResourceRepEvt(this);
		// The ids are copied into the reply before the call, so a failed removal still says which
		// resource it was about.
		rep._serverId = evt._serverId;
		rep._resourceId = evt._resourceId;
		try {
			call(evt, evt._serverId, evt._account, evt._password, "removeResource", evt._resourceId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Copies within a store, or from one store to another by reading the source and saving it at
	 * the destination (a folder with all it holds); the copy holds the request's map instead of
	 * the source's content if one is given.
	 */
	public void handleCopyResourceEvt(CopyResourceEvt evt) {
		CopyResourceRepEvt rep = new CopyResourceRepEvt(this);
		// The reply names the destination server; its resource id is set only once the copy
		// succeeded.
		rep._serverId = evt._dstServerId;
		try {
			// Within one store, the store copies on its own and applies the map and the overwrite
			// flag itself.
			if (evt._srcServerId.equals(evt._dstServerId))
				rep._resourceInfo = (ResourceInfo) call(evt, evt._dstServerId, evt._dstAccount, evt._dstPassword,
						"copyResource", evt._srcResourceId, evt._dstFolderId, evt._dstResourceInfo, evt._cmap,
						evt._overwrite);
			else
				rep._resourceInfo = copyAcross(evt, evt._srcResourceId, evt._dstFolderId, evt._dstResourceInfo);
			rep._resourceId = rep._resourceInfo.getResourceId();
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleMoveResourceEvt(MoveResourceEvt evt) {
		MoveResourceRepEvt rep = new MoveResourceRepEvt(this);
		// The move reply names the source server and resource, even when the move fails.
		rep._serverId = evt._srcServerId;
		rep._resourceId = evt._srcResourceId;
		try {
			rep._resourceInfo = (ResourceInfo) call(evt, evt._srcServerId, evt._dstAccount, evt._dstPassword,
					"moveResource", evt._srcResourceId, evt._dstFolderId, evt._overwrite);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleSetResourceInfoEvt(SetResourceInfoEvt evt) {
		SetResourceInfoRepEvt rep = new SetResourceInfoRepEvt(this);
		try {
			rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "setResourceInfo",
					evt._resourceId, evt._resourceInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetResourceReaderEvt(GetResourceReaderEvt evt) {
		GetResourceReaderRepEvt rep = new GetResourceReaderRepEvt(this);
		try {
			rep._resourceReader = getResourceReader(evt, evt._serverId, evt._account, evt._password, evt._folderId,
					evt._resourceId, evt._partName);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetResourceEvt(GetResourceEvt evt) {
		GetResourceRepEvt rep = new GetResourceRepEvt();
		try {
			// A null part name reads the main content. A failure while reading is reported as
			// ResioXcp 38.
			rep._resource = getResourceReader(evt, evt._serverId, evt._account, evt._password, evt._folderId,
					evt._resourceId, null).readResource();
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		} catch (IOException xcp) {
			rep._exception = new ResioXcp(38, xcp);
		}
		evt.reply(rep);
	}

	/**
	 * A map's thumbnail is the map drawn at most THUMBNAIL_SIZE pixels wide and high, as PNG;
	 * other resources have none.
	 */
	public void handleGetThumbnailsEvt(GetThumbnailsEvt evt) {
		GetThumbnailsRepEvt rep = new GetThumbnailsRepEvt(this);
		try {
			rep._thumbnails = new Vector();
			// A failed info or reader call ends the whole request. A map that cannot be drawn only
			// loses its own image.
			for (Object id : evt._resourceIds) {
				ResourceInfo ri = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password,
						"getResourceInfo", id);
				byte[] image = null;
				// Only maps are drawn. Other resources still get a DONE thumbnail with a null
				// image.
				if (ri.getResourceMIMETypeRef().equals(MAP_MIME_TYPE))
					image = drawThumbnail(getResourceReader(evt, evt._serverId, evt._account, evt._password,
							ri.getCachedProjectId(), (ObjectId) id, null));
				rep._thumbnails.addElement(new Thumbnail((ObjectId) id, Thumbnail.DONE, image));
			}
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * A local resource can always be locked for editing; a place keeps one lock per resource. The
	 * lock carries the resource's info as stored.
	 */
	public void handleLockResourceEvt(LockResourceEvt evt) {
		LockResourceRepEvt rep = new LockResourceRepEvt(this);
		try {
			// Locks always use the "guest" account, whatever the request carries. The info is read
			// before the place is asked for the lock.
			ResourceInfo ri = (ResourceInfo) call(evt, evt._serverId, "guest", "guest", "getResourceInfo",
					evt._resourceId);
			if (!isLocal(evt._serverId))
				RequestHandler.send(evt._serverId, "guest", "guest", "lockResource", evt._resourceId);
			rep._lockToken = new LockToken(evt._serverId, evt._resourceId, new LockToken.LockInfo(false, ri));
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Gives a place's lock back; local locks hold nothing.
	 */
	public void handleUnlockResourceEvt(UnlockResourceEvt evt) throws ResioXcp {
		// A request without a server is ignored. No reply is sent either way.
		if (evt._serverId != null && !isLocal(evt._serverId))
			RequestHandler.send(evt._serverId, "guest", "guest", "unlockResource", evt._resourceId);
	}

	/**
	 * The place's info with the info of its root folder.
	 */
	public void handleGetPlaceInfoEvt(GetPlaceInfoEvt evt) {
		GetPlaceInfoRepEvt rep = new GetPlaceInfoRepEvt(this);
		try {
			rep._placeInfo = getPlaceInfo(evt, evt._serverInfo, evt._account, evt._password);
		} catch (ResioXcp xcp) {
			rep._xcp = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The infos of the known places; those that cannot be reached give their exceptions instead.
	 */
	public void handleGetPlacesEvt(GetPlacesEvt evt) {
		GetPlacesRepEvt rep = new GetPlacesRepEvt(this);
		rep._places = new Vector();
		rep._exceptions = new Vector();
		// Only servers of type "cmapV3" are asked. A place that fails does not stop the others,
		// and the two lists are not matched by index.
		for (Enumeration e = ServerManager.getInstance().getCachedListOfServers("cmapV3"); e.hasMoreElements();) {
			try {
				rep._places.addElement(getPlaceInfo(evt, (ServerInfo) e.nextElement(), evt._account, evt._password));
			} catch (ResioXcp xcp) {
				rep._exceptions.addElement(xcp);
			}
		}
		evt.reply(rep);
	}

	public void handleGetProjectAclInfoEvt(GetProjectAclInfoEvt evt) {
		GetProjectAclInfoRepEvt rep = new GetProjectAclInfoRepEvt(this);
		try {
			rep._projectAclInfo = (ProjectAclInfo) call(evt, evt._serverId, evt._account, evt._password,
					"getProjectAclInfo", evt._folderId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleSetProjectAclInfoEvt(SetProjectAclInfoEvt evt) {
		SetProjectAclInfoRepEvt rep = new SetProjectAclInfoRepEvt(this);
		try {
			call(evt, evt._serverId, evt._account, evt._password, "setProjectAclInfo", evt._folderId,
					evt._projectAclInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetProjectACLEvt(GetProjectACLEvt evt) {
		GetProjectACLRepEvt rep = new GetProjectACLRepEvt(this);
		try {
			// The reply wraps the folder's access list info in a ProjectACL.
			rep._projectACL = new ProjectACL((ProjectAclInfo) call(evt, evt._serverId, evt._account, evt._password,
					"getProjectAclInfo", evt._folderId));
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The permissions of the folder's list as edited, together with those it inherits.
	 */
	public void handleGetEffectivePermissionsEvt(GetEffectivePermissionsEvt evt) {
		GetEffectivePermissionsRepEvt rep = new GetEffectivePermissionsRepEvt(this);
		try {
			// The permissions are asked for the folder's cached project id, not for the folder id
			// given. The new-folder case passes the folder id itself.
			ResourceInfo ri = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password, "getResourceInfo",
					evt._folderId);
			rep._effectivePermissions = (EffectivePermissions) call(evt, evt._serverId, evt._account, evt._password,
					"getEffectivePermissions", ri.getCachedProjectId(), evt._projectAclInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Like GetEffectivePermissions, for a new folder in the folder.
	 */
	public void handleGetEffectivePermissionsForNewFolderEvt(GetEffectivePermissionsForNewFolderEvt evt) {
		GetEffectivePermissionsForNewFolderRepEvt rep = new GetEffectivePermissionsForNewFolderRepEvt(this);
		try {
			rep._effectivePermissions = (EffectivePermissions) call(evt, evt._serverId, evt._account, evt._password,
					"getEffectivePermissions", evt._folderId, evt._projectAclInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The home folder requests are answered by places with home folders only; the local store
	 * has none (ResioXcp 49).
	 */
	public void handleGetServerDefaultHomeFoldersDirectoryIdEvt(GetServerDefaultHomeFoldersDirectoryIdEvt evt) {
		GetServerDefaultHomeFoldersDirectoryIdRepEvt rep = new GetServerDefaultHomeFoldersDirectoryIdRepEvt();
		try {
			rep._homeFoldersDirectoryId = (ObjectId) call(evt, evt._serverId, evt._account, evt._password,
					"getServerDefaultHomeFoldersDirectoryId");
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Like CreateFolder, for the user of the email; a user who has a home folder on the place
	 * already gets ResioXcp 117 with its id.
	 */
	public void handleCreateDefaultUserHomeFolderEvt(CreateDefaultUserHomeFolderEvt evt) {
		CreateDefaultUserHomeFolderRepEvt rep = new CreateDefaultUserHomeFolderRepEvt();
		try {
			ResourceInfo ri = new ResourceInfo(evt._name, evt._description, evt._owner, evt._creator,
					evt._isKnowledgeModel ? KNOWLEDGE_MODEL_MIME_TYPE : FOLDER_MIME_TYPE);
			if (evt._keywords != null)
				ri.setKeywords(evt._keywords);
			rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password,
					"createDefaultUserHomeFolder", evt._folderId, ri, evt._email, evt._projectAclInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * A user who has another home folder on the place gets ResioXcp 26 with its id, unless it is
	 * to be replaced.
	 */
	public void handleSetUserHomeFolderEvt(SetUserHomeFolderEvt evt) {
		SetUserHomeFolderRepEvt rep = new SetUserHomeFolderRepEvt();
		try {
			ResourceInfo[] infos = (ResourceInfo[]) call(evt, evt._serverId, evt._account, evt._password,
					"setUserHomeFolder", evt._resourceId, evt._email, evt._overrideExisting);
			// The place answers with three infos in a fixed order: the new home folder, the former
			// one, and the original info.
			rep._newHomeFolderResourceInfo = infos[0];
			rep._formerHomeFolderResourceInfo = infos[1];
			rep._originalResourceInfo = infos[2];
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleUnsetUserHomeFolderEvt(UnsetUserHomeFolderEvt evt) {
		UnsetUserHomeFolderRepEvt rep = new UnsetUserHomeFolderRepEvt();
		try {
			ResourceInfo[] infos = (ResourceInfo[]) call(evt, evt._serverId, evt._account, evt._password,
					"unsetUserHomeFolder", evt._email);
			// Here the order is the new info, then the former home folder.
			rep._newResourceInfo = infos[0];
			rep._formerHomeFolderResourceInfo = infos[1];
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Signs the user in to the server's user directory. If the directory does not take the
	 * account or password (ResioXcp 57 or 55) and the request allows it, or the account is
	 * "guest", the accounts typed for the server in this session and the account's saved password
	 * are tried as well; of the typed ones only the account's if the request says so. The local
	 * store has no directory (ResioXcp 49).
	 */
	public void handleAuthenticateUserEvt(AuthenticateUserEvt evt) {
		AuthenticateUserRepEvt rep = new AuthenticateUserRepEvt();
		// The request's own pair is always tried first.
		Vector<String[]> accounts = new Vector<>();
		accounts.addElement(new String[] { evt._account, evt._password });
		// An account of "guest" always tries the typed accounts and the saved password, whatever
		// the request says.
		if (evt._checkCachedAccounts || "guest".equals(evt._account)) {
			for (Object o : RequestHandler.getAccountsList(evt._serverId)) {
				Vector accountPassword = (Vector) o;
				// Each typed entry is a Vector holding the account, then the password.
				if (!evt._checkOnlyMatchingAccounts || accountPassword.elementAt(0).equals(evt._account))
					accounts.addElement(new String[] { (String) accountPassword.elementAt(0),
							(String) accountPassword.elementAt(1) });
			}
			// The saved password is tried last, after all typed pairs.
			String saved = getProfile().getPassword(evt._account, evt._serverId);
			if (saved != null)
				accounts.addElement(new String[] { evt._account, saved });
		}
		// The first pair the directory takes wins, and the exception is cleared. Only a refused
		// account or password (55, 57) moves on to the next pair; any other failure ends the
		// tries. The reply keeps the first failure, not the last: if the request's pair fails with
		// 57 and a typed one with 55, the reply carries 57.
		for (String[] accountPassword : accounts) {
			try {
				// The request's own account signs every call; the pair being tried travels only as
				// the call's arguments.
				rep._principal = (Principal) call(evt, evt._serverId, evt._account, evt._password, "authenticateUser",
						accountPassword[0], accountPassword[1]);
				rep._exception = null;
				break;
			} catch (ResioXcp xcp) {
				if (rep._exception == null)
					rep._exception = xcp;
				if (xcp.getCode() != 55 && xcp.getCode() != 57)
					break;
			}
		}
		evt.reply(rep);
	}

	/**
	 * A new user of the server's directory; the directory sends the activation mail.
	 */
	public void handleCreateDirectoryUserEvt(CreateDirectoryUserEvt evt) {
		CreateDirectoryUserRepEvt rep = new CreateDirectoryUserRepEvt();
		try {
			rep._principal = (Principal) call(evt, evt._serverId, evt._account, evt._password, "createDirectoryUser",
					evt._firstName, evt._lastName, evt._organization, evt._email, evt._userPassword);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Has the server's directory send the activation mail of the user of the email again.
	 */
	public void handleConfirmDirectoryUserEmailEvt(ConfirmDirectoryUserEmailEvt evt) {
		ConfirmDirectoryUserEmailRepEvt rep = new ConfirmDirectoryUserEmailRepEvt();
		try {
			// The email serves as the account that signs the call.
			call(evt, evt._serverId, evt._email, evt._password, "confirmDirectoryUserEmail", evt._email);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Changes the names, organization and email of the user of the account (its email). The
	 * password "guest" stands for the user's own password as saved; a saved password follows the
	 * user to a new email.
	 */
	public void handleModifyDirectoryUserEvt(ModifyDirectoryUserEvt evt) {
		ModifyDirectoryUserRepEvt rep = new ModifyDirectoryUserRepEvt();
		try {
			String password = evt._password;
			// A saved password replaces "guest" only as the user's password argument; the call
			// itself is still signed with the request's password.
			if ("guest".equals(password) && getProfile().getPassword(evt._account, evt._serverId) != null)
				password = getProfile().getPassword(evt._account, evt._serverId);
			rep._principal = (Principal) call(evt, evt._serverId, evt._account, evt._password, "modifyDirectoryUser",
					evt._account, password, evt._firstName, evt._lastName, evt._organization, evt._email);
			// The saved account is renamed only after the directory took the change, and only when
			// the email differs from the account.
			if (!evt._email.equals(evt._account))
				getProfile().updatePrincipal(evt._account, evt._email, evt._serverId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Changes the password of the user of the account (its email); a saved password is replaced
	 * by the new one.
	 */
	public void handleChangeDirectoryUserPasswordEvt(ChangeDirectoryUserPasswordEvt evt) {
		ChangeDirectoryUserPasswordRepEvt rep = new ChangeDirectoryUserPasswordRepEvt();
		try {
			call(evt, evt._serverId, evt._account, evt._oldPassword, "changeDirectoryUserPassword", evt._account,
					evt._oldPassword, evt._newPassword);
			// A saved password is replaced only if one was saved; none is added otherwise.
			if (getProfile().getPassword(evt._account, evt._serverId) != null)
				getProfile().updatePassword(evt._account, evt._newPassword, evt._serverId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Makes the cloud folder of the user of the directory named (the folder's id is the name).
	 */
	public void handleCreateCloudFolderEvt(CreateCloudFolderEvt evt) {
		CreateCloudFolderRepEvt rep = new CreateCloudFolderRepEvt();
		try {
			rep._resourceInfo = (ResourceInfo) call(evt, evt._serverId, evt._account, evt._password,
					"createCloudFolder", evt._principalName);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The accounts and passwords the user saved.
	 */
	private static XmlProfileHelper getProfile() {
		// The profile is kept in the local store's working directory.
		return XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
	}

	private void register(ModuleEvt evt, String handler) {
		_core.registerForModuleEvt(this, evt, this, handler, 17);
	}

	private boolean isLocal(ObjectId serverId) {
		return _store.getServerId().equals(serverId);
	}

	/**
	 * Has the server's store carry out the operation: the local store itself, or a known place
	 * through its resource service. When a place refuses the account (ResioXcp 55), the accounts
	 * typed before for the place are tried; then, if the request's "acl.xcp.helper" says to ask,
	 * the user is asked for one until the place takes it or the user cancels.
	 *
	 * @throws ResioXcp 25 for a server that is not known
	 */
	private Object call(ModuleEvt evt, ObjectId serverId, String account, String password, String operation,
			Object... args) throws ResioXcp {
		// The local store carries out every operation itself, without accounts and without
		// retries; only places go through RequestHandler, so only they can refuse an account with
		// ResioXcp 55.
		if (isLocal(serverId))
			return _store.invoke(operation, args);
		// An unknown server fails with ResioXcp 25 before anything is sent. Callers that look the
		// server up again after a call can therefore count on finding it.
		if (ServerManager.getInstance().getServerInfoById(String.valueOf(serverId)) == null)
			throw new ResioXcp(25, String.valueOf(serverId));
		// The accounts typed for the place are taken once, at the start, and each is tried at most
		// once, in order. After they run out, every further 55 leads to the prompt.
		Enumeration typed = RequestHandler.getAccountsList(serverId).elements();
		boolean asked = false;
		while (true) {
			try {
				Object result = RequestHandler.send(serverId, account, password, operation, args);
				// Only an account the user typed into the prompt is added to the place's list, and
				// only once the place has taken it. Accounts from the list are there already.
				if (asked)
					RequestHandler.addAccount(serverId, account, password);
				return result;
			} catch (ResioXcp xcp) {
				// Only a refused account (55) leads to another try; any other failure goes
				// straight back to the caller.
				if (xcp.getCode() != 55)
					throw xcp;
				if (typed.hasMoreElements()) {
					Vector accountPassword = (Vector) typed.nextElement();
					account = (String) accountPassword.elementAt(0);
					password = (String) accountPassword.elementAt(1);
					continue;
				}
				ACLXcpHelper helper = (ACLXcpHelper) evt.getTrans("acl.xcp.helper");
				if (helper == null || !helper.isPromptUser())
					throw xcp;
				// The information of a 55 is read as a folder id and a permission, separated by
				// one space. The prompt is given those two.
				String[] folderAndPermission = xcp.getInformation().split(" ");
				AccountPassword ap = BasicMod.promptForAccountPassword(helper, serverId,
						new ObjectId(folderAndPermission[0]), folderAndPermission[1], true);
				// A cancelled prompt gives null, and the place's last refusal goes back to the
				// caller.
				if (ap == null)
					throw xcp;
				account = ap._account;
				password = ap._password;
				// The loop ends on success, on a failure other than 55, or when the user cancels.
				asked = true;
			}
		}
	}

	/**
	 * A reader of a place's resource reads it from the place's web server.
	 */
	private ResourceReader getResourceReader(ModuleEvt evt, ObjectId serverId, String account, String password,
			ObjectId folderId, ObjectId id, String partName) throws ResioXcp {
		ResourceReader reader = (ResourceReader) call(evt, serverId, account, password, "getResourceReader", folderId,
				id, partName);
		// The local store's reader is handed back unchanged.
		if (isLocal(serverId))
			return reader;
		// The place's base URL is followed directly by the id. A part is asked for by appending
		// "&partname=" and the part's name.
		String url = FolderFetcher.getServerBaseURL(serverId) + id;
		Hashtable parts = new Hashtable();
		try {
			// The keys of the secondary readers are part names. Each part gets a reader of its own
			// URL, and null means no parts.
			if (reader.getSecondaryResourceReaders() != null)
				for (Object part : reader.getSecondaryResourceReaders().keySet())
					parts.put(part, new ResourceReader(reader.getResourceInfo(), new URL(url + "&partname=" + part), null));
			return new ResourceReader(reader.getResourceInfo(),
					new URL(partName == null || partName.length() == 0 ? url : url + "&partname=" + partName), parts);
		} catch (MalformedURLException xcp) {
			// A URL that cannot be built is reported here as ResioXcp 25.
			throw new ResioXcp(25, xcp);
		}
	}

	/**
	 * Copies the entry of one store into a folder of another: a folder is made anew with copies of
	 * all it holds; a resource's content and parts are read and saved.
	 */
	private ResourceInfo copyAcross(CopyResourceEvt evt, ObjectId srcId, ObjectId dstFolderId, ResourceInfo newRI)
			throws ResioXcp {
		ResourceInfo src = (ResourceInfo) call(evt, evt._srcServerId, evt._srcAccount, evt._srcPassword,
				"getResourceInfo", srcId);
		// With no new info given, the copy gets the source's info with a fresh id. Recursive calls
		// always pass null, so every copied child also gets a new id.
		if (newRI == null) {
			newRI = (ResourceInfo) src.clone();
			newRI.setNewResourceId(new ObjectId());
		}
		// A given map takes the place of the source's content; no folder contents and no parts are
		// copied then.
		if (evt._cmap != null)
			return (ResourceInfo) call(evt, evt._dstServerId, evt._dstAccount, evt._dstPassword, "saveResource",
					dstFolderId, newRI, evt._cmap, evt._overwrite);
		if (PrivServer.isFolder(src)) {
			// The folder's contents are listed on the source before the copy is made. Each child
			// is then copied into the new folder's id, not into the destination folder.
			Vector toc = (Vector) call(evt, evt._srcServerId, evt._srcAccount, evt._srcPassword, "getFolderTOC", srcId);
			ResourceInfo copy = (ResourceInfo) call(evt, evt._dstServerId, evt._dstAccount, evt._dstPassword,
					"createFolder", dstFolderId, newRI);
			for (Object o : toc)
				copyAcross(evt, ((ResourceInfo) o).getResourceId(), copy.getResourceId(), null);
			return copy;
		}
		ResourceReader reader = getResourceReader(evt, evt._srcServerId, evt._srcAccount, evt._srcPassword,
				src.getCachedProjectId(), srcId, null);
		ResourceInfo copy = null;
		Hashtable parts = reader.getSecondaryResourceReaders();
		// Parts are saved before the main content. The first save uses the request's overwrite
		// flag; every later save overwrites, so each part lands on the resource the first save
		// made. For two parts the flags are: request's flag, true, and true for the content.
		for (Object part : parts == null ? new Vector() : parts.keySet())
			copy = (ResourceInfo) call(evt, evt._dstServerId, evt._dstAccount, evt._dstPassword, "saveResource",
					dstFolderId, newRI, part, readBytes((ResourceReader) parts.get(part)),
					evt._overwrite || copy != null);
		// The main content is saved under a null part name, on top of any parts already saved.
		copy = (ResourceInfo) call(evt, evt._dstServerId, evt._dstAccount, evt._dstPassword, "saveResource",
				dstFolderId, newRI, null, readBytes(reader), evt._overwrite || copy != null);
		return copy;
	}

	/**
	 * A place's info: its root folder, found and read with the account given.
	 */
	private PlaceInfo getPlaceInfo(ModuleEvt evt, ServerInfo si, String account, String password) throws ResioXcp {
		ObjectId serverId = new ObjectId(si.getServerId());
		// Two calls: first the root's id, then that root's info.
		ObjectId rootId = (ObjectId) call(evt, serverId, account, password, "getRootFolderId");
		return new PlaceInfo(si, (ResourceInfo) call(evt, serverId, account, password, "getResourceInfo", rootId));
	}

	private static byte[] readBytes(ResourceReader reader) throws ResioXcp {
		try {
			// A reader whose URL cannot be built fails with ResioXcp 38.
			return readBytes(reader.getURLToResource());
		} catch (MalformedURLException xcp) {
			throw new ResioXcp(38, xcp);
		}
	}

	private static byte[] readBytes(URL url) throws ResioXcp {
		// The stream is closed whether or not the read succeeds, and the whole resource is held in
		// memory.
		try (InputStream is = url.openStream()) {
			return is.readAllBytes();
		} catch (IOException xcp) {
			throw new ResioXcp(38, xcp);
		}
	}

	/**
	 * The map the reader reads, drawn at most THUMBNAIL_SIZE pixels wide and high, as PNG; null if
	 * it cannot be drawn.
	 */
	public static byte[] drawThumbnail(ResourceReader reader) {
		try {
			ConceptMap cm = (ConceptMap) reader.readResource();
			SimpleCMapComp comp = new SimpleCMapComp((GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
			Dimension size = comp.getPreferredSize();
			// The scale never goes above 1, so small maps are not enlarged, and the inner max
			// keeps an empty map from dividing by zero. A 400x200 map scales by 0.2 to 80x40; a
			// 50x30 map stays 50x30.
			double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(1, Math.max(size.width, size.height)));
			// The casts round down, and the max keeps each side at least 1 pixel: a 0x0 map is
			// drawn 1x1.
			comp.setSize(Math.max(1, (int) (size.width * scale)), Math.max(1, (int) (size.height * scale)));
			comp.redrawMap();
			BufferedImage image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			// A TYPE_INT_RGB image has no alpha and starts black, so it is filled white before the
			// map is painted.
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			comp.paint(g);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			return bytes.toByteArray();
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
	}

	private static final int THUMBNAIL_SIZE = 80;
	/**
	 * Folders and knowledge models share the main type "x-nlk-project" and differ only by subtype.
	 */
	private static final MIMEType MAP_MIME_TYPE = new MIMEType("x-cmap", "x-storable");
	private static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");
	private static final MIMEType KNOWLEDGE_MODEL_MIME_TYPE = new MIMEType("x-nlk-project", "x-nlk-knowledgemodel");

	/**
	 * One RawClient is shared by everything that calls getRawClient.
	 */
	private static final RawClient _rawClient = new RawClient();

	private Core _core;
	private PrivServer _store;
}
