package core.util.graphics;

import core.util.SysUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CoreGraphicsUtils
{
	public static final Color SELECTION_COLOR = new Color(149, 152, 255);

	/**
	*	Draw Interconcept types
	*/
	public static final int DIT_ALWAYS_DOWN = 1;
	public static final int DIT_ALWAYS_UP = 2;
	public static final int DIT_BI_DIRECTIONAL = 3;
	public static final int DIT_NON_DIRECTIONAL = 4;
	public static final int DIT_ALWAYS_IF_TO_CONCEPT = 5;
	public static final int DIT_IF_TO_CONCEPT_AND_IF_NOT_POINTING_DOWN = 6;

	/**
	*	Line Types
	*/
	public static final int LT_INVISIBLE = 1;
	public static final int LT_SOLID = 2;
	public static final int LT_DOTTED = 3;
	public static final int LT_DASHED = 4;
	public static final int LT_DASHDOT = 5;
	public static final int LT_DASHDOTDOT = 6;

	/**
	*	Line Styles
	*/
	public static final int LS_STRAIGHT = 1;
	public static final int LS_BEZIER_3PT = 2;
	public static final int LS_BEZIER_4PT = 3;
	public static final int LS_VECTOR = 4;
	public static final int LS_SPLINE = 5;

	/**
	*	Box Styles
	*/
	public static final int BS_SQUARE = 1;
	public static final int BS_ROUNDED = 2;
	public static final int BS_OVAL = 3;

	/**
	*	Text Alignments
	*/
	public static final int TA_CENTER = 1;
	public static final int TA_LEFT = 2;
	public static final int TA_RIGHT = 3;
	public static final int TA_TOP = 4;
	public static final int TA_BOTTOM = 5;

	/**
	*	Layout types
	*/
	public static final int LO_TOP_DOWN = 1;
	public static final int LO_BOTTOM_UP = 2;
	public static final int LO_LEFT_RIGHT = 3;
	public static final int LO_RIGHT_LEFT = 4;

	/**
	*	Bitmap align
	*/
	public static final int AH_LEFT = 0;
	public static final int AH_CENTER = 1;
	public static final int AH_RIGHT = 2;
	public static final int AV_TOP = 3;
	public static final int AV_CENTER = 4;
	public static final int AV_BOTTOM = 5;

	////////////////////////////////////////////////////////////////////////////
	///////////////////////////Project Constants////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	/**
	*	Graph types
	*/
	public static final int GT_NESTED_NODE = 0;
	public static final int GT_STACK = 1;
	public static final int GT_TREE = 2;
	public static final int GT_GROUP = 3;

	/**
    *  Draw mode
    */
    public static final int DM_OVERBITMAP = 1;
    public static final int DM_UNDERBITMAP = 2;
    public static final int DM_INVISIBLE = 3;

	/**
    *  Draw bitmap
    */
    public static final int DB_DO_NOT_DRAW = 1;
    public static final int DB_TILE = 2;
    public static final int DB_SCALE = 3;
    public static final int DB_CROP = 4;
    public static final int DB_ALL = 5;

	////////////////////////////////////////////////////////////////////////////
	////////////////////////////Basic Math Functions////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	public static Point2D getMidPoint(Point2D pt1, Point2D pt2)
	{
		Point2D.Double pt = new Point2D.Double();

		if (pt1.getX() > pt2.getX())
			pt.x = pt2.getX() + ((pt1.getX() - pt2.getX()) / 2);
		else
			pt.x = pt1.getX() + ((pt2.getX() - pt1.getX()) / 2);

		if (pt1.getY() > pt2.getY())
			pt.y = pt2.getY() + ((pt1.getY() - pt2.getY()) / 2);
		else
			pt.y = pt1.getY() + ((pt2.getY() - pt1.getY()) / 2);

		return pt;
	}

	public static double distance(Point2D pt1, Point2D pt2)
	{
		return pt1.distance(pt2);
	}

	/**
	* Returns the intersection of a Bezier or Straight vector and
	* a rectangle.
	**/
	public static Point2D getShapeVectorLineIntersect(int shape, Rectangle2D r, Vector pts, boolean bStartFromFront)
	{
		Point2D pt1, pt2;
		Point2D ptReturn = null;

		if (pts.size() <= 1)
			return null;

		for (int i = 0; i < pts.size() - 1; i++)
		{
			int iPos;

			if (bStartFromFront)
				iPos = i;
			else
				iPos = (pts.size() - i - 2);

			pt1 = (Point2D)pts.elementAt(iPos);
			pt2 = (Point2D)pts.elementAt(iPos + 1);

			// Going forward, the arguments are swapped so the intersect nearest the later point is
			// chosen. Going backward, the one nearest the earlier point is chosen. In both cases
			// the point nearest the shape's end of the vector wins.
			if (bStartFromFront)
				ptReturn = CoreGraphicsUtils.getShapeSegmentIntersect(shape, r, pt2, pt1);
			else
				ptReturn = CoreGraphicsUtils.getShapeSegmentIntersect(shape, r, pt1, pt2);

			if (ptReturn != null)
				break; // found a line segment intersect
		}

		return ptReturn;
	}

	/**
	* Returns the intersection of a segment and
	* a shape.
	*
	* If no line is found, returns null
	**/
	public static Point2D getShapeSegmentIntersect(int shape, Rectangle2D r, Point2D pt1, Point2D pt2)
	{
		Point2D pt = null;

		switch(shape)
		{
			case CoreGraphicsUtils.BS_OVAL:
				pt = CoreGraphicsUtils.getOvalLineIntersect(r, pt1, pt2);
				break;

			case CoreGraphicsUtils.BS_ROUNDED:
			case CoreGraphicsUtils.BS_SQUARE:
			default:
				pt = CoreGraphicsUtils.getRectLineIntersect(r, pt1, pt2);
				break;
		}

		// Check to ensure the intersect is on the line between pt1 and pt2.
		if (pt != null)
		{
			// Both intersect helpers solve for the infinite line through pt1 and pt2. This rejects
			// points beyond the segment's ends, give or take one pixel.
			if (!CoreGraphicsUtils.isPointInRect(pt, pt1, pt2))
				pt = null;
		}

		return pt;
	}


	/**
	* Returns the intersection of a line and
	* a rectangle.  Intersect points
	* are calculated for ALL FOUR sides of the rect and the one
	* closest to pt1 is returned.
	* NOTE:  Therefore, you cannot assume that the point returned is
	* on the line segment defined by pt1 and pt2.
	**/
	public static Point2D getRectLineIntersect(Rectangle2D r, Point2D pt1, Point2D pt2)
	{
		Point2D.Double cpt1 = null, cpt2 = null, cpt3 = null, cpt4 = null;
		Point2D rpt = null;

		if (pt1.getX() == pt2.getX())
		{
			// Line is vertical (can't calculate)
			if (pt1.getX() < r.getX() ||
				pt1.getX() > r.getX() + r.getWidth())
				// Line is not within rect's x domain
				return null;
			else
			{
				if (pt1.getX() == r.getX()) // left side
				{
					cpt1 = new Point2D.Double(r.getX(), r.getY());
					cpt2 = new Point2D.Double(r.getX(), r.getY() + r.getHeight());
				}
				else if (pt1.getX() == r.getX() + r.getWidth()) // right side
				{
					cpt1 = new Point2D.Double(r.getX() + r.getWidth(), r.getY());
					cpt2 = new Point2D.Double(r.getX() + r.getWidth(), r.getY() + r.getHeight());
				}
				else // line is within x domain of rect
				{
					cpt1 = new Point2D.Double(pt1.getX(), r.getY());
					cpt2 = new Point2D.Double(pt1.getX(), r.getY() + r.getHeight());
				}
			}
		}
		else if (pt1.getY() == pt2.getY())
		{
			// Line is horizontal (can't calculate)
			if ((pt1.getY() < r.getY()) ||
					(pt1.getY() > r.getY() + r.getHeight()))
				return null;
			else
			{
				if (pt1.getY() == r.getY())
				{
					cpt1 = new Point2D.Double(r.getX(), r.getY());
					cpt2 = new Point2D.Double(r.getX() + r.getWidth(), r.getY());
				}
				else if (pt1.getY() == r.getY() + r.getHeight())
				{
					cpt1 = new Point2D.Double(r.getX(), r.getY() + r.getHeight());
					cpt2 = new Point2D.Double(r.getX() + r.getWidth(), r.getY() + r.getHeight());
				}
				else
				{
					cpt1 = new Point2D.Double(r.getX(), pt1.getY());
					cpt2 = new Point2D.Double(r.getX() + r.getWidth(), pt1.getY());
				}
			}
		}
		else
		{
			double m;
			m = 1.0 * (pt2.getY() - pt1.getY()) / (pt2.getX() - pt1.getX());

			// calc left intersect		x = RectTopLeft.x
			cpt1 = new Point2D.Double();
			cpt1.x = r.getX();
			// The y value is rounded to a whole pixel (+0.5 and then truncated toward zero), so
			// later isPointInRect checks work on integer coordinates. This is why that check
			// allows a slack of 1.
			cpt1.y = (int)((m * (cpt1.x - pt1.getX())) + pt1.getY() + 0.5);

			if (!CoreGraphicsUtils.isPointInRect(cpt1, r))
				cpt1 = null;

			// calc right intersect		axis_x = RectBottomRight.x
			cpt2 = new Point2D.Double();
			cpt2.x = r.getX() + r.getWidth();
			cpt2.y = (int)((m * (cpt2.x - pt1.getX())) + pt1.getY() + 0.5);

			if (!CoreGraphicsUtils.isPointInRect(cpt2, r))
				cpt2 = null;

			// calc top intersect   axis_y = RectTopLeft.y
			cpt3 = new Point2D.Double();
			cpt3.y = r.getY();
			// Dividing by m is safe here because the horizontal case was handled above, so m is
			// never zero in this branch.
			cpt3.x = (int)(((cpt3.y - pt1.getY()) / m) + pt1.getX() + 0.5);

			if (!CoreGraphicsUtils.isPointInRect(cpt3, r))
				cpt3 = null;

			// calc bottom intersect  axis_y = RectBottomRight.y
			cpt4 = new Point2D.Double();
			cpt4.y = r.getY() + r.getHeight();
			cpt4.x = (int)(((cpt4.y - pt1.getY()) / m) + pt1.getX() + 0.5);

			if (!CoreGraphicsUtils.isPointInRect(cpt4, r))
				cpt4 = null;
		}

		// The value -1 marks "no candidate yet", since a real distance is never negative. The
		// nearest point to pt1 wins, and on a tie the earlier side in the order left, right, top,
		// bottom is kept.
		double mdist = -1;

		if (cpt1 != null)
		{
			mdist = CoreGraphicsUtils.distance(pt1, cpt1);
			rpt = cpt1;
		}

		if (cpt2 != null)
		{
			double dist = CoreGraphicsUtils.distance(pt1, cpt2);

			if (mdist == -1 || dist < mdist)
			{
				mdist = dist;
				rpt = cpt2;
			}
		}

		if (cpt3 != null)
		{
			double dist = CoreGraphicsUtils.distance(pt1, cpt3);

			if (mdist == -1 || dist < mdist)
			{
				mdist = dist;
				rpt = cpt3;
			}
		}

		if (cpt4 != null)
		{
			double dist = CoreGraphicsUtils.distance(pt1, cpt4);

			if (mdist == -1 || dist < mdist)
			{
				mdist = dist;
				rpt = cpt4;
			}
		}

		return rpt;
	}

	/**
	* Returns the intersection of a line and
	* an oval.  If the line intersects the oval at two points, the point
	* closest to pt1 is returned.
	*
	**/
	public static Point2D getOvalLineIntersect(Rectangle2D r, Point2D pt1, Point2D pt2)
	{
		// degenerate oval
		if (r.getWidth() == 0 || r.getHeight() == 0)
			return null;

		Point2D.Double cpt1 = null, cpt2 = null;

		// calc center of ellipse
		Point2D.Double center = new Point2D.Double(r.getCenterX(), r.getCenterY());

		// translate line based on center
		Point2D.Double pt1Trans = new Point2D.Double(pt1.getX() - center.x, pt1.getY() - center.y);

		// get radii
		double rx = r.getWidth()/2.0;
		double ry = r.getHeight()/2.0;

		if (pt1.getX() == pt2.getX())
		{
			// Line is vertical (direct equation)
			cpt1 = new Point2D.Double();
			cpt2 = new Point2D.Double();

			cpt1.x = pt1Trans.x;
			// The cast truncates y to an integer before it is mirrored, so both vertical
			// intersects sit at whole-pixel offsets from the center. If |x| is greater than rx the
			// sqrt argument is negative, and the result becomes NaN cast to 0.
			cpt1.y = (int)Math.sqrt((1 - ((1.0 * cpt1.x * cpt1.x) / (rx * rx))) * (ry * ry));

			cpt2.x = cpt1.x;
			cpt2.y = -cpt1.y;

			// translate points back
			cpt1.x += center.x;
			cpt1.y += center.y;
			cpt2.x += center.x;
			cpt2.y += center.y;
		}
		else
		{

			// conic sections
			//   (b^2 * x^2) + (a^2 * y^2) = a^2 * b^2		// ellipse
			// calc line slope
			double m = (1.0 * (pt2.getY() - pt1.getY())) / (1.0 * (pt2.getX() - pt1.getX()));
			// yint is the line's y intercept in coordinates centered on the ellipse. Substituting
			// y = m*x + yint into x^2/rx^2 + y^2/ry^2 = 1, and multiplying through by ry^2, gives
			// the quadratic a*x^2 + b*x + c = 0 below.
			double yint = pt1Trans.y - (m * pt1Trans.x);

			// get ry^2 value
			double rySqr = (ry * ry);

			// get some temp values
			double a = (rySqr / (rx * rx)) + (m * m);
			double b = 2 * m * yint;
			double c = (yint * yint) - rySqr;

			double bSqr = b * b;
			double fourAC = 4.0 * a * c;

			if (bSqr > fourAC)
			{
				// found two points
				cpt1 = new Point2D.Double();
				cpt2 = new Point2D.Double();

				// get solutions to quadratic
				double dx = (-b + Math.sqrt(bSqr - fourAC)) / (2.0 * a);
				cpt1.x = dx;
				cpt1.y = (m * dx) + yint;

				dx = (-b - Math.sqrt(bSqr - fourAC)) / (2.0 * a);
				cpt2.x = dx;
				cpt2.y = (m * dx) + yint;

				// translate points back
				cpt1.x += center.x;
				cpt1.y += center.y;
				cpt2.x += center.x;
				cpt2.y += center.y;
			}
			else if (bSqr == fourAC)
			{
				// only found one solution
				cpt1 = new Point2D.Double();

				// get solutions to quadratic
				double dx = -b / (2.0 * a);
				cpt1.x = dx;
				cpt1.y = (m * dx) + yint;

				// translate points back
				cpt1.x += center.x;
				cpt1.y += center.y;
			}
			else
			{
				// no solution within the quadratic domain
				return null;
			}
		}

		// Get point closer to pt1
		Point2D rpt = null;
		double mdist = -1;

		if (cpt1 != null)
		{
			mdist = CoreGraphicsUtils.distance(pt1, cpt1);
			rpt = cpt1;
		}

		if (cpt2 != null)
		{
			double dist = CoreGraphicsUtils.distance(pt1, cpt2);

			// Unlike the rect version, mdist is not updated here. This is not needed because there
			// are only two candidates.
			if (mdist == -1 || dist < mdist)
				rpt = cpt2;
		}

		return rpt;
	}

	/**
	* Determines if a point is within a rectangle's boundaries.
	**/
	public static boolean isPointInRect(Point2D pt, Rectangle2D r)
	{
		Point2D.Double rpt1 = new Point2D.Double(r.getX(), r.getY());
		Point2D.Double rpt2 = new Point2D.Double(r.getX() + r.getWidth(), r.getY() + r.getHeight());

		return CoreGraphicsUtils.isPointInRect(pt, rpt1, rpt2);
	}

	/**
	* Determines if a point is within the boundaries of the rectangle specified by two points.
	**/
	public static boolean isPointInRect(Point2D pt, Point2D rpt1, Point2D rpt2)
	{
		// determine which x point is higher
		if (rpt2.getX() >= rpt1.getX())
		{
			// Every bound is widened by one pixel, so points rounded to the nearest pixel still
			// count as on the edge.
			if (pt.getX() >= (rpt1.getX() - 1) && pt.getX() <= (rpt2.getX() + 1))
			{
				if (rpt2.getY() >= rpt1.getY())
				{
					if (!(pt.getY() >= (rpt1.getY() - 1) && pt.getY() <= (rpt2.getY() + 1)))
						return false;		// y point not inside rect
				}
				else
				{
					if (!(pt.getY() >= (rpt2.getY() - 1) && pt.getY() <= (rpt1.getY() + 1)))
						return false;		// y point not inside rect
				}
			}
			else
				return false;		// x point not inside rect
		}
		else
		{
			if (pt.getX() >= (rpt2.getX() - 1) && pt.getX() <= (rpt1.getX() + 1))
			{
				if (rpt2.getY() >= rpt1.getY())
				{
					if (!(pt.getY() >= (rpt1.getY() - 1) && pt.getY() <= (rpt2.getY() + 1)))
						return false;		// y point not inside rect
				}
				else
				{
					if (!(pt.getY() >= (rpt2.getY() - 1) && pt.getY() <= (rpt1.getY() + 1)))
						return false;		// y point not inside rect
				}
			}
			else
				return false;		// x point not inside rect
		}

		return true;
	}

	/**
	*   Determine the bounding rectangle for an array of points
	**/
	public static Rectangle getBoundingRect(Vector vPts)
	{
		if (vPts == null || vPts.size() <= 0)
			return null;

		GeneralPath gp = new GeneralPath();
		Point2D pt = (Point2D)vPts.elementAt(0);
		gp.moveTo((float)pt.getX(), (float)pt.getY());

		for (int i = 1; i < vPts.size(); i++)
		{
			pt = (Point2D)vPts.elementAt(i);
			gp.lineTo((float)pt.getX(), (float)pt.getY());
		}

		return gp.getBounds();
	}

	/**
	*   Determine the bounding rectangle for two rectangles
	**/
	public static Rectangle getBoundingRect(Rectangle rect1, Rectangle rect2)
	{
		if (rect1 == null)
		{
			if (rect2 == null)
				return null;

			return new Rectangle(rect2);
		}

		if (rect2 == null)
			return new Rectangle(rect1);

		int x1 = rect1.x;
		int y1 = rect1.y;
		int x2 = rect1.x + rect1.width;
		int y2 = rect1.y + rect1.height;

		if (rect2.x < x1)
			x1 = rect2.x;

		if (rect2.y < y1)
			y1 = rect2.y;

		if (rect2.x + rect2.width > x2)
			x2 = rect2.x + rect2.width;

		if (rect2.y + rect2.height > y2)
			y2 = rect2.y + rect2.height;

		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	* Return the bounding oval for a rectangle
	**/
	public static Rectangle2D getBoundingOval(Rectangle2D innerRect)
	{
		Rectangle2D.Double rect = new Rectangle2D.Double();

		if (innerRect.getWidth() > innerRect.getHeight())
		{
			// horizontal ellipse
			double fociA = innerRect.getWidth()/2;
			Point2D.Double p = new Point2D.Double(fociA, innerRect.getHeight() / 2);

			// adiacent_distance = 2a
			// opposite_distance = 2b
			// ellipse_constant = k = sum of distances from
			// either focus to any point on the ellipses equals k

			// calculate ellipse_constant: k = 2a
			double k = CoreGraphicsUtils.distance(p, new Point2D.Double(fociA, 0)) +
							CoreGraphicsUtils.distance(p, new Point2D.Double(-fociA, 0));

			// calculate a
			double a = k / 2;

			// calculate b
			double b = Math.sqrt((a * a) - (fociA * fociA));

			// set the values of rect
			rect.width = (2 * a);
			rect.height = (2 * b);
			rect.x = innerRect.getX() + (innerRect.getWidth()/2) - a;
			rect.y = innerRect.getY() + (innerRect.getHeight()/2) - b;
		}
		else
		{
			// vertical ellipse
			double fociA = innerRect.getHeight()/2;
			Point2D.Double p = new Point2D.Double(innerRect.getWidth() / 2, fociA);

			// adiacent_distance = 2a
			// opposite_distance = 2b
			// ellipse_constant = k = sum of distances from
			// either focus to any point on the ellipses equals k

			// Solve for k: k = 2a
			double k = CoreGraphicsUtils.distance(p, new Point2D.Double(0, fociA)) +
											CoreGraphicsUtils.distance(p, new Point2D.Double(0, -fociA));

			// Solve for a
			double a = k / 2;

			// Solve for b
			double b = Math.sqrt((a * a) - (fociA * fociA));

			// set the values of rect
			rect.height = 2 * a;
			rect.width = 2 * b;
			rect.x = innerRect.getX() + (innerRect.getWidth()/2) - b;
			rect.y = innerRect.getY() + (innerRect.getHeight()/2) - a;
		}

		return rect;
	}

	/**
	*   Pre-calculate polygons for an array of points.
	*   One polygon of the given line thickness is returned for each line between the points.
	*   NOTE:  This method should only be called for ** non-zero dimensional ** line objects.
	**/
	public static Vector getBoundingPolygons(Vector pts, double thickness)
	{
		int iNumPts = pts.size();
		Vector v = new Vector(iNumPts - 1);
		Point2D pt1 = (Point2D)pts.elementAt(0);
		Point2D pt2 = null;

		for (int i = 1; i < iNumPts; i++)
		{
			pt2 = (Point2D)pts.elementAt(i);
			v.addElement(CoreGraphicsUtils.getBoundingPolygon(pt1, pt2, thickness));

			pt1 = pt2;
		}

		return v;
	}

	/**
	*	return the bounding polygon from pt1 to pt2 including line thickness
	**/
	public static Polygon getBoundingPolygon(Point2D pt1, Point2D pt2, double thickness)
	{
		// At this thickness or less, the "polygon" is just the two end points. Callers get a
		// two-vertex Polygon that encloses no area.
		if (thickness <= 1.5)
		{
			Polygon p = new Polygon();
			p.addPoint((int)pt1.getX(), (int)pt1.getY());
			p.addPoint((int)pt2.getX(), (int)pt2.getY());
			return p;
		}
		else
		{
			// set default pts
			double dX = pt2.getX() - pt1.getX();
			double dY = pt2.getY() - pt1.getY();
			double scale;

			// get line length
			double lineLength = Math.sqrt(dX * dX + dY * dY);

			// scale x and y
			dX /= lineLength;
			dY /= lineLength;

			// calculate new points for a line 'thickness' wide
			scale = thickness / 2;
			int dx1 = (int)(-scale * dY);
			int dy1 = (int)(scale * dX);
			// The +0.5 and -0.5 push the second side outward, so odd widths still cover the full
			// thickness after truncation.
			int dx2 = (int)(scale * dY + 0.5);
			int dy2 = (int)(-scale * dX - 0.5);

			// create polygon points
			int[] xPoints = new int[4];
			int[] yPoints = new int[4];
			xPoints[0] = (int)(pt1.getX() + dx1);
			yPoints[0] = (int)(pt1.getY() + dy1);

			xPoints[1] = (int)(pt1.getX() + dx2);
			yPoints[1] = (int)(pt1.getY() + dy2);

			xPoints[2] = (int)(pt2.getX() + dx2);
			yPoints[2] = (int)(pt2.getY() + dy2);

			xPoints[3] = (int)(pt2.getX() + dx1);
			yPoints[3] = (int)(pt2.getY() + dy1);

			return new Polygon(xPoints, yPoints, 4);
		}
	}

	/**
	*	Returns the inscribed rectange of an oval.  All four corners of the returned
	* 	rectange lie on the circumference of the oval.
	**/
	public static Rectangle getInscribedRectOfOval(Rectangle rOval)
	{
		Rectangle rect = new Rectangle();
		double rx = rOval.width / 2.0;
		double ry = rOval.height / 2.0;

		if (rOval.width > rOval.height)
		{
			// horizontal
			double a = rx;
			double b = ry;
			double aSqr = a * a;
			double bSqr = b * b;
			// c is the focal distance, and the rectangle's corners are the latus-rectum end points
			// (±c, ±b²/a). For a 10 by 6 oval: c = 4, the height is 2*9/5 = 3.6, and truncation
			// gives an 8 by 3 rectangle.
			double c = Math.sqrt(aSqr - bSqr);

			rect.width = (int)(2 * c);
			rect.height = (int)((2 * bSqr) / a);
		}
		else
		{
			// vertical
			double a = ry;
			double b = rx;
			double aSqr = a * a;
			double bSqr = b * b;
			double c = Math.sqrt(aSqr - bSqr);

			rect.height = (int)(2 * c);
			rect.width = (int)((2 * bSqr) / a);
		}

		// set the origin
		rect.x = (int)(rOval.x + rx - (rect.width / 2.0));
		rect.y = (int)(rOval.y + ry - (rect.height / 2.0));

		return rect;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Line Aproximation Calculations
	//////////////////////////////////////////////////////////////////////////////////////
	/**
	*  Determine a Bezier set of points based on a set of
	*  control points.
	*
	**/
	public static Vector defineBezier(Point2D[] aptControlPoints, int iNumPts)
	{
		Vector v = new Vector(iNumPts);
		Point2D ptStart, ptStop, ptTanStart, ptTanStop;

		if (aptControlPoints.length <= 1)
			return v;

		// calculate control points
		ptStart = aptControlPoints[0];
		ptStop = aptControlPoints[aptControlPoints.length - 1];
		v.addElement(ptStart);

		if (aptControlPoints.length == 2)
		{
			// straight line is all that's needed here
			v.addElement(ptStop);
			return v;
		}

		ptTanStart = aptControlPoints[1];

		// With three control points, the single middle point serves as both tangents, so the
		// quadratic is raised to a cubic. Points after the fourth are ignored.
		if (aptControlPoints.length == 3)
			ptTanStop = ptTanStart;
		else
			ptTanStop = aptControlPoints[2];

		double t;
		double dx, dy;
		// The step spreads iNumPts - 1 intervals over t in [0,1], so the last point lands at t =
		// 1, which is ptStop. iNumPts must be at least 2, or the step becomes infinite or
		// negative.
		double delta = (float)(1) / (iNumPts - 1);

		for (int i = 1; i < iNumPts; i++)
		{
			t = (i * delta);
			// calculate this point
			dx = (ptStart.getX()   * (1 - t) * (1 - t) * (1 - t)) +
				 (ptTanStart.getX() * 3 * t * (1 - t) * (1 - t)) +
				 (ptTanStop.getX()  * 3 * t * t * (1 - t)) +
				 ((ptStop.getX() * 1)   * t * t * t);

			dy = (ptStart.getY()   * (1 - t) * (1 - t) * (1 - t)) +
				 (ptTanStart.getY() * 3 * t * (1 - t) * (1 - t)) +
				 (ptTanStop.getY()  * 3 * t * t * (1 - t)) +
				 ((ptStop.getY() * 1)   * t * t * t);

			v.addElement(new Point2D.Double(dx, dy));
		}
		return v;
	}

	/**
	* Determine overhauser spline progressive approximation to a parametric equation.
	*
	* @parameters
	*   ctrlPoints				enumeration of the control points
	*	np						number of control points
	*	iNumPts					number of points calculated per curve segment
	*
	*   Each segment is evaluated over t in [0,1] as
	*   P(t) = a*t^3 + b*t^2 + c*t + d
	*
	**/
	public static Vector defineOverhauser(Enumeration ctrlPoints, int np, int iNumPts)
	{
		// np counts the real control points, and the enumeration must supply at least np of them.
		// Two mirrored phantom points are added, one at each end, so the curve passes through the
		// first and last real points.
		Vector v = new Vector(iNumPts * (np + 2));

		if (np < 2)
			return v;

		Point2D pa, pb;
		Point2D[] p = new Point2D[np + 2];

		pa = (Point2D)ctrlPoints.nextElement();
		pb = (Point2D)ctrlPoints.nextElement();

		// create phantom control pt to start
		p[0] = new Point2D.Double(pa.getX() - (pb.getX() - pa.getX()), pa.getY() - (pb.getY() - pa.getY()));
		p[1] = pa;
		p[2] = pb;

		for (int i = 3; i <= np; i++)
			p[i] = (Point2D)ctrlPoints.nextElement();

		// create phantom control pt to end
		pa = p[np];
		pb = p[np - 1];

		// Incrementing np here makes the loop below run up to the phantom end point, so the last
		// real segment is drawn too.
		p[++np] = new Point2D.Double(pa.getX() - (pb.getX() - pa.getX()), pa.getY() - (pb.getY() - pa.getY()));

		Point2D pi, p1, p2, p3;
		double px, py;
		double t, t2, t3;
		double a, b, c, d;
		double delta = (float)(1) / (iNumPts - 1);

		p3 = p[0];
		p2 = p[1];
		p1 = p[2];

		v.addElement(p2);

		for (int i = 3; i <= np; i++)
		{
			pi = p[i];

			// Each segment starts at t = delta, because its t = 0 point is the previous segment's
			// end, which is already in v.
			t = delta;

			// calculate points along curve
			for (int j = 1; j < iNumPts; j++)
			{
				// These are the Catmull-Rom coefficients, with p3, p2, p1, pi as the points
				// before, at start, at end and after this segment. The curve runs from p2 at t = 0
				// to p1 at t = 1.
				a = (-0.5 * p3.getX()) + (1.5 * p2.getX()) - (1.5 * p1.getX()) + (0.5 * pi.getX());
				b = (1.0 * p3.getX()) - (2.5 * p2.getX()) + (2   * p1.getX()) - (0.5 * pi.getX());
				c = (-0.5 * p3.getX()) + (0.5 * p1.getX());
				d = 1.0   * p2.getX();

				t2 = (t * t);
				t3 = (t2 * t);
				px = (a * t3) + (b * t2) + (c * t) + d;

				// y vector
				a = (-0.5 * p3.getY()) + (1.5 * p2.getY()) - (1.5 * p1.getY()) + (0.5 * pi.getY());
				b = (1.0 * p3.getY()) - (2.5 * p2.getY()) + (2   * p1.getY()) - (0.5 * pi.getY());
				c = (-0.5 * p3.getY()) + (0.5 * p1.getY());
				d = 1.0   * p2.getY();

				py = (a * t3) + (b * t2) + (c * t) + d;

				// save double...
				v.addElement(new Point2D.Double(px, py));

				// advance step...
				t += delta;
			}

			// set new p3, p2, p1
			p3 = p2;
			p2 = p1;
			p1 = pi;
		}

		return v;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// DRAW INTERFACES
	//////////////////////////////////////////////////////////////////////////////////////

	/**
	*	Fills an arrow head pointing at (x2, y2) along the line from (x1, y1).
	*	arrow_head_angle is in degrees; arrow_inset sets how far the back of the head is pulled in.
	**/
	public static void fillArrowHead(Graphics2D g, double x1, double y1, double x2, double y2, double arrow_head_len,
		int arrow_head_angle, double arrow_inset)
	{
		double ah_len = arrow_head_len;
		double ah_angle = 3.141592653589793 * arrow_head_angle / 180.0;
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);

		// Coincident end points have no direction, so the head is skipped and logged rather than
		// divided by zero.
		if (len == 0.0)
		{
			System.out.println("Couldn't draw arrow head between (" + x1 + "," + y1 + ") and (" + x2 + "," + y2 + ")");
			return;
		}

		// arrow head points along the x axis
		double pt1_x = len - ah_len * Math.cos(ah_angle);
		double pt1_y = ah_len * Math.sin(ah_angle);
		double pt2_x = len - (len - pt1_x) * arrow_inset;
		double pt2_y = 0.0;
		double pt3_x = pt1_x;
		double pt3_y = -pt1_y;

		// rotate onto the line and translate to (x1, y1)
		double sin_theta = dy / len;
		double cos_theta = dx / len;
		double result1_x = pt1_x * cos_theta - pt1_y * sin_theta + x1;
		double result1_y = pt1_x * sin_theta + pt1_y * cos_theta + y1;
		double result2_x = pt2_x * cos_theta - pt2_y * sin_theta + x1;
		double result2_y = pt2_x * sin_theta + pt2_y * cos_theta + y1;
		double result3_x = pt3_x * cos_theta - pt3_y * sin_theta + x1;
		double result3_y = pt3_x * sin_theta + pt3_y * cos_theta + y1;

		GeneralPath gp = new GeneralPath();
		gp.moveTo((float)x2, (float)y2);
		gp.lineTo((float)result1_x, (float)result1_y);
		gp.lineTo((float)result2_x, (float)result2_y);
		gp.lineTo((float)result3_x, (float)result3_y);
		gp.closePath();
		g.fill(gp);
	}

	public static Stroke getStroke(double thickness, int lineStyle)
    {
		float[] dash = null;
		float modifier = (float)thickness;

		switch (lineStyle)
		{
			case CoreGraphicsUtils.LT_SOLID:
			default:
				// default
				return new BasicStroke((float)thickness);

			case CoreGraphicsUtils.LT_DASHED:
				dash = new float[2];
				// Dash and gap lengths scale with thickness, so thick lines keep the same pattern
				// proportions. At thickness 2, a dash is 10 on and 4 off.
				dash[0] = 5 * modifier;
				dash[1] = 2 * modifier;
				break;

			case CoreGraphicsUtils.LT_DOTTED:
				dash = new float[2];
				dash[0] = 4 * modifier;
				dash[1] = 4 * modifier;
				break;

			case CoreGraphicsUtils.LT_DASHDOT:
				dash = new float[4];
				dash[0] = 5 * modifier;
				dash[1] = 2 * modifier;
				dash[2] = 2 * modifier;
				dash[3] = 2 * modifier;
				break;

			case CoreGraphicsUtils.LT_DASHDOTDOT:
				dash = new float[6];
				dash[0] = 9 * modifier;
				dash[1] = 2 * modifier;
				dash[2] = 2 * modifier;
				dash[3] = 2 * modifier;
				dash[4] = 2 * modifier;
				dash[5] = 2 * modifier;
				break;

			case CoreGraphicsUtils.LT_INVISIBLE:
				// Zero width still draws a thin line with BasicStroke, so callers check for
				// LT_INVISIBLE before drawing.
				return new BasicStroke((float)0);
		}
		return new BasicStroke((float)thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    }

    public static void drawShape(Graphics2D g2d,Shape s,double thickness,int lineStyle)
    {
        if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
		{
			Stroke OrigStroke = g2d.getStroke();
			Stroke stroke = CoreGraphicsUtils.getStroke(thickness,lineStyle);
			g2d.setStroke(stroke);
            g2d.draw(s);
			// The caller's stroke is put back so that this helper leaves the Graphics state as it
			// found it.
			g2d.setStroke(OrigStroke);
		}
    }

	public static void drawOval(Graphics g, int x, int y, int width, int height,double thickness,int lineStyle)
	{
		Graphics2D g2d = (Graphics2D)g;
		Ellipse2D.Double e = new Ellipse2D.Double((double)x, (double)y,(double)width,(double)height);
		drawShape(g2d, e,thickness,lineStyle);
	}

	public static void drawRoundRect(Graphics g, int x, int y, int width, int height,
		int arcWidth, int arcHeight, double thickness, int lineStyle)
	{
		if(g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			Stroke OrigStroke = g2d.getStroke();

			if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
			{
				Stroke stroke = CoreGraphicsUtils.getStroke(thickness, lineStyle);

				g2d.setStroke(stroke);
				g2d.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
				g2d.setStroke(OrigStroke);
			}
		}
	}

	public static void drawRect(Graphics g,int x, int y, int width, int height,double thickness, int lineStyle)
	{
		if(g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			Stroke OrigStroke = g2d.getStroke();

			if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
			{
				Stroke stroke = CoreGraphicsUtils.getStroke(thickness, lineStyle);
				g2d.setStroke(stroke);
				g2d.drawRect(x, y, width, height);
				g2d.setStroke(OrigStroke);
			}
		}
	}

	public static void drawPtVector(Graphics g, Vector vPts, int iNumPoints, double thickness, int lineStyle)
	{
		if (iNumPoints > vPts.size())
			iNumPoints = vPts.size();

		int[] x = new int[iNumPoints];
		int[] y = new int[iNumPoints];
		Point pt;
		Object obj;
		int iNumRealPoints = 0;

		for (int i = 0; i < iNumPoints; i++)
		{
			obj = vPts.elementAt(i);

			// Only java.awt.Point entries are drawn, and other Point2D types are skipped.
			// iNumRealPoints counts the kept ones, so the arrays may have unused slots at the end.
			if(obj instanceof  Point)
			{
				pt =  (Point)obj;
				x[iNumRealPoints] = pt.x;
				y[iNumRealPoints] = pt.y;
				iNumRealPoints++;
			}
		}

		drawPolyline(g, x, y, iNumRealPoints,thickness,lineStyle);
	}

	public static void drawPolyline(Graphics g, int[] x, int[] y, int iNumPoints, double thickness, int lineStyle)
	{
		if(g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			Stroke OrigStroke = g2d.getStroke();

			if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
			{
				Stroke stroke = CoreGraphicsUtils.getStroke(thickness, lineStyle);
				g2d.setStroke(stroke);
				g2d.drawPolyline(x, y, iNumPoints);
				g2d.setStroke(OrigStroke);
			}
		}
	}

	public static void drawPolygon(Graphics g,int x[], int y[], int iNumPoints, double thickness, int lineStyle)
	{
		if(g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D) g;
			Stroke OrigStroke = g2d.getStroke();

			if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
			{
				Stroke stroke = CoreGraphicsUtils.getStroke(thickness, lineStyle);
				g2d.setStroke(stroke);
				g2d.drawPolygon(x, y, iNumPoints);
				g2d.setStroke(OrigStroke);
			}
		}
	}

	public static void drawLine(Graphics2D g, Point2D pt1, Point2D pt2, double thickness, int lineStyle)
    {
       if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
		{
			Line2D.Double ln = new Line2D.Double(pt1,pt2);
			Stroke OrigStroke = g.getStroke();
			Stroke stroke = CoreGraphicsUtils.getStroke(thickness, lineStyle);
			g.setStroke(stroke);
            g.draw(ln);
			g.setStroke(OrigStroke);
		}
    }

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, double thickness, int lineStyle)
    {
        if(g instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D)g;
			Stroke OrigStroke = g2d.getStroke();

			if (lineStyle != CoreGraphicsUtils.LT_INVISIBLE)
			{
				Stroke stroke = CoreGraphicsUtils.getStroke(thickness, lineStyle);
				g2d.setStroke(stroke);
				g2d.drawLine(x1, y1, x2, y2);
				g2d.setStroke(OrigStroke);
			}
		}
    }

	// Draws a dashed line with the current color and returns how far into the dash pattern
	// the next connected line should start.
	public static double drawDashedLine(Graphics g, int X1, int Y1, int x2, int y2, double dashlength[], double spacelength[], int iArrayLength, double thickness, double skipDistance)
	{
		int x1 = X1;
		int y1 = Y1;

		// if line length is 0, return
		if (x1 == x2 && y1 == y2)
		{
			g.drawLine(x1, y1, x2, y2);
			return skipDistance;
		}

		// if dashlist array is 0 length or spacelist has 0 on the first entry, return solid line
		if (iArrayLength == 0 || spacelength[0] <= 0)
		{
			CoreGraphicsUtils.drawThickLine(g, x1, y1, x2, y2, thickness);
			return 0;
		}

		// compute line length
		double linelength = Math.sqrt((x2-x1) * (x2-x1) + (y2-y1) * (y2-y1));

		int i;
		double[] xincdashspace = new double[iArrayLength];
		double[] yincdashspace = new double[iArrayLength];
		double[] xincdash = new double[iArrayLength];
		double[] yincdash = new double[iArrayLength];
		double oneSetLength = 0.0;

		// compute lengths of segments and skips
		// - find the x and y increment of one dash
		for(i=0; i < iArrayLength;i++)
		{
			// These are the x and y steps for one dash plus its gap along this line's direction.
			// For a horizontal line of length 100, dash 5 and space 2, the x step is 100 / (100 /
			// 7) = 7.
			xincdashspace[i] = (x2 - x1) / (linelength / (dashlength[i] + spacelength[i]));
			yincdashspace[i] = (y2 - y1) / (linelength / (dashlength[i] + spacelength[i]));
			xincdash[i] = (x2 - x1) / (linelength / (dashlength[i]));
			yincdash[i] = (y2 - y1) / (linelength / (dashlength[i]));

			oneSetLength = oneSetLength + dashlength[i] + spacelength[i];
		}

		double xincSoFar=0;
		double yincSoFar=0;
		double drawlength=0;

		// draw from start of line and get through skipDistance value
		if(skipDistance > 0.0)
		{
			// drawlength is the rest of the set that was cut off at the end of the previous
			// segment. With a set length of 14 and skipDistance 5, the first 9 units of this line
			// finish that set before full sets start.
			drawlength = oneSetLength - skipDistance;
			double dDashSpaces=0.0;
			double lenOfPart = 0.0;

			for(int j=0;j<iArrayLength;j++)
			{
				dDashSpaces += dashlength[j];
				if(dDashSpaces > skipDistance)
				{
					lenOfPart = dDashSpaces - skipDistance;

					if(lenOfPart > linelength)
					{
						// we are done drawing segments on this leg of the link
						CoreGraphicsUtils.drawThickLine(g, x1, y1, x2, y2, thickness);
						// The returned value is how far into the pattern the next connected
						// segment starts. Taking it modulo the set length keeps it within one set,
						// for example (5 + 3) % 14 = 8.
						return (skipDistance+linelength) % oneSetLength;
					}
					else
					{
						xincSoFar = (x2-x1) / (linelength / lenOfPart);
						yincSoFar = (y2-y1) / (linelength / lenOfPart);
						// draw the rest of the dash
						CoreGraphicsUtils.drawThickLine(g, x1, y1, (int) (x1+xincSoFar), (int) (y1+yincSoFar), thickness);
					}
				}

				dDashSpaces += spacelength[j];

				if(dDashSpaces > skipDistance)
				{
					lenOfPart = dDashSpaces - skipDistance;

					if(lenOfPart > linelength)
					{
						return (skipDistance+linelength) % oneSetLength;
					}
				}
				else
				{
					// keep comparing
					continue;
				}

				// past skipDistance so remove skipDistance and draw
				dDashSpaces -= skipDistance;
				xincSoFar = (x2-x1) / (linelength / lenOfPart);
				yincSoFar = (y2-y1) / (linelength / lenOfPart);

				// draw the remaining dashes of this set
				for(i = j + 1; i < iArrayLength; i++)
				{
					dDashSpaces += dashlength[i];

					if(dDashSpaces > linelength)
					{
						// use any remaining length for last dash
						// we are done drawing segments on this leg of the link
						CoreGraphicsUtils.drawThickLine(g, (int)(x1+xincSoFar), (int)(y1+yincSoFar), x2, y2, thickness);
						return((skipDistance+linelength) % oneSetLength);
					}
					else
					{
						// draw full segment
						CoreGraphicsUtils.drawThickLine(g, (int)(x1+xincSoFar), (int)(y1+yincSoFar),
													   (int)(x1+xincSoFar+xincdash[i]), (int)(y1+yincSoFar+yincdash[i]), thickness);
					}

					dDashSpaces += spacelength[i];

					if(dDashSpaces > linelength)
					{
						// we are done drawing segments on this leg of the link
						return((skipDistance+linelength) % oneSetLength);
					}
					else
					{
						// add skip to xinc and yinc
						xincSoFar += xincdashspace[i];
						yincSoFar += yincdashspace[i];
					}
				}

				break;
			}

			// the drawlength is remaining segment
			// we are done drawing segments on this leg of the link
			if(drawlength > linelength)
				return (skipDistance+linelength) % oneSetLength;

		// update x1 & y1 so to continue drawing from proper location
		x1 = X1 + (int)((x2-X1)/(linelength / drawlength));
		// Same shift in y. The remaining length is then measured from the shifted start, so the
		// full-set loop below only sees what is left after the carried-over partial set.
		y1 = Y1 + (int)((y2-Y1)/(linelength / drawlength));
		linelength = Math.sqrt((x2-x1) * (x2-x1) + (y2-y1) * (y2-y1));
		}

		// draw as many full sets as possible
		int numFullSets = (int) (linelength / oneSetLength);
		xincSoFar=0;
		yincSoFar=0;

		for(i=0; i < numFullSets; i++)
		{
			// draw one full set
			for(int j = 0; j < iArrayLength; j++)
			{
				// draw the full segment
				CoreGraphicsUtils.drawThickLine(g, (int) (x1+xincSoFar), (int) (y1+yincSoFar), (int) (x1+xincSoFar+xincdash[j]), (int) (y1+yincSoFar+yincdash[j]),thickness);

				// add skip to xinc and yinc
				xincSoFar += xincdashspace[j];
				yincSoFar += yincdashspace[j];
			}
		}

		// draw as much of a partial set as possible

		// determine number of dash lengths to draw
		double dPreviousDashSpaces = oneSetLength * i;
		// draw segments

		// one more set
		for(int j=0; j < iArrayLength ; j++)
		{
			// if previous saved dash lengths less than linelength
			if(dPreviousDashSpaces < linelength)
			{
				// if we have room for another segment
				if(dPreviousDashSpaces + dashlength[j] < linelength)
				{
					// draw the full segment
					CoreGraphicsUtils.drawThickLine(g, (int) (x1+xincSoFar), (int) (y1+yincSoFar), (int) (x1+xincSoFar+xincdash[j]), (int) (y1+yincSoFar+yincdash[j]),thickness);

					// add skip to xinc and yinc
					xincSoFar += xincdashspace[j];
					yincSoFar += yincdashspace[j];

					dPreviousDashSpaces += dashlength[j] + spacelength[j];
				}
				else
				{
					// draw the last partial segment
					CoreGraphicsUtils.drawThickLine(g, (int) (x1+xincSoFar), (int) (y1+yincSoFar), x2, y2,thickness);
					break;
				}
			}
		}

		// return any value remaining for the skipDistance
		double ttt = oneSetLength * (numFullSets + 1);

		double result = oneSetLength - (ttt - linelength);
		result = result % oneSetLength;

		return (result);
	}

	public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, double thickness)
	{
		if (thickness <= 1.5)
		{
			// thickness is one pixel. Use default
			g.drawLine(x1, y1, x2, y2);
			return;
		}

		// if horizontal or vertical, subtract 1
		if ((x1 == x2) || (y1 == y2))
			thickness -= 1.0;

		// polygon points
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];

		double dX = x2 - x1;
		double dY = y2 - y1;
		double scale;
		double lineLength = Math.sqrt(dX * dX + dY * dY);
		dX /= lineLength;
		dY /= lineLength;

		// calculate new points for a line 'thickness' wide
		scale = thickness / 2;
		int dx1 = (int)(-scale * dY);
		int dy1 = (int)(scale * dX);
		int dx2 = -dx1;
		int dy2 = -dy1;

		// if vertical or horizontal and the thickness is odd OR
		// diagonal and the thickness is even, round up the corresponding point
		if (((x1 == x2 || y1 == y2) && (thickness % 2) != 0) ||
				((x1 != x2 && y1 != y2) && (thickness % 2) == 0))
		{
			scale = (thickness + 1) / 2;
			dx2 = -(int)(-scale * dY);
			dy2 = -(int)(scale * dX);
		}

		xPoints[0] = x1 + dx1;
		yPoints[0] = y1 + dy1;
		xPoints[1] = x1 + dx2;
		yPoints[1] = y1 + dy2;
		xPoints[2] = x2 + dx2;
		yPoints[2] = y2 + dy2;
		xPoints[3] = x2 + dx1;
		yPoints[3] = y2 + dy1;

		g.fillPolygon(xPoints, yPoints, 4);
		// The outline is drawn after the fill to cover the edge pixels that fillPolygon leaves
		// out.
		g.drawPolygon (xPoints, yPoints, 4);
	}

	/**
	*	 Draws an image into the destination rectangle, scaled, cropped and aligned, or tiled
	*	 depending on the draw mode.
	*	 dx, dy - destinations
	*	 dwidth, dheight
	**/
	public static boolean drawImage(Graphics g, int dx, int dy, int dwidth, int dheight, Image img, int iwidth, int iheight, int DM, int HA, int VA, ImageObserver imgObserver)
	{
		int x,y,w,h,xd,yd,xs,ys;
		boolean bDrawn = false;

		switch (DM)
		{
			case CoreGraphicsUtils.DB_SCALE:
			{
				// scale the image to the destination

				bDrawn = g.drawImage(img, dx, dy, dwidth, dheight, imgObserver);
				break;
			}
			case CoreGraphicsUtils.DB_CROP:
			case CoreGraphicsUtils.DB_ALL:
			{
				// already the right size

				if (iwidth == dwidth && iheight == dheight)
					bDrawn = g.drawImage(img, dx, dy, imgObserver);
				else
				{
					w = iwidth;
					h = iheight;

					xd = dx;
					yd = dy;
					xs = 0;
					ys = 0;

					// crop the image
					if (iwidth > dwidth)
						w = dwidth;

					if (iheight > dheight)
						h = dheight;

					switch (HA)
					{
						case CoreGraphicsUtils.TA_LEFT:
							xd = dx;
							xs = 0;
							break;
						case CoreGraphicsUtils.TA_RIGHT:
							xd = dx + dwidth - w;
							xs = iwidth - w;
							break;
						default:
							xd = dx + (dwidth - w)/2;
							xs = (iwidth - w)/2;
							break;
					}

					switch (VA)
					{
						case CoreGraphicsUtils.TA_TOP:
							yd = dy;
							ys = 0;
							break;
						case CoreGraphicsUtils.TA_BOTTOM:
							yd = dy + dheight - h;
							ys = iheight - h;
							break;
						default:
							yd = dy + (dheight - h)/2;
							ys = (iheight - h)/2;
							break;
					}

					bDrawn = g.drawImage(img, xd, yd, xd + w, yd + h, xs, ys, xs + w, ys + h, imgObserver);
				}

				break;
			}
			case CoreGraphicsUtils.DB_TILE:
			default:
			{
				// Tiles at the right and bottom edges are trimmed to the destination. The return
				// value reflects only the last tile drawn, and an iwidth or iheight of 0 or less
				// never advances the loops.
				for (x = dx; x < dx+dwidth; x += iwidth)
				{
					for (y = dy; y < dy+dheight; y += iheight)
					{
						w = iwidth;
						h = iheight;

						if (x+iwidth > dx+dwidth)
							w -= (x+iwidth) - (dx+dwidth);

						if (y+iheight > dy+dheight)
							h -= (y+iheight) - (dy + dheight);

						bDrawn = g.drawImage(img, x, y, x+w, y+h, 0, 0, w, h, imgObserver);
					}
				}

				break;
			}
		}
		return bDrawn;
	}

	/**
	*	nub is a small square
	**/
	public static void drawNub(Graphics2D g, int iSize, Point2D pt)
	{
		// Sizes of 3 or less are raised to 4, so the white inside of the int version keeps at
		// least 2 pixels.
		if (iSize <= 3)
			iSize = 4;

		double halfSize = iSize/2.0;
		Rectangle2D.Double r = new Rectangle2D.Double();

		r.setFrame((pt.getX() - halfSize), (pt.getY() - halfSize), iSize, iSize);
		g.setColor(Color.white);

		g.fill(r);
		g.setColor(Color.black);
		g.draw(r);
	}

	/**
	*	nub is a small square
	**/
	public static void drawNub(Graphics g, int iSize, int x, int y)
	{
		if (iSize <= 3)
			iSize = 4;

		int halfSize = iSize/2;

		g.setColor(Color.black);
		g.fillRect(x - halfSize, y - halfSize, iSize, iSize);

		g.setColor(Color.white);
		g.fillRect(x - halfSize + 1, y - halfSize + 1, iSize - 2, iSize - 2);
	}

	protected static Hashtable _htZoomedFontSizes = new Hashtable(15);
	/**
	* Determine the font size that 'best' fits with the
	* required zoomfactor.  This is a little 'hacky' since a font's
	* actual height is measured through its font metrics, not its point size.
	*
	* A minimum distance value is calculated to find the font that best
	* fits the zoomed height.  Results are cached per font and zoom factor.
	**/
	public static int getZoomedFontSize(Font f, double zoomFactor)
	{
		// At zoom 1 the font size is returned as is, and nothing is measured or cached.
		if (zoomFactor == 1.0)
			return f.getSize();

		// The cache key holds name, size and zoom but not style. Two fonts that differ only in
		// style share one cached result.
		String key = f.getName() + " " + f.getSize() + " " + zoomFactor;
		Integer iZoomedFontSize = (Integer)_htZoomedFontSizes.get(key);

		if (iZoomedFontSize != null)
			return iZoomedFontSize.intValue();

		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		Font fZoom;
		int iPtSize = 1;
		int iClosestPtSize;
		int iMinDistance = -1;
		int iLastHeight = 0;
		boolean bFound = false;

		if (zoomFactor > 1.0)
			iPtSize = f.getSize();

		iClosestPtSize = iPtSize;
		int goalHeight = (int)(fm.getHeight() * zoomFactor);

		// Starting at size 1 for zoom-out, or at the current size for zoom-in, this walks up one
		// point at a time. It stops at the first exact height match, or once the distance grows
		// again after passing the best size.
		while (!bFound)
		{
			fZoom = new Font(f.getName(), f.getStyle(), iPtSize);
			FontMetrics fmZoom = Toolkit.getDefaultToolkit().getFontMetrics(fZoom);

			// If the new height is smaller than the last one,
			// skip this font size.
			if (fmZoom.getHeight() - iLastHeight < 0)
			{
				iPtSize++;
				continue;
			}

			iLastHeight = fmZoom.getHeight();
			int distance = goalHeight - fmZoom.getHeight();

			if (distance < 0)
				distance *= -1;

			if (iMinDistance == -1)
			{
				iMinDistance = distance;
				iClosestPtSize = iPtSize;
			}

			if (distance == 0)
			{
				iMinDistance = distance;
				iClosestPtSize = iPtSize;
				bFound = true;
			}
			else if (distance <= iMinDistance)
			{
				iMinDistance = distance;
				iClosestPtSize = iPtSize;
			}
			else
			{
				bFound = true;
			}
			iPtSize++;
		}

		// The table is a Hashtable, so concurrent callers do not corrupt it. They may still each
		// compute the same entry before one of them stores it.
		_htZoomedFontSizes.put(key, iClosestPtSize);

		return iClosestPtSize;
	}

	////////////////////////////////////////////////////////////////////////////////
	/////////////////////General Graphic utilities//////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public static Rectangle getRectangleDefinedBy(Point pt1, Point pt2)
	{
		Rectangle r = new Rectangle();

		//	assignments
		if (pt1.x > pt2.x)
		{
			r.x = pt2.x;
			r.width = pt1.x - pt2.x;
		}
		else
		{
			r.x = pt1.x;
			r.width = pt2.x - pt1.x;
		}

		if (pt1.y > pt2.y)
		{
			r.y = pt2.y;
			r.height = pt1.y - pt2.y;
		}
		else
		{
			r.y = pt1.y;
			r.height = pt2.y - pt1.y;
		}

		return r;
	}

	public static boolean intersects(Polygon p, Rectangle r)
    {
		// When currentJavaType() returns 1, the test is done by hand: a bounding-box overlap check
		// first, then an intersection test for each edge. Otherwise Polygon.intersects is used.
		if (SysUtils.currentJavaType() == 1)
		{
			if (p.npoints <= 0)
			{
				return false;
			}
			Rectangle rTmp = new Rectangle(r);
			Rectangle pbb = p.getBoundingBox();
			SwingUtilities.computeIntersection(pbb.x, pbb.y, pbb.width, pbb.height, rTmp);
			// computeIntersection leaves a width of zero or less when the boxes do not overlap.
			if (rTmp.width <= 0)
			{
				return false;
			}
			// The walk starts with the closing edge from the last vertex back to the first, so
			// every edge of the closed polygon is tested.
			Point pt1 = new Point(p.xpoints[p.npoints - 1], p.ypoints[p.npoints - 1]);
			for (int i = 0; i < p.npoints; i++)
			{
				Point pt2 = new Point(p.xpoints[i], p.ypoints[i]);
				// getRectLineIntersect treats each edge as an infinite line, so this can report
				// true for an edge whose extension crosses r. The bounding-box overlap checked
				// above limits how often that happens.
				if (null != getRectLineIntersect(r, pt1, pt2))
					return true;
				pt1 = pt2;
			}
			return false;
		} else
		{
			return p.intersects(r.x, r.y, r.width, r.height);
		}
    }

}
