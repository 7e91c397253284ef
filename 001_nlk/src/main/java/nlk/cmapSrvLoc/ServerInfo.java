package nlk.cmapSrvLoc;

import edu.cyverix.net.HostConnectionInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Authentication;

/**
 * Stores the description of a server.
 */
public class ServerInfo implements Serializable, Cloneable
{
  /**
   * Status strings for setStatus and getStatus. Every constructor starts at UNKNOWN_ST, and
   * setStatus accepts any non-null string, not only these.
   */
  public static final String UNKNOWN_ST     ="unknown";
  public static final String HAVENT_TRIED_ST="havent_tried";
  public static final String TRYING_ST      ="trying";
  public static final String UP_ST          ="up";
  public static final String DOWN_ST        ="down";
  public static final String UNKNOWN_VERSION="-";

  private boolean _hideInMyPlaces=false;
  public boolean getHideInMyPlaces() { return _hideInMyPlaces; }
  public void setHideInMyPlaces(boolean hide) { _hideInMyPlaces=hide; }

  /**
   * Minimal constructor. It leaves _version null, so getServerVersion returns "" rather than
   * UNKNOWN_VERSION, and it leaves services empty.
   */
  public ServerInfo(String ipAddress, int port, String serviceType)
  {
    //make sure there are no nulls
    if (ipAddress==null)
      throw new NullPointerException("ipAddress");
    // Ports start at 1, so 0 and negative values are rejected before any field is set.
    if (port<1)
      throw new IllegalArgumentException("Invalid port number");
    if (serviceType==null)
      throw new NullPointerException("serviceType");
    _port=port;
    _ipAddress=ipAddress;
    _serviceType=serviceType;
    _status=UNKNOWN_ST;
    _isPreferred=false;
    updateAttributes();
  }

  public ServerInfo(String serverName, String serverOrg, String hostName, String ipAddress, 
                    int port, String serverId, Vector services, String serviceType)
  {
    // Make sure there are no nulls except serverName...
    if (serviceType==null)
      throw new NullPointerException("serviceType");
    // A null service list becomes an empty Vector, so getServices and getCopy can always use
    // _services.
    if (services == null)
      services = new Vector();
    if (ipAddress==null)
      throw new NullPointerException("ipAddress");
    if (port<1)
      throw new IllegalArgumentException("Invalid port number");
    _serverName=serverName;
    _hostName=hostName;
    _port=port;
    _ipAddress=ipAddress;
    _services=services;
    _serverId=serverId;
    _serviceType=serviceType;
    _serverOrg=serverOrg;
    _status=UNKNOWN_ST;
    _version = UNKNOWN_VERSION;
    _isPreferred=false;
    // Registration date defaults to 0; getDateOfReg returns this only when the startup attribute
    // is absent or cannot be parsed.
    _dateOfReg=0;
    updateAttributes();
  }

