package nlk.base;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Style values by key (e.g. "nlk.base.graphicalconcept.border.shape"). A key this sheet does not
 * hold is looked up in its parent, and so on up the chain.
 */
public class StyleSheet extends BaseStorableObject {

	public StyleSheet() {
	}

	/**
	 * The value of this sheet, else of the nearest parent that has one, else null.
	 */
	@Override
	public Object get(String key) {
		// The parent chain must not loop back on itself, or this loop never ends.
		for (StyleSheet ss = this; ss != null; ss = ss._parent) {
			Object value = ss.getOwn(key);
			// A null value means "not set here", so the lookup moves on; setting a key to null
			// cannot hide a parent's value.
			if (value != null)
				return value;
		}
		return null;
	}

	/**
	 * The keys of this sheet and of its parents, each once.
	 */
	public Enumeration getAllKeys() {
		return getAllKeysStartingWith("");
	}

	/**
	 * The keys of this sheet and of its parents that start with prefix, ignoring case (both
	 * "nlk.base.GraphicalConcept" and "nlk.base.graphicalconcept" are used), each once.
	 */
	public Enumeration getAllKeysStartingWith(String prefix) {
		// LinkedHashSet keeps each key once and in order: this sheet's keys first, then each
		// parent's. Keys that differ only in case are both kept.
		Set keys = new LinkedHashSet();
		for (StyleSheet ss = this; ss != null; ss = ss._parent) {
			for (Enumeration en = ss.getKeys(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				if (key.regionMatches(true, 0, prefix, 0, prefix.length()))
					keys.add(key);
			}
		}
		return new Vector(keys).elements();
	}

	public StyleSheet getParent() {
		return _parent;
	}

	public void setParent(StyleSheet parent) {
		_parent = parent;
	}

	public void setName(String name) {
		_name = name;
	}

	private Object getOwn(String key) {
		return super.get(key);
	}

	private StyleSheet _parent;
	private String _name;

	private static final long serialVersionUID = -3418006286413375590L;
}
