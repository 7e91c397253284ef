package nlk.serverManager;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.CMapSettings;

/**
 * The servers known to the program (the "Places"), by key, with where each was learnt of: at
 * first use, those of the list of places (places.txt) and those the user added. The servers the
 * user added and the user's choices (preferred, hidden in "My Places") are kept in the settings by
 * server key, which stays when a ping brings a server's own id. Listeners hear of the servers of a
 * service type, and a timer checks their status by ping.
 */
public class ServerManager {

	/** The settings key of the servers the user added: a Hashtable of ServerInfo by server key. */
	public static final String USER_ADDED_SERVERS_KEY = "serverManager.userAddedServers";
	/** The settings key of the preferred flags: a Hashtable of Boolean by server key. */
	public static final String PREFERRED_KEY = "serverManager.preferred";
	/** The settings key of the hide-in-My-Places flags: a Hashtable of Boolean by server key. */
	public static final String HIDE_IN_MY_PLACES_KEY = "serverManager.hideInMyPlaces";

	/**
	 * Synchronized so that concurrent first calls make only one instance.
	 */
	public static synchronized ServerManager getInstance() {
		if (_instance == null)
			_instance = new ServerManager();
		return _instance;
	}

	/**
	 * Loads the "cmapV3" servers of the list of places, then the servers the user added, and
	 * gives them the flags kept in the settings.
	 */
	public ServerManager() {
		// The default list's servers go in first, so a user-added server with the same key
		// replaces its default entry.
		for (Enumeration e = DefaultList.getDefaultListOfServers("cmapV3"); e.hasMoreElements();)
			put(((ServerEntry) e.nextElement()).getServerInfoRef().getCopy());
		for (Object o : table(USER_ADDED_SERVERS_KEY).values()) {
			ServerInfo si = ((ServerInfo) o).getCopy();
			// A status kept in the settings is from an earlier run, so it starts as unknown until
			// pinged.
			si.setStatus(ServerInfo.UNKNOWN_ST);
			put(si);
		}
		Hashtable preferred = table(PREFERRED_KEY);
		Hashtable hide = table(HIDE_IN_MY_PLACES_KEY);
		// The flags are applied last so they reach default and user-added servers alike.
		for (ServerEntry se : _entries.values()) {
			if (preferred.containsKey(se.getKey()))
				se.getServerInfoRef().setPreferred(((Boolean) preferred.get(se.getKey())).booleanValue());
			if (hide.containsKey(se.getKey()))
				se.getServerInfoRef().setHideInMyPlaces(((Boolean) hide.get(se.getKey())).booleanValue());
		}
	}

	/**
	 * Adds the server as one the user added.
	 */
	public void addServer(ServerInfo si) {
		add(si, true);
	}

	/**
	 * Adds the server for this run only (it is not kept in the settings).
	 * 
	 * @param checkNow whether to check its status at once, on a thread of its own, rather than at
	 *        the next periodic check
	 */
	public void addServer(ServerInfo si, boolean checkNow) {
		add(si, false);
		if (checkNow)
			new Thread(() -> checkServer(si), "ServerManager check").start();
	}

	/**
	 * Adds the server, or replaces the one with the same key, and tells the listeners.
	 * 
	 * @param userAdded whether the user added it; the server and its flags are then kept in the
	 *        settings
	 */
	private void add(ServerInfo si, boolean userAdded) {
		// A new entry every time, so the old one sent with the event still shows the state before.
		ServerEntry se = new ServerEntry(si, new SourceInfo());
		ServerEntry old;
		synchronized (this) {
			old = _entries.put(si.getKey(), se);
			if (userAdded) {
				// The kept server's status is set to unknown, so no run's status is stored in the
				// settings.
				ServerInfo kept = si.getCopy();
				kept.setStatus(ServerInfo.UNKNOWN_ST);
				keep(USER_ADDED_SERVERS_KEY, si.getKey(), kept);
				keep(PREFERRED_KEY, si.getKey(), Boolean.valueOf(si.isPreferred()));
				keep(HIDE_IN_MY_PLACES_KEY, si.getKey(), Boolean.valueOf(si.getHideInMyPlaces()));
			}
		}
		// Replacing a server with the same key is reported as a status change, with the old entry.
		if (old == null)
			fire(new ServerEvent(ServerEvent.SERVER_ADDED, se, null));
		else
			fire(new ServerEvent(ServerEvent.SERVER_STATUS_CHANGED, se, old));
	}