  public ServerInfo(String serverName, String serverOrg, String hostName, String ipAddress, 
                    int port, String serverId, Vector services, String serviceType, Hashtable attributes)
  {
    // Make sure there are no nulls except serverName...
    if (serviceType==null)
      throw new NullPointerException("serviceType");
    if (services==null)
      services = new Vector();
    if (ipAddress==null)
      throw new NullPointerException("ipAddress");
    if (port<1)
      throw new IllegalArgumentException("Invalid port number");
    _serverName=serverName;
    _hostName=hostName;
    _port=port;
    _ipAddress=ipAddress;
    _services=services;
    _serverId=serverId;
    // Only this constructor interns the service type. The key built from it is still compared with
    // equals, so the result does not depend on interning.
    _serviceType=serviceType.intern();
    _serverOrg=serverOrg;
    _status=UNKNOWN_ST;
    _version = UNKNOWN_VERSION;
    _isPreferred=false;
    if (attributes !=null)
    {
      //copy the attributes, interning the values of well-known keys and boolean values
      Enumeration e=attributes.keys();
      while (e.hasMoreElements())
      {
        // Every key and value is cast to String, so a table holding other types raises
        // ClassCastException here.
        String key=(String)e.nextElement();
        String value=(String)attributes.get(key);
        // Values are interned for the listed keys and for any value equal to "true" or "false",
        // ignoring case. Other values keep their own instance.
        if ( key.equalsIgnoreCase("scope") 	||
        	key.equalsIgnoreCase("DAIPAddress")  ||
        	key.equalsIgnoreCase("serverVersion")||
        	key.equalsIgnoreCase("serverConnectionMode")|| 
        	key.equalsIgnoreCase(Authentication.USER_AUTHENTICATION_KEY) ||
        	key.equalsIgnoreCase("developer.server.version") ||
        	key.equalsIgnoreCase("server.build.number") ||
        	value.equalsIgnoreCase("true") || 
        	value.equalsIgnoreCase("false") ) 
          _attributes.put(key.intern(), value.intern());
        else
          _attributes.put(key.intern(), value);
      }
      // Also load the variable values from the attributes
      if (_attributes.containsKey(PACKAGE_IP_ID))
        _packageAddress=(String)_attributes.get(PACKAGE_IP_ID);
      if (_attributes.containsKey(DA_IP_ADDRESS))
        _daAddress=(String)_attributes.get(DA_IP_ADDRESS);
      if (_attributes.containsKey(SERVER_DESCRIPTION))
        _description=(String)_attributes.get(SERVER_DESCRIPTION);
      // A missing entry leaves the web server port at 0. Text that does not parse, or a number
      // below 1, sets it to -1. For example, "0" parses and then fails the check, giving -1, while
      // "8080" is kept.
      if (_attributes.containsKey(WEBSERVER_PORT_NUMBER)) {
      	String temp = (String)_attributes.get(WEBSERVER_PORT_NUMBER);
      	try {
      	    _webserverPortNumber = Integer.parseInt(temp);
      	    if (_webserverPortNumber < 1) throw new NumberFormatException();
      	} catch (NumberFormatException numXcp) {
      	    System.err.println("Error in _webserverPortNumber: setting to -1");
      	    _webserverPortNumber = -1;
      	}
      }
      if (_attributes.containsKey(SERVER_VERSION))
    	  _version=(String)_attributes.get(SERVER_VERSION);
      if (_attributes.containsKey("server.build.number")) {
	      _buildNumber =(String)_attributes.get("server.build.number");
      }

      if (_attributes.containsKey(SERVER_NEWS))
    	  _news = (String)_attributes.get(SERVER_NEWS);
    }
    //watch for order dependencies here...
    _dateOfReg = 0;
    // This runs after the copy loop, so the name, organisation, host and id fields replace any
    // entries with the same keys that came in through the attributes table.
    updateAttributes();
  }

  public ServerInfo(String serverName, String serverOrg, String serverOrgUnit, String department,
		  			String hostName, String ipAddress, int port, String serverId,
		  			Vector services, String serviceType)
  {
	// The delegate constructor has already checked the address, port and service type and filled
	// the attributes. The two extra values are then checked for null, and updateAttributes runs
	// again, which only writes the same entries back.
	this(serverName,serverOrg,hostName,ipAddress,port,serverId,services,serviceType);
	if (serverOrgUnit == null)
		throw new NullPointerException("serverOrgUnit");
	if (department == null)
		throw new NullPointerException("department");
	_serverOrgUnit = serverOrgUnit;
	_department = department;
	_dateOfReg = 0;
	updateAttributes();
  }
  
  public String getServerId()			
  { return _serverId; }
  
  public String getServerName()			
  { return _serverName; }
  
  public String getServerOrg()			
  { return _serverOrg; }
  
  public String getHostName()
  { return _hostName; }
  
