// Stand-in for the att.grappa graph library (not on Maven Central): a point in graph coordinates.
package att.grappa;

import java.awt.geom.Point2D;

/**
 * A point in graph coordinates (points, y axis up).
 */
public class GrappaPoint extends Point2D.Double {

	public GrappaPoint() {
	}

	public GrappaPoint(double x, double y) {
		super(x, y);
	}
}
