package nlk.cmapToGraph;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.StyleSheet;

/**
 * What a vertex of a graph to be shown as a concept map stands for: the label, style sheet (null
 * for the map's default) and position of the node, and named properties to be put on the node. A
 * null value removes the key.
 */
public class CmapNodeInfo {

	public CmapNodeInfo(String label, StyleSheet styles, int x, int y) {
		_label = label;
		_styles = styles;
		// The position is copied as is onto the graphical node by CmapWrapper.
		_x = x;
		_y = y;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public StyleSheet getStyleSheet() {
		return _styles;
	}

	public void setStyleSheet(StyleSheet styles) {
		_styles = styles;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public Object get(String key) {
		return _ht.get(key);
	}

	/**
	 * Storing null works as remove, so the table never holds null, which Hashtable would reject.
	 */
	public Object put(String key, Object value) {
		if (value == null)
			return _ht.remove(key);
		return _ht.put(key, value);
	}

	/**
	 * Returns the removed value, or null if the key was absent.
	 */
	public Object remove(String key) {
		return _ht.remove(key);
	}

	public Enumeration getKeys() {
		return _ht.keys();
	}

	private String _label;
	private StyleSheet _styles;
	private int _x;
	private int _y;
	private Hashtable _ht = new Hashtable();
}