  /**
   * The validated address set by setValidIpAddr wins over the registered one. The key and
   * getShortKey still use the registered address.
   */
  public String getIPAddress()
  {
    //return the validated IP address, if it exists
    if (_validIpAddr!=null)
      return _validIpAddr;
    return _ipAddress;
  }
  
  public String getRegIPAddress()
  {
	return _ipAddress;  
  }
  
  /**
   * Clearing _cachedKey makes the next getKey build the key from the new address.
   */
  public void setRegIPAddress(String ipAddress) {
	synchronized(_ipAddress) {  
	    _ipAddress=ipAddress;
	    _cachedKey=null; 
	}
  }
  
  /**
   * Changing the port clears the cached key, so getKey rebuilds it with the new port.
   */
  public void setPortNumber(int port) {
    if (port<=0)
      throw new IllegalArgumentException("port must be greater than 0");
    synchronized(_ipAddress) {
      _port=port;
      _cachedKey=null;
    }
  }
  
  public int getPortNumber()			
  { return _port; }
  
  /**
   * The field and the attribute entry are written together, so the attribute table matches
   * getWebserverPortNumber.
   */
  public void setWebserverPortNumber(int wsPort) {
    if (wsPort<=0)
        throw new IllegalArgumentException("wsPort must be greater than 0");
    _webserverPortNumber=wsPort;
    put(WEBSERVER_PORT_NUMBER, String.valueOf(wsPort));
  }
  
  public int getWebserverPortNumber()               
  { return _webserverPortNumber; }

  /**
   * The enumeration walks the object's own Vector and not a copy.
   */
  public Enumeration getServices()		
  {
    return _services.elements();
  }
  
  public String getServiceType()	        
  { return _serviceType; }
  
  public String getDescription()                
  { return _description; }
  
  public String getServerVersion()		
  { return _version != null ? _version : ""; } 
  
  /**
   * Only the field changes. The serverVersion attribute, if one was loaded, keeps its old value.
   */
  public void setServerVersion(String serverVersion) {
      _version = serverVersion;
  }
  
  public String getBuildNumber() { 
	  return (_buildNumber != null) ? _buildNumber : "";
  }

  public void setBuildNumber(String buildNumber) {
      _buildNumber = buildNumber;
  }
  
  public String getServerStartup() {
	  return (String)_attributes.get(SERVER_STARTUP);
  }
  
  public String getServerNews() {
	  return _news != null ? _news : "";
  }
  
  /**
   * Returns the live table, so changes made through it change this object and its equals result.
   */
  public Hashtable getAttributes()		
  { return _attributes; }

  public static final String SERVER_NAME="name", SERVER_HOSTNAME="hostName", SERVER_ID="id", SERVER_ORG="servOrg";
  public static final String SERVER_SERVICES="services", SERVER_CONN_MODE="serverConnectionMode";
  public static final String PACKAGE_IP_ID="packageAddress", DA_IP_ADDRESS="DAIPAddress";
  public static final String WEBSERVER_PORT_NUMBER="webserverPortNumber", SERVER_DESCRIPTION="serverDescription";
  public static final String SERVER_VERSION="serverVersion";
  public static final String SERVER_NEWS="serverNews";
  public static final String SCOPE="scope";
  public static final String SERVER_STARTUP="serverStartup";

  public static final String PKI_CONN_MODE = "pki";
  public static final String SSL_CONN_MODE = "ssl";
  public static final String NORMAL_CONN_MODE = "normal";
  public static final String LEVEL1_DEFAULT_PROJECT_ACL_INFO = "level1.default.project.acl.info";
  public static final String LEVEL2_DEFAULT_PROJECT_ACL_INFO = "level2.default.project.acl.info";
  
  public void setStatus(String status)
  { 
    if (status==null) throw new NullPointerException("status");
    _status=status;
  }

  public String getStatus()
  { return _status; }

  /**
   * True when the connection-mode attribute mentions "ssl" or "pki".
   */
  public boolean secureModeSupported() {
      return connModeSupported(SSL_CONN_MODE) || connModeSupported(PKI_CONN_MODE);
  }