	/**
	 * Removes the server, forgets it in the settings if the user added it, and tells the
	 * listeners.
	 */
	public void removeServer(ServerInfo si) {
		ServerEntry old;
		synchronized (this) {
			old = _entries.remove(si.getKey());
			// Only the server is dropped from the settings; the preferred and hide flags kept for
			// its key stay.
			if (table(USER_ADDED_SERVERS_KEY).containsKey(si.getKey()))
				keep(USER_ADDED_SERVERS_KEY, si.getKey(), null);
		}
		if (old != null)
			fire(new ServerEvent(ServerEvent.SERVER_REMOVED, old, null));
	}

	/**
	 * Makes the server one of the user's places, or not, and keeps that in the settings.
	 */
	public synchronized void setPreferred(ServerInfo si, boolean preferred) {
		// This changes the ServerInfo itself; no event is sent.
		si.setPreferred(preferred);
		keep(PREFERRED_KEY, si.getKey(), Boolean.valueOf(preferred));
	}

	/**
	 * Hides the server in "My Places", or not, and keeps that in the settings.
	 */
	public synchronized void setHideInMyPlaces(ServerInfo si, boolean hide) {
		si.setHideInMyPlaces(hide);
		keep(HIDE_IN_MY_PLACES_KEY, si.getKey(), Boolean.valueOf(hide));
	}

	/**
	 * serverId must not be null; the entries are searched one by one.
	 */
	public synchronized ServerInfo getServerInfoById(String serverId) {
		for (ServerEntry se : _entries.values())
			if (serverId.equals(se.getServerInfoRef().getServerId()))
				return se.getServerInfoRef();
		return null;
	}

	public synchronized boolean containsServerById(String serverId) {
		return getServerInfoById(serverId) != null;
	}

	public synchronized ServerInfo getServerInfoByKey(String serviceType, String key) {
		ServerEntry se = _entries.get(key);
		// A key alone does not match; the service type must match too.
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
		// A snapshot, so callers can walk it without holding the lock.
		Vector list = new Vector();
		for (ServerEntry se : _entries.values())
			if (serviceType == null || se.getServiceType().equals(serviceType))
				list.addElement(se.getServerInfoRef());
		return list.elements();
	}

