package nlk.acl.directory;

import java.io.Serializable;

/**
 * What to look for among the users of a server's user directory.
 */
public class SearchFilter implements Serializable {

	/**
	 * Kept at 1 so serialised instances stay readable.
	 */
	private static final long serialVersionUID = 1L;
}
