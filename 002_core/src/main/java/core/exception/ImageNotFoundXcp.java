/*
 * GenericXcp subclass with no fields; errMsg is passed to super.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

public class ImageNotFoundXcp extends GenericXcp {

	public ImageNotFoundXcp() {
	}

	public ImageNotFoundXcp(String errMsg) {
		super( errMsg );
	}

}