	/**
	 * The listener hears at once of the known servers of the service type (as added), then of
	 * each server added, changed or removed. Their status is checked at once, then every
	 * statusPeriod ms.
	 * 
	 * @param locationPeriod how often to look for new servers; no server is looked for here
	 */
	public void addServerListener(String serviceType, ServerListener l, long locationPeriod, long statusPeriod) {
		// The servers already known are collected under the lock and sent after it is released, as
		// fire does.
		Vector<ServerEntry> known = new Vector<>();
		synchronized (this) {
			_listeners.addElement(new Registration(serviceType, l));
			for (ServerEntry se : _entries.values())
				if (se.getServiceType().equals(serviceType))
					known.addElement(se);
			// One daemon timer serves all listeners, so it never keeps the JVM running; each call
			// adds its own repeating task.
			if (_timer == null)
				_timer = new Timer("ServerManager status", true);
		}
		// These events are sent before the status task is scheduled, so its first changes follow
		// them.
		for (ServerEntry se : known)
			l.handleServerEvent(new ServerEvent(ServerEvent.SERVER_ADDED, se, null));
		// The first check runs at once; statusPeriod must be above 0, or Timer.schedule throws
		// IllegalArgumentException.
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// An exception would end the timer's thread and every later check.
				try {
					checkStatus(serviceType);
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		}, 0, statusPeriod);
	}

	/**
	 * Pings every known server and records whether it is up.
	 */
	public void refreshAll() {
		checkStatus(null);
	}

	/**
	 * Pings the servers of the type (null for all), one after the other.
	 */
	private void checkStatus(String serviceType) {
		// Each ping may take up to PING_TIMEOUT; servers added during a round wait for the next.
		for (Enumeration e = getCachedListOfServers(serviceType); e.hasMoreElements();)
			checkServer((ServerInfo) e.nextElement());
	}

	private void checkServer(ServerInfo si) {
		// The ping runs outside the lock, so a slow server does not hold up the other calls.
		Object reply = CmapPingClient.sendPing(si.getServiceType(), si.toHostConnectionInfo(), PING_TIMEOUT);
		updateStatus(si.getKey(), reply);
	}

	/**
	 * Puts what a ping replied (null if it failed) in the server's entry, a new one, and tells the
	 * listeners if anything changed.
	 */
	private void updateStatus(String key, Object reply) {
		ServerEvent evt;
		synchronized (this) {
			// The entry is looked up again, as it may have been removed or replaced during the
			// ping.
			ServerEntry old = _entries.get(key);
			if (old == null)
				return; // removed meanwhile
			ServerInfo si = afterPing(old.getServerInfoRef(), reply);
			// No event when the server after the ping equals the one before.
			if (si.equals(old.getServerInfoRef()))
				return;
			// A new entry rather than a change to the old one, so listeners holding the old entry
			// keep the earlier state.
			ServerEntry se = new ServerEntry(si, new SourceInfo());
			_entries.put(key, se);
			evt = new ServerEvent(ServerEvent.SERVER_STATUS_CHANGED, se, old);
		}
		fire(evt);
	}

	/**
	 * The server after a ping: down if there was no reply; else up, with the id, name, version,
	 * web server port and other attributes it replied, at the address and with the flags it had.
	 */
	private static ServerInfo afterPing(ServerInfo old, Object reply) {
		// Anything but a non-empty Vector changes only the status.
		if (!(reply instanceof Vector) || ((Vector) reply).isEmpty()) {
			ServerInfo si = old.getCopy();
			// A service that tells no more than that it is there answers "PING_OK".
			si.setStatus(PING_OK.equals(reply) ? ServerInfo.UP_ST : ServerInfo.DOWN_ST);
			return si;
		}
		// Only the first ServerInfo in the reply is used.
		ServerInfo r = (ServerInfo) ((Vector) reply).elementAt(0);
		// Host, registered IP address, port and service type stay as they were; the reply gives
		// name, organization, id, services and attributes.
		ServerInfo si = new ServerInfo(r.getServerName(), r.getServerOrg(), old.getHostName(), old.getRegIPAddress(),
				old.getPortNumber(), r.getServerId(), new Vector(Collections.list(r.getServices())),
				old.getServiceType(), new Hashtable(r.getAttributes()));
		si.setStatus(ServerInfo.UP_ST);
		si.setPreferred(old.isPreferred());
		si.setHideInMyPlaces(old.getHideInMyPlaces());
		if (old.getValidIpAddr() != null)
			si.setValidIpAddr(old.getValidIpAddr());
		return si;
	}

	/**
	 * Tells the listeners of the server's service type, outside the lock: they post module events
	 * whose handlers may wait for the event thread.
	 */
	private void fire(ServerEvent evt) {
		Vector<Registration> listeners;
		synchronized (this) {
			// Listeners are called on a copy, so one may add listeners or call back into this
			// manager while the event is sent.
			listeners = new Vector<>(_listeners);
		}
		for (Registration r : listeners)
			if (r._serviceType.equals(evt._serverEntry.getServiceType()))
				r._listener.handleServerEvent(evt);
	}

	private void put(ServerInfo si) {
		// Used only while constructing: no event is sent and nothing is kept in the settings.
		_entries.put(si.getKey(), new ServerEntry(si, new SourceInfo()));
	}

	/**
	 * A table kept in the settings, or a new one.
	 */
	private static Hashtable table(String settingsKey) {
		Hashtable table = (Hashtable) CMapSettings.getCMapSettings().get(settingsKey);
		// A new table is not stored in the settings until keep puts it there.
		return (table != null) ? table : new Hashtable();
	}

	/**
	 * Puts the value in the table kept in the settings under settingsKey (null removes the key),
	 * and writes the settings.
	 */
	private static void keep(String settingsKey, String key, Object value) {
		Hashtable table = table(settingsKey);
		if (value == null)
			table.remove(key);
		else
			table.put(key, value);
		// The table is put back each time, since table() may have returned a new one.
		CMapSettings.getCMapSettings().put(settingsKey, table);
	}

	/**
	 * A listener and the service type it listens to.
	 */
	private static class Registration {
		Registration(String serviceType, ServerListener listener) {
			_serviceType = serviceType;
			_listener = listener;
		}

		private final String _serviceType;
		private final ServerListener _listener;
	}

	/**
	 * In milliseconds: 30 seconds for each ping.
	 */
	private static final int PING_TIMEOUT = 30000;
	private static final String PING_OK = "PING_OK";

	private static ServerManager _instance;

	private final Hashtable<String, ServerEntry> _entries = new Hashtable<>();
	private final Vector<Registration> _listeners = new Vector<>();
	private Timer _timer;
}
