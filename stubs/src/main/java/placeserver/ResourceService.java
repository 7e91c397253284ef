package placeserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

/**
 * A stand-in for the resource service of a resource server ("Places"). It carries out the
 * requests of nlk.resio.RequestHandler (one serialised Object[]{operation, client id, account,
 * password, arguments...} a connection) on the server's store, after checking the account against
 * the access list of the folder concerned, and answers the result or the ResioXcp. It keeps one
 * write lock per resource: a resource locked by one client cannot be locked (ResioXcp 47) or
 * saved by another. The home folder requests are carried out by HomeFolders. The requests of the
 * cloud accounts are carried out by the server's user Directory, which checks the user's email
 * and password they carry.
 */
class ResourceService {

	static void serve(PrivServer store, Socket s, InputStream in) throws IOException {
		Object reply;
		try {
			reply = carryOut(store, (Object[]) new ObjectInputStream(in).readObject());
		} catch (ResioXcp xcp) {
			reply = xcp;
		} catch (ClassNotFoundException | ClassCastException xcp) {
			reply = new ResioXcp(49, xcp);
		}
		ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
		oos.writeObject(reply);
		oos.flush();
	}

	private static Object carryOut(PrivServer store, Object[] request) throws ResioXcp {
		String operation = (String) request[0];
		String client = (String) request[1];
		String account = (String) request[2];
		String password = (String) request[3];
		Object[] args = Arrays.copyOfRange(request, 4, request.length);
		Check check = (id, permission) -> {
			if (id != null)
				store.checkPermission((ObjectId) id, account, password, permission);
		};
		switch (operation) {
		case "getRootFolderId":
			break;
		case "getResourceInfo":
			check.check(store.getResourceInfo((ObjectId) args[0]).getCachedProjectId(), READ);
			break;
		case "getFolderTOC":
		case "getPathToResource":
		case "getProjectAclInfo":
		case "getDefaultProjectAclInfo":
		case "getEffectivePermissions":
			check.check(args[0], READ);
			break;
		case "getResourceReader":
			check.check(args[1], READ);
			break;
		case "createFolder":
			check.check(args[0], "add_folder");
			break;
		case "saveResource":
			check.check(args[0], WRITE_RESOURCES);
			checkLock(((ResourceInfo) args[1]).getResourceId(), client);
			break;
		case "copyResource":
			check.check(args[0], READ);
			check.check(args[1], WRITE_RESOURCES);
			break;
		case "moveResource":
			check.check(args[0], WRITE_RESOURCES);
			check.check(args[1], WRITE_RESOURCES);
			break;
		case "setResourceInfo":
		case "removeResource":
			check.check(args[0], PrivServer.isFolder(store.getResourceInfo((ObjectId) args[0])) ? "modify_delete_folder"
					: WRITE_RESOURCES);
			checkLock(args[0], client);
			break;
		case "setProjectAclInfo":
			check.check(args[0], "admin");
			break;
		case "lockResource":
			check.check(args[0], READ);
			synchronized (_locks) {
				checkLock(args[0], client);
				_locks.put(args[0], client);
			}
			return null;
		case "unlockResource":
			_locks.remove(args[0], client);
			return null;
		case "getServerDefaultHomeFoldersDirectoryId":
		case "createDefaultUserHomeFolder":
		case "setUserHomeFolder":
		case "unsetUserHomeFolder":
			return HomeFolders.carryOut(store, operation, account, password, args);
		case "authenticateUser":
		case "createDirectoryUser":
		case "confirmDirectoryUserEmail":
		case "modifyDirectoryUser":
		case "changeDirectoryUserPassword":
		case "createCloudFolder":
			return Directory.of(store).carryOut(operation, args);
		default:
			throw new ResioXcp(49, operation);
		}
		return store.invoke(operation, args);
	}

	/**
	 * @throws ResioXcp 47 if another client holds the resource's lock
	 */
	private static void checkLock(Object id, String client) throws ResioXcp {
		Object holder = _locks.get(id);
		if (holder != null && !holder.equals(client))
			throw new ResioXcp(47, String.valueOf(id));
	}

	private interface Check {
		void check(Object folderOrResourceId, String permission) throws ResioXcp;
	}

	private static final String READ = "read";
	private static final String WRITE_RESOURCES = "add_modify_delete_resources";

	/** The client that holds the lock of each locked resource. */
	private static final Hashtable<Object, String> _locks = new Hashtable<>();
}
