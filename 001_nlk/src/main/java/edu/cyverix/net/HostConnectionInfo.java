package edu.cyverix.net;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Where and how to reach a server: host, service port, web server port, connection mode
 * ("normal", "ssl" or "pki"), and further named values.
 */
public class HostConnectionInfo implements Serializable {

	public HostConnectionInfo(String hostName, int port, int webServerPort) {
		// In mode "normal", RequestSender uses a plain socket.
		this(hostName, port, webServerPort, "normal");
	}

	public HostConnectionInfo(String hostName, int port, int webServerPort, String connMode) {
		_hostName = hostName;
		_port = port;
		_webServerPort = webServerPort;
		_connMode = connMode;
	}

	public String getHostName() {
		return _hostName;
	}

	public int getPortNumber() {
		return _port;
	}

	public String getConnectionMode() {
		return _connMode;
	}

	public Object put(String key, Object value) {
		return _attributes.put(key, value);
	}

	private String _hostName;
	private int _port;
	private int _webServerPort;
	private String _connMode;
	/**
	 * This is a Hashtable: put with a null key or value throws NullPointerException.
	 */
	private Hashtable _attributes = new Hashtable();

	/**
	 * This must stay the same for serialised instances to be read back.
	 */
	private static final long serialVersionUID = -2248216591457709514L;
}
