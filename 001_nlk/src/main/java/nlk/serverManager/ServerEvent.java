package nlk.serverManager;

/**
 * What happened to a server known to the ServerManager.
 */
public class ServerEvent {

	/**
	 * The values of _type.
	 */
	public static final int SERVER_ADDED = 1;
	public static final int SERVER_STATUS_CHANGED = 2;
	public static final int SERVER_REMOVED = 3;

	/**
	 * @param oldServerEntry the entry as it was before a status change; null for the other types
	 */
	public ServerEvent(int type, ServerEntry serverEntry, ServerEntry oldServerEntry) {
		_type = type;
		_serverEntry = serverEntry;
		_oldServerEntry = oldServerEntry;
	}

	/** SERVER_ADDED, SERVER_STATUS_CHANGED or SERVER_REMOVED. */
	public final int _type;
	/** The server as it is now, or as it was when it was removed. */
	public final ServerEntry _serverEntry;
	/**
	 * The entry before the change; null unless _type is SERVER_STATUS_CHANGED.
	 */
	public final ServerEntry _oldServerEntry;
}
