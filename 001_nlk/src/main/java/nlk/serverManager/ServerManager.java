package nlk.serverManager;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * The servers known to the program (the "Places"), by key, with where each was learnt of. It
 * starts empty.
 */
public class ServerManager {

	public static synchronized ServerManager getInstance() {
		if (_instance == null)
			_instance = new ServerManager();
		return _instance;
	}

	/**
	 * Adds the server, or replaces the one with the same key.
	 */
	public synchronized void addServer(ServerInfo si) {
		_entries.put(si.getKey(), new ServerEntry(si, new SourceInfo()));
	}

	public synchronized void removeServer(ServerInfo si) {
		_entries.remove(si.getKey());
	}

	public synchronized ServerInfo getServerInfoById(String serverId) {
		for (ServerEntry se : _entries.values())
			if (se.getServerInfoRef().getServerId().equals(serverId))
				return se.getServerInfoRef();
		return null;
	}

	public synchronized boolean containsServerById(String serverId) {
		return getServerInfoById(serverId) != null;
	}

	public synchronized ServerInfo getServerInfoByKey(String serviceType, String key) {
		ServerEntry se = _entries.get(key);
		return (se != null && se.getServiceType().equals(serviceType)) ? se.getServerInfoRef() : null;
	}

	/**
	 * The server whose web server is at the URL's host and port (80 if it names none).
	 */
	public synchronized ServerInfo getServerInfoByURL(URL url) {
		int port = (url.getPort() < 0) ? 80 : url.getPort();
		for (ServerEntry se : _entries.values()) {
			ServerInfo si = se.getServerInfoRef();
			if ((url.getHost().equalsIgnoreCase(si.getHostName()) || url.getHost().equals(si.getIPAddress()))
					&& si.getWebserverPortNumber() == port)
				return si;
		}
		return null;
	}

	/**
	 * @param serviceType the type of the servers to list; null for all
	 */
	public synchronized Enumeration getCachedListOfServers(String serviceType) {
		Vector list = new Vector();
		for (ServerEntry se : _entries.values())
			if (serviceType == null || se.getServiceType().equals(serviceType))
				list.addElement(se.getServerInfoRef());
		return list.elements();
	}

	/**
	 * Pings every known server and records whether it is up.
	 */
	public void refreshAll() {
		for (Enumeration e = getCachedListOfServers(null); e.hasMoreElements();) {
			ServerInfo si = (ServerInfo) e.nextElement();
			Object reply = CmapPingClient.sendPing(si.getServiceType(), si.toHostConnectionInfo(), PING_TIMEOUT);
			si.setStatus(reply != null ? ServerInfo.UP_ST : ServerInfo.DOWN_ST);
		}
	}

	private static final int PING_TIMEOUT = 30000;

	private static ServerManager _instance;

	private final Hashtable<String, ServerEntry> _entries = new Hashtable<>();
}
