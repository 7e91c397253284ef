package nlk.base;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What one view needs to draw and measure a graphical concept map: the graphics, the zoom and
 * offset, the visible area (map coordinates), the selections by name, the rollover entity, and the
 * style sheets values are looked up in.
 */
public class DrawingContext {

	/** Holds the default of every style key, filled by the addDefaultStyles of each graphical type. */
	public static StyleSheet defaultStyleSheet = new StyleSheet();

	static {
		// This runs once, when the class is loaded, so defaultStyleSheet is filled before any
		// lookup.
		defaultStyleSheet.setName("Default");
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
	}

	public Graphics2D graphics = null;
	public ImageObserver imgObserver = null;
	/** Images drawn but not yet complete; the observer takes them out when they are. */
	public Vector vUnfinishedImages = new Vector();
	/** The style sheet of the map drawn. */
	public StyleSheet styleSheet = null;
	/** Selected entities: selection name to Vector of GraphicalEntity. */
	public Hashtable htSelected = null;
	public GraphicalEntity geRolloverFocus = null;
	/** The visible area in map coordinates; empty means everything is drawn. */
	public Rectangle rViewArea = new Rectangle();
	public double dScaleFactor = 1.0;
	public double dTransX = 0.0;
	public double dTransY = 0.0;

	public DrawingContext() {
	}

	/**
	 * The value of key in ss or its parents, else in the map's style sheet or its parents, else the
	 * default.
	 */
	public Object get(String key, StyleSheet ss) {
		// A null value counts as missing, so a null in ss cannot hide a value from a later sheet.
		Object value = (ss == null) ? null : ss.get(key);
		if (value == null && styleSheet != null)
			value = styleSheet.get(key);
		if (value == null)
			value = defaultStyleSheet.get(key);
		return value;
	}

	/**
	 * The name of the selection that holds ge, or null.
	 */
	public static String findSelectionName(Hashtable htSelected, GraphicalEntity ge) {
		if (htSelected == null)
			return null;
		for (Enumeration en = htSelected.keys(); en.hasMoreElements();) {
			Object name = en.nextElement();
			// Each value is expected to be a Vector. If ge is in several selections, the one found
			// first follows Hashtable key order, which is not fixed.
			if (((Vector) htSelected.get(name)).contains(ge))
				return (String) name;
		}
		return null;
	}

	boolean isSelected(GraphicalEntity ge) {
		return findSelectionName(htSelected, ge) != null;
	}

	/**
	 * Draws img and keeps it as unfinished if it is not complete yet.
	 */
	void drawImage(Image img, int x, int y, int width, int height) {
		// drawImage returns false while the image is still loading. Each such image is listed
		// once.
		if (!graphics.drawImage(img, x, y, width, height, imgObserver) && !vUnfinishedImages.contains(img))
			vUnfinishedImages.add(img);
	}

	/**
	 * Metrics of font for measuring; they do not depend on the graphics drawn on, so the geometry
	 * of an entity is the same in every view.
	 */
	static FontMetrics getFontMetrics(Font font) {
		return MEASURE.getFontMetrics(font);
	}

	/**
	 * This tiny image is used only for measuring, never drawn on. It is shared by all contexts.
	 */
	private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
}
