package nlk.serverManager;

/**
 * Hears from the ServerManager of the servers of one service type: added, changed in status or
 * removed.
 */
public interface ServerListener {

	/**
	 * Called on whichever thread made the change: the caller, the status timer or a check thread.
	 */
	void handleServerEvent(ServerEvent e);
}
