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
import java.util.Vector;

import javax.imageio.ImageIO;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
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
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;
import nlk.util.SimpleCMapComp;
import nlk.util.Thumbnail;

/**
 * Answers the storage requests of the other modules (nlk.event.resourceManager) and the lock
 * requests, from the local store (PrivServer). A request for another server is answered with
 * ResioXcp 25. Announces ResMngrReadyEvt once the program has started.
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
		register(new GetThumbnailsEvt(), "handleGetThumbnailsEvt");
		register(new LockResourceEvt(), "handleLockResourceEvt");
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
		_core.postModuleEvt(new ResMngrReadyEvt(this));
	}

	public void handleGetLocalInfoEvt(GetLocalInfoEvt evt) {
		GetLocalInfoRepEvt rep = new GetLocalInfoRepEvt(this);
		try {
			rep._resourceInfo = _store.getResourceInfo(_store.getRootFolderId());
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetFolderTOCEvt(GetFolderTOCEvt evt) {
		GetFolderTOCRepEvt rep = new GetFolderTOCRepEvt(this);
		try {
			rep._folderTOC = store(evt._serverId).getFolderTOC(evt._folderId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetResourceInfoEvt(GetResourceInfoEvt evt) {
		GetResourceInfoRepEvt rep = new GetResourceInfoRepEvt(this);
		try {
			rep._resourceInfo = store(evt._serverId).getResourceInfo(evt._resourceId);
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
			rep._folderPath = store(evt._serverId).getPathToResource(evt._resourceId);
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
			Vector path = store(evt._serverId).getPathToResource(evt._resourceId);
			rep._folderPath = new Vector();
			for (int i = evt._includeResourceName ? 0 : 1; i < path.size(); i++)
				rep._folderPath.addElement(((ResourceInfo) path.elementAt(i)).getResourceName());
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
			Vector path = store(evt._serverId).getPathToResource(evt._resourceId);
			Vector names = new Vector();
			rep._kmPath = new Vector();
			for (int i = evt._includeResourceName ? 0 : 1; i < path.size(); i++) {
				ResourceInfo ri = (ResourceInfo) path.elementAt(i);
				names.addElement(ri.getResourceName());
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

	/**
	 * The local store has no access lists, so a new folder's list is empty.
	 */
	public void handleGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt) {
		GetDefaultProjectAclInfoRepEvt rep = new GetDefaultProjectAclInfoRepEvt(this);
		try {
			store(evt._serverId);
			rep._defaultProjectAclInfo = new ProjectAclInfo();
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleCreateFolderEvt(CreateFolderEvt evt) {
		CreateFolderRepEvt rep = new CreateFolderRepEvt(this);
		try {
			ResourceInfo ri = new ResourceInfo(evt._name, evt._description, evt._owner, evt._creator,
					evt._isKnowledgeModel ? KNOWLEDGE_MODEL_MIME_TYPE : FOLDER_MIME_TYPE);
			if (evt._keywords != null)
				ri.setKeywords(evt._keywords);
			rep._resourceInfo = store(evt._serverId).createFolder(evt._folderId, ri);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Saves the resource, or the data at the URL (as the part named, if any).
	 */
	public void handleSaveResourceEvt(SaveResourceEvt evt) {
		SaveResourceRepEvt rep = new SaveResourceRepEvt(this);
		try {
			PrivServer store = store(evt._serverId);
			if (evt._resource != null)
				rep._resourceInfo = store.saveResource(evt._folderId, evt._resourceInfo, evt._resource, evt._overwrite);
			else
				rep._resourceInfo = store.saveResource(evt._folderId, evt._resourceInfo, evt._partName, evt._url,
						evt._overwrite);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleRemoveResourceEvt(RemoveResourceEvt evt) {
		RemoveResourceRepEvt rep = new RemoveResourceRepEvt(this);
		rep._serverId = evt._serverId;
		rep._resourceId = evt._resourceId;
		try {
			store(evt._serverId).removeResource(evt._resourceId);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Copies within the local store; the copy holds the request's map instead of the source's
	 * content if one is given.
	 */
	public void handleCopyResourceEvt(CopyResourceEvt evt) {
		CopyResourceRepEvt rep = new CopyResourceRepEvt(this);
		rep._serverId = evt._dstServerId;
		try {
			store(evt._srcServerId);
			rep._resourceInfo = store(evt._dstServerId).copyResource(evt._srcResourceId, evt._dstFolderId,
					evt._dstResourceInfo, evt._cmap, evt._overwrite);
			rep._resourceId = rep._resourceInfo.getResourceId();
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleMoveResourceEvt(MoveResourceEvt evt) {
		MoveResourceRepEvt rep = new MoveResourceRepEvt(this);
		rep._serverId = evt._srcServerId;
		rep._resourceId = evt._srcResourceId;
		try {
			rep._resourceInfo = store(evt._srcServerId).moveResource(evt._srcResourceId, evt._dstFolderId,
					evt._overwrite);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleSetResourceInfoEvt(SetResourceInfoEvt evt) {
		SetResourceInfoRepEvt rep = new SetResourceInfoRepEvt(this);
		try {
			rep._resourceInfo = store(evt._serverId).setResourceInfo(evt._resourceId, evt._resourceInfo);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetResourceReaderEvt(GetResourceReaderEvt evt) {
		GetResourceReaderRepEvt rep = new GetResourceReaderRepEvt(this);
		try {
			rep._resourceReader = store(evt._serverId).getResourceReader(evt._folderId, evt._resourceId,
					evt._partName);
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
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
			PrivServer store = store(evt._serverId);
			rep._thumbnails = new Vector();
			for (Object id : evt._resourceIds)
				rep._thumbnails.addElement(new Thumbnail((ObjectId) id, Thumbnail.DONE, drawThumbnail(store, (ObjectId) id)));
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * A local resource can always be locked for editing.
	 */
	public void handleLockResourceEvt(LockResourceEvt evt) {
		LockResourceRepEvt rep = new LockResourceRepEvt(this);
		try {
			store(evt._serverId).getResourceInfo(evt._resourceId);
			rep._lockToken = new LockToken(evt._serverId, evt._resourceId, new LockToken.LockInfo(false, null));
		} catch (ResioXcp xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	private void register(ModuleEvt evt, String handler) {
		_core.registerForModuleEvt(this, evt, this, handler, 17);
	}

	/**
	 * @throws ResioXcp 25 for a server other than the local store
	 */
	private PrivServer store(ObjectId serverId) throws ResioXcp {
		if (!_store.getServerId().equals(serverId))
			throw new ResioXcp(25, String.valueOf(serverId));
		return _store;
	}

	private static byte[] drawThumbnail(PrivServer store, ObjectId id) {
		try {
			ResourceInfo ri = store.getResourceInfo(id);
			if (!ri.getResourceMIMETypeRef().equals(MAP_MIME_TYPE))
				return null;
			ConceptMap cm = (ConceptMap) store.getResourceReader(ri.getCachedProjectId(), id).readResource();
			SimpleCMapComp comp = new SimpleCMapComp((GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
			Dimension size = comp.getPreferredSize();
			double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(1, Math.max(size.width, size.height)));
			comp.setSize(Math.max(1, (int) (size.width * scale)), Math.max(1, (int) (size.height * scale)));
			comp.redrawMap();
			BufferedImage image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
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
	private static final MIMEType MAP_MIME_TYPE = new MIMEType("x-cmap", "x-storable");
	private static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");
	private static final MIMEType KNOWLEDGE_MODEL_MIME_TYPE = new MIMEType("x-nlk-project", "x-nlk-knowledgemodel");

	private static final RawClient _rawClient = new RawClient();

	private Core _core;
	private PrivServer _store;
}
