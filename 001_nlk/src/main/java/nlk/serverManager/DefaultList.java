/*
 * Builds, on first use, a table of default servers per service type from the packaged "places.txt"
 * properties file, then answers lookups from it. Each public method first calls checkInited, which
 * loads the table at most once. After that the lookups only read the loaded tables. Each entry is
 * read from keys "serverN.type", ".name", ".host", ".port", ".webserverport", ".hideInMyPlaces"
 * and ".preferred". It becomes a ServerEntry stored under its getKey() in a Hashtable for its
 * type. Host names are resolved to IP addresses by a helper thread, waited on for at most 500 ms.
 */
package nlk.serverManager;

import core.util.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;

public class DefaultList
{
	public static final String DEFAULT_LIST_FILE    = "places.txt";

	public static Enumeration getDefaultListOfServers(String serviceType)
	{
		checkInited();
		
		// An unknown service type yields an empty enumeration, never null.
		Hashtable list = (Hashtable)_defaultLists.get(serviceType);
		if( list != null )
			return list.elements();
		return new Vector().elements();
	}

	public static boolean isDefaultServer(String serviceType, ServerEntry se)
	{
		checkInited();
		
		Hashtable list = (Hashtable)_defaultLists.get(serviceType);
		// Matching is by key, so a different ServerEntry object with an equal key counts as a
		// default server; se must not be null.
		if( list != null )
			return list.containsKey(se.getKey());
		return false;
	}

	public static ServerEntry getDefaultServerEntry(String serviceType, ServerEntry se)
	{
		checkInited();
		
		Hashtable list = (Hashtable)_defaultLists.get(serviceType);
		if( list != null )
			return (ServerEntry)list.get(se.getKey());
		return null;
	}

	/**
	 * Synchronized so concurrent first callers load only once. _inited is set even when the file
	 * is missing or unreadable, so loading is never retried.
	 */
	private static synchronized void checkInited()
	{
		if( ! _inited )
		{
			createDefaultLists();
			_inited = true;
		}
	}

	private static void createDefaultLists()
	{
		if( ! checkFile() )
			return;
		
		String type, name, ip, host, light;
		String portStr;
		int port, webserverport;
		SourceInfo si;
		
		Properties p = new Properties();

		try
		{
			// If loading fails, the trace is printed and the loop below scans an empty Properties,
			// adding nothing.
			p.load(new FileInputStream(SysUtils.locatePackagedFile(DEFAULT_LIST_FILE)));
		}
		catch(IOException ioXcp)
		{
			ioXcp.printStackTrace();
		}
		// Index gaps are skipped, but once a missing index exceeds 25 the scan stops. Example:
		// with server0..server27 present and server28 absent, the scan ends at 28. A lone server40
		// is never read because server26 is missing.
		for( int i = 0; true; i++ )
		{
			String prefix = "server" + i;
			
			type = p.getProperty(prefix + ".type");
			if( type == null )
			{
				if( i > READ_UPTO_ENTRIES )
					break;
				continue;
			}
			
			name = p.getProperty(prefix + ".name");
			host = p.getProperty(prefix + ".host");
			if( host == null || host.trim().length() == 0 )
			{
				System.out.println("Servers must have a hostname (or IP address) to connect to (check places.txt for errors).");
				continue;
			}
			// Only "cmapV3" entries require a non-blank name; other types fall back to the host.
			if( type.equals("cmapV3") )
			{
				if( name == null || name.trim().length() == 0 )
				{
					System.out.println("CmapServers must have a name (check places.txt for errors).");
					continue;
				}
			}
			else
			{
				if( name == null )
					name = host;
			}
			name = name.trim();
			host = host.trim();
			// A whitespace-only name on a non-cmapV3 entry becomes the host.
			if( name.length() == 0 )
				name = host;
			
			light = p.getProperty(prefix + ".hideInMyPlaces", "false");
			
			// Boolean.valueOf is true only for "true", ignoring case; any other text means false.
			boolean hideInMyPlaces = Boolean.valueOf(light).booleanValue();

			light = p.getProperty(prefix + ".preferred", "true");
			
			boolean preferred = Boolean.valueOf(light).booleanValue();
			
			try
			{
				// A missing or blank port becomes 4447, and a blank web server port becomes 80. A
				// non-numeric value skips the whole entry.
				portStr = p.getProperty(prefix + ".port", "4447");
				if( portStr.trim().length() == 0 )
					portStr = "4447";
				port = Integer.parseInt(portStr);
				
				portStr = p.getProperty(prefix + ".webserverport", "80");
				if( portStr.trim().length() == 0 )
					portStr = "80";
				webserverport = Integer.parseInt(portStr);
			}
			catch( Exception xcp )
			{
				xcp.printStackTrace();
				continue;
			}
			
			si = new SourceInfo();
			si.setFoundViaUserAdded(true);
			
			ip = resolveHostname(host); /* returns param if unable to resolve hostname */

			ServerEntry se = 
				new ServerEntry(createServerInfo(type, name, ip, port, webserverport), 
								si);
			se.getServerInfoRef().setPreferred(preferred);
			se.getServerInfoRef().setHideInMyPlaces(hideInMyPlaces);
			// A later entry whose key equals an earlier one replaces it.
			putServerEntry(se);
		}
	}
	
