package nlk.util;

import java.util.Vector;

/**
 * A Vector that sorts its elements by their text (toString).
 */
public class SortableVector extends Vector {

	public void sort() {
		// String.valueOf makes null elements sort as "null" instead of throwing.
		sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
	}
}
