package nlk.base;

import java.awt.Color;

/**
 * The graphical rep of a linking phrase; its style keys start with
 * "nlk.base.graphicallinkingphrase.". By default it is its text alone, without border or
 * background.
 */
public class GraphicalLinkingPhrase extends GraphicalNode {

	public GraphicalLinkingPhrase(LinkingPhrase lp) {
		super(lp);
	}

	public LinkingPhrase getLinkingPhraseRef() {
		return (LinkingPhrase) getEntityRef();
	}

	@Override
	protected String getStylePrefix() {
		return PREFIX;
	}

	/**
	 * Puts the default value of each linking phrase style key into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		// A transparent colour makes colorStyle return null, so no background is painted.
		ExtColor cTrans = new ExtColor(Color.white);
		cTrans.setTransparent(true);
		// The shape is a rectangle, but line.type 1 gives it border width 0, so no border is
		// drawn.
		ss.put(PREFIX + "border.shape", Integer.valueOf(1));
		ss.put(PREFIX + "border.has.shadow", Boolean.FALSE);
		ss.put(PREFIX + "line.type", Integer.valueOf(1));
		ss.put(PREFIX + "line.thickness", Integer.valueOf(1));
		ss.put(PREFIX + "line.color", new ExtColor(Color.black));
		ss.put(PREFIX + "background.color", cTrans);
		ss.put(PREFIX + "insets", new ExtInsets(2, 2, 2, 2));
		ss.put(PREFIX + "text.color", new ExtColor(Color.black));
		ss.put(PREFIX + "text.font.name", "SansSerif");
		ss.put(PREFIX + "text.font.size", Integer.valueOf(12));
		ss.put(PREFIX + "text.font.style", Integer.valueOf(0));
		ss.put(PREFIX + "text.horizontal_alignment", Integer.valueOf(1));
		ss.put(PREFIX + "text.vertical_alignment", Integer.valueOf(1));
		// A value of -1 turns wrapping off.
		ss.put(PREFIX + "text.max.width", Float.valueOf(-1));
		// A value of -1 fits the box to the text.
		ss.put(PREFIX + "width", Integer.valueOf(-1));
		ss.put(PREFIX + "height", Integer.valueOf(-1));
	}

	private static final String PREFIX = "nlk.base.graphicallinkingphrase.";

	private static final long serialVersionUID = -4306215563127804851L;
}