  public boolean normalModeSupported() {
      return connModeSupported(NORMAL_CONN_MODE);
  }

  /**
   * Uses a substring test. For example, a mode of "ssl,normal" supports both "ssl" and "normal".
   * With no mode attribute, only NORMAL_CONN_MODE counts as supported.
   */
  public boolean connModeSupported(String mode) {
      String connMode = (String)get(SERVER_CONN_MODE);
      if (connMode==null)
          return mode.equals(NORMAL_CONN_MODE);
      return connMode.indexOf(mode) >= 0;
  }

  public void setPreferred(boolean isPreferred)
  { _isPreferred=isPreferred; }
  
  public boolean isPreferred()
  { return _isPreferred; }

  /**
   * Null is rejected, so once a validated address is set it can be replaced but not cleared.
   */
  public void setValidIpAddr(String ipAddr)
  { 
    if (ipAddr==null) throw new NullPointerException("ipAddr");
    _validIpAddr=ipAddr;
  }

  public String getValidIpAddr()
  { return _validIpAddr; }

  public String getPackageAddress()
  { return _packageAddress; }

  /**
   * Unlike setDaAddress, this accepts null.
   */
  public void setPackageAddress(String packageAddress) 
  {  _packageAddress = packageAddress; }

  public void setDaAddress(String daAddress) 
  {
    if (daAddress==null) throw new NullPointerException("daAddress");
    _daAddress=daAddress;
  }
  
  public String getDaAddress()           
  { return _daAddress; }

  public String getServerOrgUnit() {
	  return _serverOrgUnit != null ? _serverOrgUnit : "unknown";
  }
  
  public String getDepartment() {
	  return _department != null ? _department : "unknown";
  }
  
  /**
   * Tries the startup attribute first as milliseconds, so "1000" gives 1000. If that fails, it
   * parses the text with the Date(String) constructor. If both fail, or the attribute is missing,
   * it falls back to _dateOfReg.
   */
  public long getDateOfReg() { 
	  //Attempt to get the server's startup date
	  String startupDate = getServerStartup();
	  if (startupDate != null) {
		  //Try to parse it as a string of numbers (i.e. msecs)
		  try {
			  long millis = Long.parseLong(startupDate);
			  return millis;
		  } catch ( NumberFormatException xcp ) {}
		  //If we get this far, we need to try to parse it as a date in string form
		  try {
			  Date d = new Date (startupDate);
			  return d.getTime();
		  } catch (Exception e) {}
	  }
	  //If we were not able to retrieve the date of startup, just default to our
	  //known date of registration
	  return _dateOfReg; 
  }
  
  //-----------------------------------------------------------------
  // 'toString()' should print out a useful debugging string
  //-----------------------------------------------------------------
  public String toString()               // override
  {
    return getKey();
  }

