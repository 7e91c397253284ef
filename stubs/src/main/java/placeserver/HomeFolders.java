package placeserver;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

/**
 * The home folders of a place (PlaceServer --home-folders). The folder "Home Folders" in the root
 * of the store holds the users' default home folders; any folder of the place can be made the home
 * folder of a user, one a user, who is named by an email address. The directory is the root's
 * folder whose info has DIRECTORY_KEY; a home folder's info has its user's address under
 * OWNER_KEY. A store without the directory has none of these operations (ResioXcp 49).
 */
class HomeFolders {

	/** The attribute of a ping's ServerInfo that tells a place with home folders. */
	static final String SUPPORTS_KEY = "supports.home.folders.directory";
	static final String DIRECTORY_KEY = "home.folders.directory";
	static final String OWNER_KEY = "home.folder.email";

	/**
	 * Gives the store its home folders directory if it has none: a root folder "Home Folders",
	 * the one there if there is one.
	 */
	static ObjectId makeDirectory(PrivServer store) throws ResioXcp {
		ObjectId id = directoryId(store);
		if (id != null)
			return id;
		ResourceInfo ri = new ResourceInfo("Home Folders", "", "", "", FOLDER_MIME_TYPE);
		try {
			ri = store.createFolder(store.getRootFolderId(), ri);
		} catch (ResioXcp xcp) {
			if (xcp.getCode() != 26)
				throw xcp;
			ri = store.getResourceInfo(new ObjectId(xcp.getMessage()));
		}
		ri.put(DIRECTORY_KEY, Boolean.TRUE);
		return store.setResourceInfo(ri.getResourceId(), ri).getResourceId();
	}

	/**
	 * The operations, each after checking the account against the folder concerned:
	 * getServerDefaultHomeFoldersDirectoryId() answers the directory's id;
	 * createDefaultUserHomeFolder(folder, info, email, access list or null) makes the user's home
	 * folder in the folder (ResioXcp 117 with the id of the user's home folder if there is one);
	 * setUserHomeFolder(folder, email, replace) makes the folder the user's home folder (ResioXcp 26
	 * with the id of the user's other home folder unless it is to be replaced) and answers the
	 * folder's new info, the former home folder's new info or null, and the folder's info before;
	 * unsetUserHomeFolder(email) answers the former home folder's new info and its info before.
	 */
	static Object carryOut(PrivServer store, String operation, String account, String password, Object[] args)
			throws ResioXcp {
		ObjectId directoryId = directoryId(store);
		if (directoryId == null)
			throw new ResioXcp(49, operation);
		switch (operation) {
		case "getServerDefaultHomeFoldersDirectoryId":
			store.checkPermission(directoryId, account, password, "read");
			return directoryId;
		case "createDefaultUserHomeFolder": {
			store.checkPermission((ObjectId) args[0], account, password, "add_folder");
			ResourceInfo existing = homeFolderOf(store, store.getRootFolderId(), (String) args[2]);
			if (existing != null)
				throw new ResioXcp(117, existing.getResourceId().toString());
			ResourceInfo ri = (ResourceInfo) args[1];
			ri.put(OWNER_KEY, args[2]);
			ResourceInfo made = store.createFolder((ObjectId) args[0], ri);
			if (args[3] != null)
				store.setProjectAclInfo(made.getResourceId(), (ProjectAclInfo) args[3]);
			return made;
		}
		case "setUserHomeFolder": {
			ResourceInfo original = store.getResourceInfo((ObjectId) args[0]);
			if (!PrivServer.isFolder(original))
				throw new ResioXcp(6, args[0].toString());
			ResourceInfo former = homeFolderOf(store, store.getRootFolderId(), (String) args[1]);
			if (former != null && former.getResourceId().equals(original.getResourceId()))
				return new ResourceInfo[] { original, null, original };
			if (former != null && !(Boolean) args[2])
				throw new ResioXcp(26, former.getResourceId().toString());
			ResourceInfo marked = mark(store, original, (String) args[1], account, password);
			return new ResourceInfo[] { marked, former == null ? null : mark(store, former, null, account, password),
					original };
		}
		case "unsetUserHomeFolder": {
			ResourceInfo former = homeFolderOf(store, store.getRootFolderId(), (String) args[0]);
			if (former == null)
				throw new ResioXcp(39, (String) args[0]);
			return new ResourceInfo[] { mark(store, former, null, account, password), former };
		}
		default:
			throw new ResioXcp(49, operation);
		}
	}

	private static ObjectId directoryId(PrivServer store) throws ResioXcp {
		for (Object o : store.getFolderTOC(store.getRootFolderId()))
			if (((ResourceInfo) o).get(DIRECTORY_KEY) != null)
				return ((ResourceInfo) o).getResourceId();
		return null;
	}

	/**
	 * The home folder of the user in the folder or below it, or null.
	 */
	private static ResourceInfo homeFolderOf(PrivServer store, ObjectId folderId, String email) throws ResioXcp {
		for (Object o : store.getFolderTOC(folderId)) {
			ResourceInfo ri = (ResourceInfo) o;
			if (!PrivServer.isFolder(ri))
				continue;
			if (email != null && email.equalsIgnoreCase((String) ri.get(OWNER_KEY)))
				return ri;
			ResourceInfo found = homeFolderOf(store, ri.getResourceId(), email);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Makes the folder the home folder of the user, or of none for a null email.
	 */
	private static ResourceInfo mark(PrivServer store, ResourceInfo folder, String email, String account,
			String password) throws ResioXcp {
		store.checkPermission(folder.getResourceId(), account, password, "modify_delete_folder");
		ResourceInfo ri = (ResourceInfo) folder.clone();
		ri.put(OWNER_KEY, email);
		return store.setResourceInfo(ri.getResourceId(), ri);
	}

	private static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");
}
