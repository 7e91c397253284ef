package nlk.serverManager;

/**
 * Settings of the server manager.
 */
public class ServerManagerConfig {

	/** The "scope" attribute of the servers that anyone may reach. */
	public static final String DEFAULT_PUBLIC_SCOPE = "public";
}
