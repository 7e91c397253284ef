package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AccountPassword;
import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

/**
 * The local store ("My Cmaps"): folders and resources on disk in the folder "store" of the working
 * directory. "server.id" holds the store's server id and "root.info" the info of the root folder.
 * Each folder has a directory named by its id that holds, for each of its entries, the serialised
 * ResourceInfo ("id.info"), the content ("id.res"; a stored object is serialised) and the extra
 * parts ("id.part-name.part"). Names are unique in a folder per type (any folder counts as one
 * type).
 */
public class PrivServer {

	public static synchronized PrivServer getPrivServer() {
		if (_privServer == null)
			_privServer = new PrivServer(new File(getWorkingDirectory(), "store"));
		return _privServer;
	}

	public static String getWorkingDirectory() {
		return CMapSettings.getCMapSettings().getWorkingDirectory();
	}

	/**
	 * Opens the store kept in dir, or makes an empty one there with a new server id.
	 */
	public PrivServer(File dir) {
		_dir = dir;
		try {
			File idFile = new File(dir, "server.id");
			if (!idFile.exists()) {
				ResourceInfo root = new ResourceInfo("My Cmaps", "", System.getProperty("user.name"),
						System.getProperty("user.name"), FOLDER_MIME_TYPE);
				root.setTimeResourceAddedRef(new ExtDate());
				root.setTimeResourceModifiedRef(root.getTimeResourceAddedRef());
				new File(dir, root.getResourceId().toString()).mkdirs();
				writeObject(new File(dir, "root.info"), root);
				Files.writeString(idFile.toPath(), "C:" + new ObjectId());
			}
			_serverId = new ObjectId(Files.readString(idFile.toPath()).trim());
			_rootFolderId = ((ResourceInfo) readObject(new File(dir, "root.info"))).getResourceId();
		} catch (IOException | ClassNotFoundException xcp) {
			throw new UncheckedIOException(new IOException("cannot open the store in " + dir, xcp));
		}
		for (File folderDir : dir.listFiles(File::isDirectory))
			for (String name : folderDir.list((d, n) -> n.endsWith(".info")))
				_parents.put(new ObjectId(name.substring(0, name.length() - 5)), new ObjectId(folderDir.getName()));
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getRootFolderId() throws ResioXcp {
		return _rootFolderId;
	}

	/**
	 * The info of a folder or resource, with the store's server id and its folder cached. The
	 * size of a folder is its number of entries.
	 *
	 * @throws ResioXcp 39 if the store has no such entry
	 */
	public synchronized ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp {
		ObjectId folderId = _parents.get(id);
		File file;
		if (id.equals(_rootFolderId))
			file = new File(_dir, "root.info");
		else if (folderId != null)
			file = new File(folderDir(folderId), id + ".info");
		else
			throw new ResioXcp(39, id.toString());
		ResourceInfo ri;
		try {
			ri = (ResourceInfo) readObject(file);
		} catch (IOException | ClassNotFoundException xcp) {
			throw new ResioXcp(38, xcp);
		}
		ri.cacheServerId(_serverId);
		ri.cacheProjectId(folderId);
		// a map's file name, as a map saved on its own would be called
		if ("x-cmap".equals(ri.getResourceMIMETypeRef().getMajorType()))
			ri.setFilename(ri.getResourceName() + ".cmap");
		if (isFolder(ri))
			ri.setResourceSize(folderDir(id).list((d, n) -> n.endsWith(".info")).length);
		return ri;
	}

	/**
	 * The infos of the entries of a folder.
	 *
	 * @throws ResioXcp 6 if there is no such folder
	 */
	public synchronized Vector getFolderTOC(ObjectId folderId) throws ResioXcp {
		if (!folderDir(folderId).isDirectory())
			throw new ResioXcp(6, folderId.toString());
		Vector toc = new Vector();
		for (String name : folderDir(folderId).list((d, n) -> n.endsWith(".info")))
			toc.addElement(getResourceInfo(new ObjectId(name.substring(0, name.length() - 5))));
		return toc;
	}

	public Vector getRootFolderTOC() throws ResioXcp {
		return getFolderTOC(_rootFolderId);
	}

	/**
	 * The infos of the entry and of the folders it is in, innermost first, ending with the root.
	 */
	public synchronized Vector getPathToResource(ObjectId id) throws ResioXcp {
		Vector path = new Vector();
		for (ObjectId f = id; f != null; f = _parents.get(f))
			path.addElement(getResourceInfo(f));
		return path;
	}

	/**
	 * @return the id of the entry of the folder with that name and type, or null if none
	 */
	public synchronized ObjectId findResourceIdByNameAndMIMEType(ObjectId folderId, String name, MIMEType mimeType)
			throws ResioXcp {
		for (Object o : getFolderTOC(folderId)) {
			ResourceInfo ri = (ResourceInfo) o;
			if (ri.getResourceName().equals(name) && ri.getResourceMIMETypeRef().equals(mimeType))
				return ri.getResourceId();
		}
		return null;
	}

	public ResourceReader getResourceReader(ObjectId folderId, ObjectId id) throws ResioXcp {
		return getResourceReader(folderId, id, null);
	}

	/**
	 * A reader of the content of a resource, which also reads its parts; or, for a part name, a
	 * reader of that part.
	 */
	public synchronized ResourceReader getResourceReader(ObjectId folderId, ObjectId id, String partName)
			throws ResioXcp {
		ResourceInfo ri = getResourceInfo(id);
		File dir = folderDir(ri.getCachedProjectId());
		if (partName != null && partName.length() > 0) {
			if (!isPlainName(id + "." + partName + ".part"))
				throw new IllegalArgumentException(partName);
			return new ResourceReader(ri, url(new File(dir, id + "." + partName + ".part")), null);
		}
		Hashtable parts = new Hashtable();
		String prefix = id + ".";
		for (File f : dir.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".part"))) {
			String name = f.getName();
			parts.put(name.substring(prefix.length(), name.length() - 5), new ResourceReader(ri, url(f), null));
		}
		return new ResourceReader(ri, url(new File(dir, id + ".res")), parts);
	}

	/**
	 * @throws ResioXcp 26 (with the id of the folder already there) if the parent folder has a
	 *         folder of that name
	 */
	public synchronized ResourceInfo createFolder(ObjectId parentId, ResourceInfo ri) throws ResioXcp {
		return put(parentId, ri, false, dir -> new File(_dir, ri.getResourceId().toString()).mkdir());
	}

	/**
	 * Stores the resource as the content of the entry ri in the folder, replacing the content of
	 * an entry with the same id.
	 *
	 * @param overwrite whether an other entry of the same name and type is replaced; if not,
	 *        ResioXcp 37 carries its id
	 */
	public synchronized ResourceInfo saveResource(ObjectId folderId, ResourceInfo ri, Resource res, boolean overwrite)
			throws ResioXcp {
		return put(folderId, ri, overwrite, dir -> writeObject(new File(dir, ri.getResourceId() + ".res"), res));
	}

	/**
	 * Stores the data at the URL as the content of the entry ri, or as its part of that name.
	 */
	public synchronized ResourceInfo saveResource(ObjectId folderId, ResourceInfo ri, String partName, URL url, boolean overwrite)
			throws ResioXcp {
		String fileName = (partName == null || partName.length() == 0) ? ri.getResourceId() + ".res"
				: ri.getResourceId() + "." + partName + ".part";
		return put(folderId, ri, overwrite, dir -> {
			try (InputStream is = url.openStream()) {
				Files.copy(is, new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		});
	}

	/**
	 * Stores the bytes as the content of the entry ri, or as its part of that name (a request from
	 * another machine, which cannot send a URL of its own).
	 */
	public synchronized ResourceInfo saveResource(ObjectId folderId, ResourceInfo ri, String partName, byte[] data,
			boolean overwrite) throws ResioXcp {
		String fileName = (partName == null || partName.length() == 0) ? ri.getResourceId() + ".res"
				: ri.getResourceId() + "." + partName + ".part";
		if (!isPlainName(fileName))
			throw new IllegalArgumentException(partName);
		return put(folderId, ri, overwrite, dir -> Files.write(new File(dir, fileName).toPath(), data));
	}

	/**
	 * Copies an entry, a folder with all it holds, into a folder.
	 *
	 * @param newRI the info of the copy; null for a copy of the source's info with a new id
	 * @param content what the copy holds instead of the source's content, or null
	 */
	public synchronized ResourceInfo copyResource(ObjectId id, ObjectId dstFolderId, ResourceInfo newRI, Resource content,
			boolean overwrite) throws ResioXcp {
		ResourceInfo src = getResourceInfo(id);
		if (newRI == null) {
			newRI = (ResourceInfo) src.clone();
			newRI.setNewResourceId(new ObjectId());
		}
		if (content != null)
			return saveResource(dstFolderId, newRI, content, overwrite);
		if (isFolder(src)) {
			Vector toc = getFolderTOC(id);
			ResourceInfo copy = createFolder(dstFolderId, newRI);
			for (Object o : toc)
				copyResource(((ResourceInfo) o).getResourceId(), copy.getResourceId(), null, null, overwrite);
			return getResourceInfo(copy.getResourceId());
		}
		File srcDir = folderDir(src.getCachedProjectId());
		String newId = newRI.getResourceId().toString();
		return put(dstFolderId, newRI, overwrite, dir -> {
			for (File f : srcDir.listFiles((d, n) -> isFileOf(n, id) && !n.endsWith(".info")))
				Files.copy(f.toPath(), new File(dir, newId + f.getName().substring(id.toString().length())).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
		});
	}

	public synchronized ResourceInfo moveResource(ObjectId id, ObjectId dstFolderId, boolean overwrite) throws ResioXcp {
		ResourceInfo ri = getResourceInfo(id);
		for (ObjectId f = dstFolderId; f != null; f = _parents.get(f))
			if (f.equals(id))
				throw new IllegalArgumentException(dstFolderId.toString());
		File srcDir = folderDir(ri.getCachedProjectId());
		return put(dstFolderId, ri, overwrite, dir -> {
			for (File f : srcDir.listFiles((d, n) -> isFileOf(n, id)))
				Files.move(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		});
	}

	/**
	 * Replaces the info of an entry (e.g. renames it).
	 */
	public synchronized ResourceInfo setResourceInfo(ObjectId id, ResourceInfo ri) throws ResioXcp {
		ResourceInfo old = getResourceInfo(id);
		return put(old.getCachedProjectId(), ri, false, dir -> {});
	}

	/**
	 * Removes an entry, a folder with all it holds.
	 */
	public synchronized void removeResource(ObjectId id) throws ResioXcp {
		ResourceInfo ri = getResourceInfo(id);
		if (isFolder(ri)) {
			for (Object o : getFolderTOC(id))
				removeResource(((ResourceInfo) o).getResourceId());
			folderDir(id).delete();
		}
		deleteFiles(folderDir(ri.getCachedProjectId()), id);
		_parents.remove(id);
	}

	/**
	 * Carries out the public operation of that name whose parameters take the arguments, for a
	 * request that names it (RequestHandler).
	 */
	public Object invoke(String operation, Object[] args) throws ResioXcp {
		for (Method m : PrivServer.class.getMethods()) {
			if (!m.getName().equals(operation) || m.getParameterCount() != args.length
					|| Modifier.isStatic(m.getModifiers()))
				continue;
			Class[] types = m.getParameterTypes();
			boolean fits = true;
			for (int i = 0; i < args.length && fits; i++)
				fits = args[i] == null ? !types[i].isPrimitive()
						: MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]);
			if (!fits)
				continue;
			try {
				return m.invoke(this, args);
			} catch (InvocationTargetException xcp) {
				if (xcp.getCause() instanceof ResioXcp)
					throw (ResioXcp) xcp.getCause();
				throw new ResioXcp(41, xcp.getCause());
			} catch (IllegalAccessException xcp) {
				throw new ResioXcp(49, xcp);
			}
		}
		throw new ResioXcp(49, operation);
	}

	/**
	 * The access list of a folder: its own, or else the level-1 default of its parent's list or
	 * the level-2 default of a list further up, or else an empty one that inherits. The root's
	 * own list, until one is set, lets anyone ("guest") do everything.
	 */
	public synchronized ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp {
		int level = 0;
		for (ObjectId f = folderId; f != null; f = _parents.get(f), level++) {
			ProjectAclInfo acl = ownProjectAclInfo(f);
			if (acl != null && level == 0)
				return acl;
			if (acl != null && acl.getDefaultProjectAclInfo(Math.min(level, 2)) != null)
				return (ProjectAclInfo) acl.getDefaultProjectAclInfo(Math.min(level, 2)).clone();
		}
		ProjectAclInfo acl = new ProjectAclInfo();
		if (folderId.equals(_rootFolderId)) {
			Vector perms = new Vector();
			perms.addElement("admin");
			acl.addEntry("guest", "guest", perms);
			acl.setInherit(false);
		}
		return acl;
	}

	public synchronized void setProjectAclInfo(ObjectId folderId, ProjectAclInfo acl) throws ResioXcp {
		getResourceInfo(folderId);
		try {
			writeObject(aclFile(folderId), acl);
		} catch (IOException xcp) {
			throw new ResioXcp(41, xcp);
		}
	}

	/**
	 * The access list a new folder in the folder gets.
	 */
	public ProjectAclInfo getDefaultProjectAclInfo(ObjectId parentId) throws ResioXcp {
		ProjectAclInfo parent = getProjectAclInfo(parentId);
		return parent.getDefaultProjectAclInfo(1) != null ? (ProjectAclInfo) parent.getDefaultProjectAclInfo(1).clone()
				: new ProjectAclInfo();
	}

	/**
	 * The entries of the list, together with those that hold in the parent folder if the list
	 * inherits; a null parent is the place above the root.
	 */
	public synchronized EffectivePermissions getEffectivePermissions(ObjectId parentId, ProjectAclInfo acl)
			throws ResioXcp {
		ProjectAclInfo effective = (ProjectAclInfo) acl.clone();
		if (acl.getInherit() && parentId != null) {
			ProjectAclInfo inherited = getEffectivePermissions(_parents.get(parentId),
					getProjectAclInfo(parentId))._projectAclInfo;
			for (Object entry : inherited.getPermissions().keySet())
				if (effective.getPermissionsForEntry((String) entry) == null) {
					AccountPassword ap = inherited.getAccountPasswordForEntry((String) entry);
					effective.addEntry((String) entry, ap == null ? null : ap._password,
							inherited.getPermissionsForEntry((String) entry));
				}
		}
		return new EffectivePermissions(effective);
	}

	public EffectivePermissions getEffectivePermissions(ObjectId folderId) throws ResioXcp {
		return getEffectivePermissions(_parents.get(folderId), getProjectAclInfo(folderId));
	}

	/**
	 * Checks that the account may do what the permission names in the folder of the entry (the
	 * entry itself if it is a folder). An entry "guest" holds for every account; "admin" allows
	 * everything.
	 *
	 * @throws ResioXcp 55, with the folder's id and the permission, if it may not
	 */
	public void checkPermission(ObjectId id, String account, String password, String permission) throws ResioXcp {
		ObjectId folderId = isFolder(getResourceInfo(id)) ? id : _parents.get(id);
		ProjectAclInfo acl = getEffectivePermissions(folderId)._projectAclInfo;
		for (String entry : new String[] { "guest", account == null ? "guest" : account }) {
			Vector perms = acl.getPermissionsForEntry(entry);
			AccountPassword ap = acl.getAccountPasswordForEntry(entry);
			if (perms != null && (perms.contains(permission) || perms.contains("admin"))
					&& (entry.equals("guest") || ap != null && ap._password.equals(password)))
				return;
		}
		throw new ResioXcp(55, folderId + " " + permission);
	}

	private ProjectAclInfo ownProjectAclInfo(ObjectId folderId) throws ResioXcp {
		File f = aclFile(folderId);
		try {
			return f.exists() ? (ProjectAclInfo) readObject(f) : null;
		} catch (IOException | ClassNotFoundException xcp) {
			throw new ResioXcp(38, xcp);
		}
	}

	/**
	 * A folder's own access list is kept beside its info.
	 */
	private File aclFile(ObjectId folderId) {
		return folderId.equals(_rootFolderId) ? new File(_dir, "root.acl")
				: new File(folderDir(_parents.get(folderId)), folderId + ".acl");
	}

	public static boolean isFolder(ResourceInfo ri) {
		return ri.getResourceMIMETypeRef().getMajorType().equals(FOLDER_MIME_TYPE.getMajorType());
	}

	/**
	 * Writes the files of an entry into the directory of its folder.
	 */
	private interface Content {
		void write(File dir) throws IOException;
	}

	/**
	 * Makes ri an entry of the folder: resolves a clash of names (an entry of the same name and
	 * type that is replaced keeps its id), writes the content, then the info with the times of the
	 * change, and drops the files an entry of that id had in another folder.
	 */
	private synchronized ResourceInfo put(ObjectId folderId, ResourceInfo ri, boolean overwrite, Content content)
			throws ResioXcp {
		ObjectId newId = ri.getResourceId();
		ObjectId id = newId;
		for (Object o : getFolderTOC(folderId)) {
			ResourceInfo other = (ResourceInfo) o;
			if (other.getResourceId().equals(newId) || !other.getResourceName().equals(ri.getResourceName()))
				continue;
			if (isFolder(ri) && isFolder(other))
				throw new ResioXcp(26, other.getResourceId().toString());
			if (other.getResourceMIMETypeRef().equals(ri.getResourceMIMETypeRef())) {
				if (!overwrite)
					throw new ResioXcp(37, other.getResourceId().toString());
				removeResource(other.getResourceId());
				id = other.getResourceId();
			}
		}
		ObjectId oldFolderId = _parents.get(newId);
		ResourceInfo stored = (ResourceInfo) ri.clone();
		stored.setNewResourceId(id);
		File dir = folderDir(folderId);
		try {
			content.write(dir);
			for (File f : dir.listFiles((d, n) -> !newId.equals(stored.getResourceId()) && isFileOf(n, newId)))
				f.renameTo(new File(dir, id + f.getName().substring(newId.toString().length())));
			ExtDate now = new ExtDate();
			// an entry new to the store that brings a time of its own (a copy) keeps it
			stored.setTimeResourceModifiedRef(oldFolderId == null && ri.getTimeResourceModifiedRef() != null
					? ri.getTimeResourceModifiedRef() : now);
			if (oldFolderId == null || stored.getTimeResourceAddedRef() == null)
				stored.setTimeResourceAddedRef(now);
			File res = new File(dir, id + ".res");
			if (res.exists())
				stored.setResourceSize(res.length());
			writeObject(new File(dir, id + ".info"), stored);
		} catch (IOException xcp) {
			throw new ResioXcp(41, xcp);
		}
		if (oldFolderId != null && !oldFolderId.equals(folderId))
			deleteFiles(folderDir(oldFolderId), newId);
		_parents.remove(newId);
		_parents.put(id, folderId);
		return getResourceInfo(id);
	}

	private File folderDir(ObjectId folderId) {
		return new File(_dir, folderId.toString());
	}

	private static boolean isFileOf(String fileName, ObjectId id) {
		return fileName.startsWith(id + ".");
	}

	private static boolean isPlainName(String fileName) {
		return new File(fileName).getName().equals(fileName);
	}

	private static void deleteFiles(File dir, ObjectId id) {
		for (File f : dir.listFiles((d, n) -> isFileOf(n, id)))
			f.delete();
	}

	private static URL url(File f) {
		try {
			return f.toURI().toURL();
		} catch (MalformedURLException xcp) {
			throw new IllegalArgumentException(xcp);
		}
	}

	private static Object readObject(File f) throws IOException, ClassNotFoundException {
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
			return ois.readObject();
		}
	}

	private static void writeObject(File f, Object o) throws IOException {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f))) {
			oos.writeObject(o);
		}
	}

	private static final MIMEType FOLDER_MIME_TYPE = new MIMEType("x-nlk-project", "x-binary");

	private static PrivServer _privServer;

	private final File _dir;
	private final ObjectId _serverId;
	private final ObjectId _rootFolderId;
	/** The folder of each entry, but the root folder. */
	private final Hashtable<ObjectId, ObjectId> _parents = new Hashtable<>();
}
