package nlk.cmapToGraph;

import nlk.base.StyleSheet;

/**
 * What an edge of a graph to be shown as a concept map stands for: the style sheet of its
 * connection (null for the map's default).
 */
public class CmapConnInfo {

	/**
	 * The style sheet is kept as given and may be null.
	 */
	public CmapConnInfo(StyleSheet styles) {
		_styles = styles;
	}

	public StyleSheet getStyleSheet() {
		return _styles;
	}

	private StyleSheet _styles;
}
