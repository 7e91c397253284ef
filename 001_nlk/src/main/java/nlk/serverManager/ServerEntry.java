/*
 * Pairs a ServerInfo with the SourceInfo of how it was learnt of. The service type and key are
 * read through from the ServerInfo, so a null ServerInfo makes them throw.
 */
package nlk.serverManager;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A known server and where it was learnt of.
 */
public class ServerEntry {

	public ServerEntry(ServerInfo serverInfo, SourceInfo sourceInfo) {
		_serverInfo = serverInfo;
		_sourceInfo = sourceInfo;
	}

	public ServerInfo getServerInfoRef() {
		return _serverInfo;
	}

	public String getServiceType() {
		return _serverInfo.getServiceType();
	}

	public String getKey() {
		return _serverInfo.getKey();
	}

	private final ServerInfo _serverInfo;
	private final SourceInfo _sourceInfo;
}
