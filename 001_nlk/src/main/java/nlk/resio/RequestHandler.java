package nlk.resio;

import edu.cyverix.io.CommException;
import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerManager;

/**
 * Talks to the services of the known servers (places), and keeps the accounts the user typed for
 * each server in this session. A request to a server's "ResourceService" is one serialised
 * Object[]{operation, client id, account, password, arguments...}; the answer is the result or a
 * ResioXcp.
 */
public class RequestHandler {

	/**
	 * @throws CommException if the server is not known or cannot be reached
	 */
	public static CommHelper talkToService(ObjectId serverId, String service) throws CommException {
		ServerInfo si = ServerManager.getInstance().getServerInfoById(String.valueOf(serverId));
		// An id ServerManager does not know becomes a CommException, which send turns into
		// ResioXcp 25.
		if (si == null)
			throw new CommException("unknown server " + serverId, null);
		return RequestSender.talkToService(si.toHostConnectionInfo(), service, TIMEOUT);
	}

	/**
	 * Has the server's store carry out the operation.
	 *
	 * @throws ResioXcp the server's answer, or 25 if it cannot be reached
	 */
	public static Object send(ObjectId serverId, String account, String password, String operation, Object... args)
			throws ResioXcp {
		// The server reads the first four slots by position, so the arguments start at 4; two
		// arguments give a six-slot array.
		Object[] request = new Object[args.length + 4];
		request[0] = operation;
		request[1] = CLIENT_ID;
		request[2] = account;
		request[3] = password;
		System.arraycopy(args, 0, request, 4, args.length);
		CommHelper helper = null;
		Object reply;
		try {
			helper = talkToService(serverId, "ResourceService");
			helper.sendObject(request);
			reply = helper.receiveObject();
		} catch (Exception xcp) {
			throw new ResioXcp(25, xcp);
		} finally {
			// helper is still null if talkToService threw, so only an opened connection is closed.
			if (helper != null)
				helper.closeConnection();
		}
		// A ResioXcp comes back as the reply object and is thrown here, not returned.
		if (reply instanceof ResioXcp)
			throw (ResioXcp) reply;
		return reply;
	}

	/**
	 * The accounts typed for the server in this session, each a Vector{account, password}.
	 */
	public static synchronized Vector getAccountsList(ObjectId serverId) {
		Vector accounts = _accounts.get(serverId);
		// A clone, so callers can walk or change it without holding this class's lock.
		return accounts == null ? new Vector() : (Vector) accounts.clone();
	}

	public static synchronized void addAccount(ObjectId serverId, String account, String password) {
		Vector accountPassword = new Vector();
		accountPassword.addElement(account);
		accountPassword.addElement(password);
		Vector accounts = _accounts.computeIfAbsent(serverId, id -> new Vector());
		// Vector equality compares the elements, so the same pair typed before is removed. The
		// list stays most recent first, with no repeated pair.
		accounts.remove(accountPassword);
		accounts.insertElementAt(accountPassword, 0);
	}

	/**
	 * Forgets the accounts typed in this session.
	 */
	public static synchronized void resetTransientAccounts() {
		_accounts.clear();
	}

	private static final int TIMEOUT = 30000;
	/** Tells the servers which requests come from this program, e.g. to keep its locks apart. */
	private static final String CLIENT_ID = new ObjectId().toString();

	private static final Hashtable<ObjectId, Vector> _accounts = new Hashtable<>();
}
