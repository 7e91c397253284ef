package nlk.base;

import java.awt.Point;

/**
 * A point stored with the model, e.g. a control point of a connection.
 */
public class ExtPoint extends Point {

	/**
	 * The point is at the origin, as with Point().
	 */
	public ExtPoint() {
	}

	public ExtPoint(int x, int y) {
		super(x, y);
	}

	public ExtPoint(Point p) {
		super(p);
	}

	private static final long serialVersionUID = -4125316820347893317L;
}
