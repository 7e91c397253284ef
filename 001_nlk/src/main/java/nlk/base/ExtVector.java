/*
 * Adds only getVector to Vector.
 */
package nlk.base;

import java.util.Vector;

/**
 * A Vector stored with the model.
 */
public class ExtVector extends Vector {

	public ExtVector() {
	}

	public ExtVector(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Returns this same object, not a copy.
	 */
	public Vector getVector() {
		return this;
	}

	private static final long serialVersionUID = 8154326645217731043L;
}