  /**
   * Two objects are equal when key, status and attribute table are all equal. The preferred flag,
   * validated address and hide flag are not compared.
   */
  public boolean equals(Object o)               // override
  {
    if (o==null) {
      throw new NullPointerException();
    }
    if (o==this) 
    {
      return true;
    } 
    else if (o instanceof ServerInfo) 
    {
      ServerInfo aServInfo = (ServerInfo)o;
      if (   aServInfo.getKey().equals(this.getKey() )
	  && aServInfo.getStatus().equals(this.getStatus())
	  && aServInfo.getAttributes().equals(this.getAttributes())
	  )
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Hashes the same key that equals compares, so equal objects get equal hash codes.
   */
  public int hashCode()               // override
  {
    return this.toString().hashCode();
  }

  /**
   * The key is built once and cached until setRegIPAddress or setPortNumber clears it. Because the cache is
   * transient, a deserialized copy starts with null and rebuilds it on first call.
   */
  public String getKey()
  {
    // Builds the key from the registered address, port and service type, never from the validated
    // address.
    synchronized(_ipAddress) { //need synchronization here, at least in _cachedKey
      if (_cachedKey==null)
        _cachedKey=createKey(_ipAddress, _port, _serviceType);
      return _cachedKey;
    }
  }
  
  /**
   * Creates a ServerInfo key for unique identification.
   */
  public String getShortKey() {
      String shortKey =_ipAddress + ":" + getPortNumber();
      return shortKey;
  }
  
  /**
   * Creates a ServerInfo key for unique identification.
   */
  public static String createKey(String ipAddress, int port, String serviceType)
  {
    return serviceType + "://" + ipAddress + ":" + port;
  }

  public static String extractIPAddress(String key)
  {
    //skip the scheme prefix
    int startIndex=key.indexOf("://");
    if (startIndex<0)
      return null;
    startIndex+="://".length();
    String part1=key.substring(startIndex); //eg: 192.168.1.1:5005
    int endIndex=part1.indexOf(":");
    if (endIndex<0)
      return part1;
    return part1.substring(0, endIndex);
  }

  /**
   * Returns the port as text, "4000" in the same example, or null when the scheme or the colon is
   * missing. The caller must parse it.
   */
  public static String extractPort(String key)
  {
    int startIndex=key.indexOf("://");
    if (startIndex<0)
      return null;
    startIndex+="://".length();
    String part1=key.substring(startIndex); //eg: 192.168.1.1:5005
    startIndex=part1.indexOf(":");
    if (startIndex<0)
      return null;
    startIndex++;
    return part1.substring(startIndex);
  }

  /**
   * Creates a copy of the ServerInfo object.
   */
  public ServerInfo getCopy() 
  {
    ServerInfo sinfo=null;
    try
    {
      // clone copies the fields shallowly. The next two lines give the copy its own attribute
      // table and service list, so adding entries to either object does not affect the other. The
      // entries themselves are still shared.
      sinfo=(ServerInfo)clone();
      sinfo._attributes=(Hashtable)_attributes.clone();
      sinfo._services=(Vector)_services.clone();
      if (_validIpAddr!=null) {
        sinfo.setValidIpAddr(_validIpAddr);
        sinfo.setPreferred(isPreferred());
        sinfo.setHideInMyPlaces(getHideInMyPlaces());
      }
    }
    catch (CloneNotSupportedException xcp)
    {
      // On failure the stack trace is printed and null is returned.
      xcp.printStackTrace();
    }
    return sinfo;
  }
  
  /**
   * Convenience method: allows public access to the attributes with only two method calls.
   */
  public Object get(Object key) {
      return _attributes.get(key);
  }

  /**
   * Convenience method: allows public access to the attributes with only two method calls.
   */
  public Object put(Object key, Serializable value) {
      // String keys are interned before storing. The Hashtable rejects a null key or value with
      // NullPointerException.
      if (key instanceof String) {
          return _attributes.put(((String)key).intern(), value);
      } else {
          return _attributes.put(key, value);
      }
  }

  /**
   * Uses the validated address when one is set, together with the web server port, and treats a
   * missing connection mode as normal. The service type travels as an extra "serviceType" entry.
   */
  public HostConnectionInfo toHostConnectionInfo() {
    String connMode = (String)get(SERVER_CONN_MODE);
    if (connMode==null) 
    	connMode = NORMAL_CONN_MODE;
    HostConnectionInfo hci=new HostConnectionInfo(getIPAddress(), getPortNumber(), getWebserverPortNumber(), connMode);
    hci.put("serviceType", getServiceType());
    return hci;
  }

  /**
   * An absent attribute gives 0. Text that does not parse prints a stack trace and raises
   * NumberFormatException carrying that text.
   */
  public int getDeveloperVersion()
      throws NumberFormatException {
      int developerVersion=0;
      String s=(String)_attributes.get("developer.server.version");
      if (s==null) return 0;
      try {
          developerVersion=Integer.parseInt(s);
      } catch (Exception xcp) {
          xcp.printStackTrace();
          throw new NumberFormatException(s);
      }
      return developerVersion;
  }

  public String getServerURL() {
      String proto=(secureModeSupported()) ?"https" :"http";
      String hostname=getHostName();
      int port=getWebserverPortNumber();
      if (port <= 0) port = 80;
      StringBuffer sbuf=new StringBuffer();
      sbuf.append(proto).append("://").append(hostname).append((port!=80)?":" + port :"");
      return sbuf.toString();
  }

  /**
   * Stores "8" as the developer version, which is at or above the threshold of 7 checked in
   * supportsHomeFolders.
   */
  public String setDeveloperVersion() { // returns the version
      put("developer.server.version", "8");
      return "8";
  }


  /**
   * Sets the user and/or site authentication modes as a string.
   *
   * @param authenticationModes - the authentication modes
   */
  public void setAuthenticationModes(String authenticationModes) {
      if (authenticationModes==null)
          throw new NullPointerException("authenticationModes");
      put(Authentication.USER_AUTHENTICATION_KEY, authenticationModes);
  }

  /**
   * Returns the user and/or site authentication modes as a string.
   */
  public String getAuthenticationModes() {
      // Falls back to the standard mode string from Authentication when no modes were stored.
      String modes=(String)_attributes.get(Authentication.USER_AUTHENTICATION_KEY);
      if (modes==null)
          modes=Authentication.AUTHENTICATION_STANDARD_STR;
      return modes;
  }

  public boolean supportsHomeFolders() {
      String funcname="ServerInfo::supportsHomeFolders: ";
      System.out.println(funcname + "getDeveloperVersion() == " + getDeveloperVersion() + " GeneralUtils.HOME_FOLDERS_VERSION == 7");
      // True when the developer version is 7 or more. An unparsable version throws from
      // getDeveloperVersion, and a missing one gives false.
      boolean supports=getDeveloperVersion() >= 7;
      System.out.println(funcname + "returning " + supports);
      return supports;
  }

  public boolean supportsDefaultHomeFoldersDirectory() {
      String supports=(String)get("supports.home.folders.directory");
      // Only an absent value, "no" or "false" (ignoring case) means unsupported. Any other text,
      // such as "yes" or "1", counts as supported.
      if (supports==null || supports.equalsIgnoreCase("no") || supports.equalsIgnoreCase("false"))
          return false;
      return true; //explicitly mentioned
  }

  /**
   * Sets up the default attributes. If attributes are changed, then these must be updated.
   */
  protected void updateAttributes()
  {
    // Null fields are skipped rather than removed, so an entry already in the table stays there.
    if (_serverName!=null)
      put(SERVER_NAME, _serverName);
    if (_serverOrg!=null)
      put(SERVER_ORG, _serverOrg);
    if (_hostName!=null)
      put(SERVER_HOSTNAME, _hostName);
    if (_serverId!=null)
      put(SERVER_ID, _serverId);
  }

  protected String _serverName;
  protected String _hostName;
  protected int _port;
  /**
   * 0 means no web server port was given. -1 means the attribute could not be used as a port.
   */
  protected int _webserverPortNumber=0;
  protected String _ipAddress;
  protected String _serverId;
  protected Vector _services=new Vector();
  protected String _serviceType;
  protected long _dateOfReg;
  protected String _serverOrg;
  protected String _serverOrgUnit;
  protected String _department;
  protected Hashtable _attributes=new Hashtable();
  protected String _packageAddress;
  protected String _validIpAddr;
  protected String _daAddress;
  protected String _status;
  protected String _description;
  protected String _version;
  protected String _buildNumber;
  protected String _news;
  protected boolean _isPreferred;
  /**
   * Transient, so it is rebuilt by getKey after deserialization.
   */
  private transient String _cachedKey=null;

  private static final long serialVersionUID = -7309671564592421888L;
}
