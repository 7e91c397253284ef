package us.quadenia.util;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64FormatException extends Exception {

	public Base64FormatException(String message) {
		super(message);
	}

	/**
	 * Fixed so serialised instances stay readable across builds.
	 */
	private static final long serialVersionUID = 5804412679135521749L;
}
