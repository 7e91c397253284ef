package nlk.wordnet.comm;

import edu.cyverix.net.HostConnectionInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerManager;

import us.quadenia.wordnet.client.WNClient;
import us.quadenia.wordnet.client.WNClientCommHandler;
import us.quadenia.wordnet.client.WNCommListener;

/**
 * Supplies the <CODE>WNClient</CODE> object used for talking with the wordnet server.
 */
public class WNCommSupplier implements ServerListener
{
	/** The default interval in msec to pool the address of the server from the SLM. */
	public static final int SERVER_LOCATION_PERIOD = 3600000;

	/** The default interval in msec to pool the status of the server from the SLM. */
	public static final int SERVER_STATUS_PERIOD = 600000;

	/**
	 * Private constructor. 
	 *
	 */
	private WNCommSupplier()
	{}

	/**
	 * Gets the Singleton instance of <CODE>WNCommSupplier</CODE>.
	 *
	 * @return the Singleton <CODE>WNCommSupplier</CODE> instance.
	 */
	public static synchronized WNCommSupplier getInstance()
	{
		if (_commSupplierInstance == null)
		{
			// create a new Singleton object
			_commSupplierInstance = new WNCommSupplier();
		}

		return(_commSupplierInstance);
	}

	/**
	 * Initialises the <CODE>WNCommSupplier</CODE> object.
	 */
	public synchronized void init()
	{
		// Only the first successful registration counts; later calls return at once. If
		// registration threw, the flag stays false and a later call tries again.
		if (_registeredWithSLM)
			return;

		// verify if the wordnet.server.host or/and wordnet.server.port are set.
		String wnServerHost = System.getProperty("wordnet.server.host");
		
		if (wnServerHost != null)
		{
			// will NOT ping the SLM for the location of the wordnet service.
			int wnServerPort = 5000;
			try 
			{
				// A missing or non-numeric wordnet.server.port leaves the port at 5000. A missing
				// property gives parseInt a null, which throws.
				wnServerPort = Integer.parseInt(System.getProperty("wordnet.server.port"));
			} 
			catch (Exception ex) 
			{
			}

			System.out.println("WNCommSupplier :: init() >> will use ["
					+ wnServerHost+":"+wnServerPort+"] as the server."
					+ " Won't use the SLM.");
		
			try
			{
				_slm = ServerManager.getInstance();
				// With a fixed host, the location period of -1 asks the SLM for status checks
				// only. The server below is then added by hand.
				_slm.addServerListener("wordnetService", this,
						-1L, WNCommSupplier.SERVER_STATUS_PERIOD);
				_registeredWithSLM = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			// If getInstance or addServerListener threw above, _slm can still be null here, and
			// addServer then throws.
			ServerInfo wnServerInfo = new ServerInfo
				(wnServerHost, wnServerPort, "wordnetService");
			// The added server reaches handleServerUp only through a status event, not through
			// this call.
			_slm.addServer(wnServerInfo, true);
		}
		else
		{
			// will ping the SLM for the location of the wordnet service
			try
			{
				_slm = ServerManager.getInstance();
				_slm.addServerListener("wordnetService", this,
					WNCommSupplier.SERVER_LOCATION_PERIOD, WNCommSupplier.SERVER_STATUS_PERIOD);
				_registeredWithSLM = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * <CODE>WNClientUI</CODE> components should register themselves as listeners
	 * if they want to be notified of any status changes on the wordnet server.  
	 *
	 * @param commListener  The interested listener.
	 */
	public void registerCommListener(WNCommListener commListener)
	{
		// A null listener is ignored, and a listener already present is not added twice.
		if (commListener == null)
		{
			return;
		}
		
		// This method is not synchronized. The check and the add rely on Vector's own locking per
		// call, which does not make the pair atomic.
		if (!_commListeners.contains(commListener))
		{
			_commListeners.add(commListener);
			// Online is told only when the server changes, so a listener that comes later hears
			// it here.
			if (_currServerInfo != null)
				commListener.announceWnServerOnline(null);
		}
	}

	/**
	 * Gets the <CODE>WNClient</CODE> object used for talking with the wordnet
	 * server. 
	 *
	 * @return The <CODE>WNClient</CODE> object used for talking with the
	 * wordnet server.
	 */
	public synchronized WNClient getClient()
	{
		// Returns a client even before any server is known, using the default handler.
		// setServerInfo later swaps that handler out.
		if (_currWNClient == null)
		{
			// create a new WNClient object with the default communication handler,
			// it will be replaced later with a comm handler that points to the new
			// server.
			_currWNClient = new WNClient();
		}

		return(_currWNClient);
	}

	/**
	 * Implementation of ServerListener
	 * 
	 * @param event  the ServerEvent.
	 */
	@Override
	public synchronized void handleServerEvent(ServerEvent event)
	{
		// Event codes are plain numbers: 1 means added, 2 means status changed, 3 means removed.
		int eventType = event._type;
		ServerEntry sEntry = event._serverEntry;
		ServerInfo sInfo = sEntry.getServerInfoRef();
		String status = sInfo.getStatus();

		// 2: server status changed
		if (eventType == 2)
		{
			// A status other than "up" or "down" is ignored. A null status throws here.
			if (status.equals("up"))
			{
				if (_debug) debugMsg("ServerEvent.SERVER_UP");

				handleServerUp(sInfo);
			}
			else if (status.equals("down"))
			{
				if (_debug) debugMsg("ServerEvent.SERVER_DOWN");

				// use the ServerInfo of the old server entry.
				sInfo = event._oldServerEntry.getServerInfoRef();

				handleServerDown(sInfo);
			}
		}
		// 3: server removed
		else if (eventType == 3)
		{
			if (_debug) debugMsg("ServerEvent.SERVER_REMOVED");

			// use the ServerEntry of the new event.
			sInfo = event._serverEntry.getServerInfoRef();

			handleServerRemoved(sInfo);
		}
		// 1: server added
		else if (eventType == 1) {
			if (_debug) debugMsg("ServerEvent.SERVER_ADDED");
		}
	}

	/**
	 * Creates a list with the <code>ServerInfo</code> objects of all wordnet servers
	 * from which this object knows. The list is sorted by the number from the 
     * attribute <code>serverPriority</code>. If the number is missing or not
     * parsable, the server gets the lowest priority.
	 * 
	 * @return an Enumeration of <code>ServerInfo</code> objects sorted by priority.
	 */
	public Enumeration getServerList() {
		/** handy inline class used with Collections.sort(). */
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object objA, Object objB) {
				if ((objA instanceof ServerInfo) &&
					(objB instanceof ServerInfo)) {
					ServerInfo sInfoA = (ServerInfo)objA;
					ServerInfo sInfoB = (ServerInfo)objB;
					int priorityA = Integer.MAX_VALUE;
					int priorityB = Integer.MAX_VALUE;

					String strAux = (String)sInfoA.get("serverPriority");
					if (strAux != null) {
						try {
							priorityA = Integer.parseInt(strAux);
						} catch (Exception ex) {
							/*nop*/
						}
					}

					strAux = (String)sInfoB.get("serverPriority");
					if (strAux != null) {
						try {
							priorityB = Integer.parseInt(strAux);
						} catch (Exception ex) {
							/*nop*/						
						}
					}

					// A missing or unparsable priority becomes MAX_VALUE. A negative priority
					// against MAX_VALUE overflows: -5 minus MAX_VALUE wraps to a positive number,
					// so that server sorts last.
					return priorityA-priorityB;
				} else {
					// Non-ServerInfo pairs count as equal, so they keep their relative order.
					return 0;
				}
			}
		};

		// sort the servers according to their priority numbers.
		Vector vAux = new Vector(_serversHT.size());
		Enumeration e = _serversHT.elements();
		while (e.hasMoreElements())
			vAux.add(e.nextElement());
		// The sort is stable, so servers with equal priority keep the order the Hashtable gave.
		// That order is not defined.
		Collections.sort(vAux, comp); // sorted list.

		// The caller gets a snapshot. Later changes to _serversHT do not reach it.
		return vAux.elements();
	}

	/**
	 * Handles a <code>SERVER_UP</code> event.
	 * 
	 * @param sInfo the <code>ServerInfo</code> reference.
	 */
	private void handleServerUp(ServerInfo sInfo)
	{
		if (sInfo == null)
		{
			return;
		}
		
		// A server with an existing key replaces the old entry, so each key is counted once.
		_serversHT.put(sInfo.getKey(), sInfo);
		
		// find out which is the best server from which we know
		setServerInfo(findBestServer());
	}

	/**
	 * Handles a <code>SERVER_DOWN</code> event.
	 * 
	 * @param sInfo the <code>ServerInfo</code> reference.
	 */
	private void handleServerDown(ServerInfo sInfo)
	{
		if (sInfo == null)
		{
			return;
		}

		String sInfoKey = sInfo.getKey(); 

		if (_serversHT.containsKey(sInfoKey))
		{
			_serversHT.remove(sInfoKey);
		}

		// A down server that is not the current one is only dropped from the table. The client
		// stays put.
		if ((_currServerInfo != null) &&
			_currServerInfo.getKey().equals(sInfoKey))
		{
			// We well need to find a new server to talk to.
			setServerInfo(findBestServer());
		}
	}

	/**
	 * Handles a <code>SERVER_REMOVED</code> event.
	 * 
	 * @param sInfo the <code>ServerInfo</code> reference.
	 */
	private void handleServerRemoved(ServerInfo sInfo)
	{
		// A removal is handled exactly like a server going down.
		handleServerDown(sInfo);
	}

	/**
	 * Finds the server which has the higuest priority from the list of servers
	 * known by this class.
	 */
	private ServerInfo findBestServer()
	{
		// get the desired server sorted by priority
		Enumeration en = getServerList();
		ServerInfo sInfo = null;
		// Returns null when no server is known. setServerInfo reads that as everything being down.
		if (en.hasMoreElements()) {
			sInfo = (ServerInfo)en.nextElement();
		}
		return sInfo;
	}

	/**
	 * Finds out if it's necessary to update the server info and updates it
	 * if it's so. 
	 * 
	 * @param sInfo the <code>ServerInfo</code> reference.
	 */
	private void setServerInfo(ServerInfo sInfo)
	{
		if (sInfo == null)
		{
			// it means that all the servers known by this WNCommSupplier are down.
			if (_debug) debugMsg("setServerInfo :: sInfo = null");

			advertiseServerOnline(false);
			// The offline notice goes out before the reference is cleared. The client and comm
			// handler are kept and not reset.
			_currServerInfo = null;
			
			return;
		}

		if (_debug) debugMsg("setServerInfo :: ["+sInfo.getKey()+"]");

		// Servers are compared by key only, so a server that stays the best does not rebuild its
		// handler or notify listeners again.
		if ((_currServerInfo != null) &&
			_currServerInfo.getKey().equals(sInfo.getKey()))
		{
			if (_debug) debugMsg("setServerInfo :: "
				+"new ServerInfo ["+sInfo.getKey()+"] is equal to the current one"
				+" ["+_currServerInfo.getKey()+"]. Won't update.");

			// we already know about this server, the best in town.
			// nothing to do here :)
			return;
		}

		_currServerInfo = sInfo;
		
		// create a new CommHandler object with a new host/port
		if (_debug) debugMsg("setServerInfo :: "+sInfo.getIPAddress()+":"+sInfo.getPortNumber());

		HostConnectionInfo hci = sInfo.toHostConnectionInfo();
		// A new handler is built for each change of server. A client that already exists is
		// redirected to it, not replaced, so callers that hold the client from getClient keep a
		// valid reference.
		_currWNClientCommHandler = new WNClientCommHandler(hci);

		if (_currWNClient == null)
		{
			if (_debug) debugMsg("setServerInfo :: creating a new WNClient object.");

			// no client created yet
			_currWNClient = new WNClient(_currWNClientCommHandler);
		}
		else {
			// get our client to talk with the new server
			_currWNClient.setCommHandler(_currWNClientCommHandler);
		}

		// Online is announced only after the client points at the new server.
		advertiseServerOnline(true);
	}

	/**
	 * Informs all <code>WNClient</code> object listeners that the server is 
	 * either online or offline.
	 * 
	 * @param flag <code>true</code> is the wn server is online, <code>false</code>
	 * otherwise. 
	 */
	private void advertiseServerOnline(boolean flag)
	{
		if (_debug) debugMsg("advertiseServerOnline() online = " + flag);

		WNCommListener wncl;
		Enumeration en = _commListeners.elements();

		if (!en.hasMoreElements())
		{
			if (_debug) debugMsg("advertiseServerOnline :: no listeners registered.");
		}
		else
		{
			while (en.hasMoreElements())
			{
				wncl = (WNCommListener) en.nextElement();
				if (flag)
				{
					// Listeners always get null, not the server info.
					wncl.announceWnServerOnline(null);
				}
				else
				{
					wncl.announceWnServerOffline(null);
				}
			}
		}
	}

	private void debugMsg(String msg)
	{
		System.out.println("WNCommSupplier :: "+msg);
	}

	/** Reference to the server locator manager. */
	private ServerManager _slm = null;

	/** Whether we've registered ourselves as a listener with the SLM or not. */
	private boolean _registeredWithSLM = false;

	/** The ServerInfo referring to the current server being used. */
	private ServerInfo _currServerInfo = null;

	/** Reference to the <CODE>WNClient</CODE> object used with the comm handlers. */
	private WNClient _currWNClient = null;

	/**
	 * Reference to the <CODE>WNClientCommHandler</CODE> object used for talking with
	 * the server.
	 */
	private WNClientCommHandler _currWNClientCommHandler = null;

	/** Smart-structure to hold the servers known for this class. The keys are the
	 * string keys from the <i>ServerInfo</i> and the values are the <i>ServerInfo</i> objects.
	 */
	private Hashtable _serversHT = new Hashtable(5);

	/** Contains all the <CODE>WNCommlisteners</CODE> interested in server state
	  * modifications. */
	private Vector _commListeners = new Vector(5);
	
	/** The singleton instance. */
	private static WNCommSupplier _commSupplierInstance = null;

	/** development debug flag. */
	private static final boolean _debug = true;
}
