package nlk.base;

/**
 * Names of the authentication modes a server offers, and the failures of an authentication token.
 */
public class Authentication {

	/** Server attribute holding the user and/or site authentication modes. */
	public static final String USER_AUTHENTICATION_KEY = "user.authentication";
	/** Authentication by account and password, the mode of a server that names none. */
	public static final String AUTHENTICATION_STANDARD_STR = "standard";

	/**
	 * An authentication token was refused.
	 */
	public static class AuthTokenException extends Exception {

		public AuthTokenException(String msg) {
			super(msg);
		}

		private static final long serialVersionUID = -2416790845116305311L;
	}

	/**
	 * An authentication token was refused because it has expired.
	 */
	public static class AuthTokenExpiredException extends AuthTokenException {

		/**
		 * This is a subclass, so catching AuthTokenException also catches expiry. Catch this one
		 * first to tell them apart.
		 */
		public AuthTokenExpiredException(String msg) {
			super(msg);
		}

		private static final long serialVersionUID = 5710846237711532084L;
	}
}
