package nlk.basic;

/**
 * Thrown by a profile panel when the user selects OK to keep the preferences dialog open; the
 * panel has already told the user why.
 */
public class VetoCloseException extends Exception {

	/**
	 * Exceptions are Serializable; the fixed id keeps the serialized form the same.
	 */
	private static final long serialVersionUID = 1L;
}
