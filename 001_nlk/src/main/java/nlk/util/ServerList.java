package nlk.util;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;

/**
 * ServerList provides a snapshot of the current status of ConceptMap servers in the world.
 * The list is dynamic (changes over time), and therefore should not be stored as a collection,
 * but should be retrieved when needed.
 */
public class ServerList {

    // private constructor -- use getServerList().
    private ServerList() {
        _localServerInfo = null;
    	_localServerId = null;

        //Now just set the serverManager to the instance.  Hopefully
        //Server Manager is started up. if not, most of the functions in this
        //call will raise NullPointerException
        try {
            // If getInstance throws, _serverManager stays null and later lookups throw
            // NullPointerException.
            _serverManager = ServerManager.getInstance();
        }
        catch (Exception xcp) {
            xcp.printStackTrace();
        }

    }

    /**
     * Return a single instance of ServerList (using singleton pattern).
     */
    public static synchronized ServerList getServerList() {
        // synchronized ensures that concurrent first callers all get the same instance.
        if (_this == null) {
            _this = new ServerList();
        }
        return _this;
    }

    /**
     * Returns the status of the specified serverId.  This function
     * will be based on the locally cached server information.
     * Will return null, if the serverInfo is not in the cache.
     */
    public ServerInfo getServerInfo(ObjectId serverId) {
        String funcname = "nlk.util.ServerList::getServerInfo: ";

        if (serverId == null) throw new NullPointerException("serverId");

        try {
        	// The local server is answered from its own fields, bypassing the manager cache.
        	// getLocalServerId throws when it is unset, so that exception is ignored and the cache
        	// is used.
        	if (_localServerId != null && serverId.equals(getLocalServerId())) {
        		return _localServerInfo;
        	}
        }
        catch (Exception e) {
        	// never mind
        }

        // A cache miss is logged and null is returned.
        ServerInfo serverInfo = _serverManager.getServerInfoById(serverId.toString());
        if (serverInfo == null) {
            System.out.println(funcname + "Info: serverId  " + serverId + " is not in the ServerInfo cache.");
        }
        return serverInfo;
    }

    /**
     * Finds the ServerInfo associated with the specified URL, if it exists in the
     * current cache.
     */
    public ServerInfo getServerInfo(URL url) {
        return _serverManager.getServerInfoByURL(url);
    }

    /**
     * Looks up the server by the key built from the given IP address, port and service type.
     */
    public ServerInfo getServerInfo(String ipAddress, int port, String serviceType) {
        String key = ServerInfo.createKey(ipAddress, port, serviceType);
        return _serverManager.getServerInfoByKey(serviceType, key);
    }


    /**
     * Gets a list of servers that are currently up and running.
     * The list is restricted to cmapV3 servers.
     * The elements of the vector are ServerInfo objects.
     */
    public Vector getPlacesList() {
        Vector pl = new Vector();
        Enumeration e = getEntirePlacesList().elements();
        while (e.hasMoreElements()) {
            ServerInfo sinfo = (ServerInfo)e.nextElement();
            // Only servers whose status is "up", in any letter case, are kept.
            if (sinfo.getStatus().equalsIgnoreCase("up"))
                pl.add(sinfo);
        }
        return pl;
    }

    /**
     * Returns list of all Places
     */
    public Vector getEntirePlacesList() {
        return getServersList("cmapV3");
    }


    /**
     * Returns a Vector of ServerInfo objects of type serviceType
     */
    public Vector getServersList( String serviceType ) {
        Vector list = new Vector();
        // "*" is passed on as null to ask the manager for every service type. A null serviceType
        // itself would throw here.
        if ( serviceType.equalsIgnoreCase("*") ) {
            serviceType = null;
        }
        // Entries are copied into a new Vector, so the caller holds a snapshot that later cache
        // changes do not alter.
        Enumeration e = _serverManager.getCachedListOfServers(serviceType);
        while ( e.hasMoreElements() ) {
            ServerInfo sinfo = (ServerInfo)e.nextElement();
            list.add(sinfo);
        }

        return list;
    }


    /**
     * Set the ServerInfo object of the local server.
     */
    public void setLocalServerInfo(ObjectId serverId, ServerInfo serverInfo) {
    	_localServerId = serverId;
        _localServerInfo = serverInfo;
    }

    /**
     * Use this function to retrieve the local server ObjectId.
     * Throws NullPointerException if it has not been set.
     */
    public ObjectId getLocalServerId() throws Exception{
        if (_localServerId == null) throw new NullPointerException("_localServerId");
        return _localServerId;
    }

