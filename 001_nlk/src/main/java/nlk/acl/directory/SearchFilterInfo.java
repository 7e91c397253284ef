package nlk.acl.directory;

import java.io.Serializable;

/**
 * What a server's user directory lets one search by.
 */
public class SearchFilterInfo implements Serializable {

	/**
	 * Kept at 1 so serialised instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