	private static ServerInfo createServerInfo(String serviceType, String serverName,
															String ipAddress, int port, 
															int webserverPort)
	{
		Hashtable attrs = new Hashtable();
		// Each default server gets a freshly generated ServerId and an empty Vector.
		attrs.put("scope", ServerManagerConfig.DEFAULT_PUBLIC_SCOPE);
		attrs.put("webserverPortNumber", String.valueOf(webserverPort));

		ServerInfo sinfo = new ServerInfo(
				serverName, serverName,
				ipAddress, ipAddress, port,
				new ServerId().toString(),
				new Vector(), serviceType, attrs);
		
		return sinfo;
	}

	private static void putServerEntry(ServerEntry se)
	{
		String serviceType = se.getServiceType();
		Hashtable list = (Hashtable)_defaultLists.get(serviceType);
		if( list == null )
		{
			list = new Hashtable();
			_defaultLists.put(serviceType, list);
		}
		list.put(se.getKey(), se);
	}

	/**
	 * Resolves a host name on its own thread so a slow lookup cannot stall loading. ip starts as
	 * the host name, so result() returns the input if lookup fails or has not finished.
	 * Synchronizing on this makes the resolver thread's write visible to the caller's read.
	 */
	private static class Resolver extends Thread
	{
		private String hostname;
		private String ip;
		
		public Resolver(String hostname)
		{
			this.hostname = hostname;
			ip = hostname;
		}
		
		public void run()
		{
			InetAddress inetAddr;
			try
			{
				inetAddr = InetAddress.getByName(hostname);
				synchronized( this )
				{
					if( inetAddr != null )
						ip = inetAddr.getHostAddress();
				}
			}
			catch(UnknownHostException e) {}
		}
		
		public String result()
		{
			synchronized( this )
			{
				return ip;
			}
		}
	}

	private static String resolveHostname(String hostname)
	{
		Resolver r = new Resolver(hostname);
		r.start();

		try
		{
			// Waits at most 500 ms; if lookup is still running, the thread is left going and the
			// unresolved name is used.
			r.join(500);
		}
		catch(InterruptedException e) {}		
		return r.result();
	}

    private static boolean checkFile()
    {
		File f = SysUtils.locatePackagedFile(DEFAULT_LIST_FILE);
		if( f.exists() && f.isFile() )
			return true;
		
		System.out.println("Default list of Places not found (File '" + 
				f.getAbsolutePath() + "' does not exist).");
		return false;
    }

	private static final Hashtable _defaultLists  = new Hashtable();

	private static final int	READ_UPTO_ENTRIES           = 25;

	private static boolean _inited = false;
}
