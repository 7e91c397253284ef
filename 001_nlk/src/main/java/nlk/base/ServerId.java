package nlk.base;

/**
 * The id of a server.
 */
public class ServerId extends ObjectId {

	/**
	 * Gets a new random id from ObjectId. There is no constructor that takes a string.
	 */
	public ServerId() {
	}

	private static final long serialVersionUID = -3895271165022318262L;
}