    public boolean containsKey(String serverId) {
        return _serverManager.containsServerById(serverId);
    }

    /**
     * Waits until the list of places has reached the expected size or has
     * stopped changing before returning.
     * @param maxSeconds Maximum number of seconds to wait before returning, even
     * if it appears that the list has not yet stabilized.
     */
    public void waitTilStable(int maxSeconds) {
    	String funcname = "ServerList::waitTilStable(" + maxSeconds + " seconds): ";
        int curSize = 0;
    	long numSecs = 0;
    	long totalTime = 0;

        Vector upPlaces = getEntirePlacesList();

        // Returns at once when the list already meets the expected size.
        if (upPlaces.size() >= _minExpectedListSize) { // ALREADY fairly stable
            System.out.println(funcname +"No need to stabilize server list. Size " + upPlaces.size() + " already satisfies min expectation of " + _minExpectedListSize);
            return;
        }
        String terminationMessage = " ... not sure! No reason given!";
        int numTries = 0;

        while (true) { // ultimately loop will break
        	numTries++;
            curSize = upPlaces.size(); // next time we get the upPlaces vector we compare its size to the current size
            // The interval covers the one-second sleep and the refetch, so totalTime also counts
            // lookup time.
            long startTime = System.currentTimeMillis(); // give Java some time to catch up ...
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

            upPlaces = getEntirePlacesList();
            long endTime = System.currentTimeMillis();
            totalTime += (endTime - startTime);
            if (upPlaces.size() >= _minExpectedListSize) {
            	terminationMessage = "upPlaces.size " + upPlaces.size() + " has already reached minimum size expectation of " + _minExpectedListSize;
            	break;
            }
            // The list counts as stable when two fetches about one second apart give the same
            // nonzero size. An empty list keeps the loop going until the time limit.
            if (upPlaces.size() > 0 && curSize > 0 && upPlaces.size() == curSize) {
            	terminationMessage = "the size of the Places list seems to have stabilized at " + curSize;
            	break;
            }

        	numSecs = totalTime / 1000;

        	// The test is strictly greater, so with maxSeconds 3 the loop stops once about 4 whole
        	// seconds have passed.
        	if (numSecs > maxSeconds) {
            	terminationMessage = "we tried for " + numSecs + " seconds (" + numTries + " tries), " +
            	                     "and that exceeds the max allowed time of " + maxSeconds + " seconds";
            	break;
        	}
            if (curSize < upPlaces.size()) {
            	System.out.println(funcname +"server list size is changing.  upPlaces.size() changed from " + curSize + " to " + upPlaces.size());
            }
        }
    	numSecs = totalTime / 1000;

    	System.out.println(funcname +"Returning after " + numSecs + " seconds (" + numTries + " tries) because " +
    	                   terminationMessage + ".  Total time == " + totalTime + " ms.");
    	int upPlacesSize = upPlaces.size();
    	final int tooLong = 5;
		// After a slow wait that still fell short, the target is lowered for later calls: 1000
		// becomes 900 and then 810; 10 becomes 9. It is then kept at least 1 and at least the size
		// just seen.
		if (numSecs > tooLong && upPlacesSize < _minExpectedListSize) {
			String msg1 = "Took more than " + tooLong + " seconds (" + numSecs + " seconds) to stabilize the server list; " +
			              "the size is only " + upPlacesSize + " and we expected it to reach at least " + _minExpectedListSize + ".";
			if (_minExpectedListSize <= 10) { // we can't deduct 10% if we have a single user (for example), so we'll subtract one.
				_minExpectedListSize -= 1;
			}
			else { // take away 10% - subtracting 1 like above is too small when you're talking about 100 users
				_minExpectedListSize -= (int) (0.1 * _minExpectedListSize);
			}
			if (_minExpectedListSize < 1) {
				_minExpectedListSize = 1;
			}
			if (_minExpectedListSize < upPlacesSize) {
				_minExpectedListSize = upPlacesSize;
			}
			String msg2 = " So, we have lowered our minimum expected list size to " + _minExpectedListSize;
	        System.out.println(funcname + msg1 + msg2);
		}
    }




    // Instance Variables
    private static ServerList _this = null;
    /**
     * Null when ServerManager.getInstance failed in the constructor.
     */
    private ServerManager _serverManager;
    private ObjectId _localServerId;
	private ServerInfo _localServerInfo;

    // Number of places at which the list counts as stable; lowered when waiting takes too long.
    private int _minExpectedListSize = 1000;
}
