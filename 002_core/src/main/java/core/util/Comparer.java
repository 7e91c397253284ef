package core.util;

/**
 * Three-state comparison used to sort files and names: -1, 0 or +1.
 */
public interface Comparer {

	/**
	 * Returns -1 when a goes before b, +1 after, 0 equal.
	 */
	int doCompare(Object a, Object b);
}
