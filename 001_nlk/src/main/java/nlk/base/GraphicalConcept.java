/*
 * Draws a concept, held as its entity, and supplies default values for its style keys;
 * DrawingContext's static initializer calls addDefaultStyles once to fill its shared default
 * sheet.
 */
package nlk.base;

import java.awt.Color;

/**
 * The graphical rep of a concept; its style keys start with "nlk.base.graphicalconcept.".
 */
public class GraphicalConcept extends GraphicalNode {

	public GraphicalConcept(Concept concept) {
		super(concept);
	}

	public Concept getConceptRef() {
		return (Concept) getEntityRef();
	}

	/**
	 * Matches the prefix of every key addDefaultStyles puts, so keys built from it find those
	 * defaults.
	 */
	@Override
	protected String getStylePrefix() {
		return PREFIX;
	}

	/**
	 * Puts the default value of each concept style key into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put(PREFIX + "border.shape", Integer.valueOf(2));
		ss.put(PREFIX + "border.has.shadow", Boolean.FALSE);
		ss.put(PREFIX + "line.type", Integer.valueOf(2));
		ss.put(PREFIX + "line.thickness", Integer.valueOf(1));
		// Each call makes new colour and insets objects, so marking one sheet's colour transparent
		// leaves other sheets' defaults alone.
		ss.put(PREFIX + "line.color", new ExtColor(Color.black));
		ss.put(PREFIX + "background.color", new ExtColor(225, 238, 252));
		ss.put(PREFIX + "insets", new ExtInsets(4, 6, 4, 6));
		ss.put(PREFIX + "text.color", new ExtColor(Color.black));
		ss.put(PREFIX + "text.font.name", "SansSerif");
		ss.put(PREFIX + "text.font.size", Integer.valueOf(12));
		ss.put(PREFIX + "text.font.style", Integer.valueOf(0));
		ss.put(PREFIX + "text.horizontal_alignment", Integer.valueOf(1));
		ss.put(PREFIX + "text.vertical_alignment", Integer.valueOf(1));
		// A Float, unlike the other sizes here, so code reading this key must cast to Float.
		ss.put(PREFIX + "text.max.width", Float.valueOf(-1));
		ss.put(PREFIX + "width", Integer.valueOf(-1));
		ss.put(PREFIX + "height", Integer.valueOf(-1));
	}

	private static final String PREFIX = "nlk.base.graphicalconcept.";

	private static final long serialVersionUID = 6127398420954110326L;
}
