package nlk.acl.directory;

/**
 * Raised by a server's user directory; the message is the directory's own, e.g. the name of the
 * naming exception it raised and the LDAP error code.
 */
public class DirectoryXcp extends Exception {

	/**
	 * The message is kept as the directory gave it.
	 */
	public DirectoryXcp(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
