package edu.cyverix.io;

import edu.cyverix.exception.GenericXcp;

/**
 * A failure to talk to a service over the network.
 */
public class CommException extends GenericXcp {

	/**
	 * The cause is kept so the underlying IOException stays visible.
	 */
	public CommException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}
}
