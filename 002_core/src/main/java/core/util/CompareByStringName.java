package core.util;

import java.io.File;

/**
 * Compares two names (String or File) with String.compareTo, returning -1, 0 or +1.
 */
public class CompareByStringName implements Comparer {

	public int doCompare(Object a, Object b) {
		// Any other object, null included, goes through String.valueOf; null reads as "null".
		String sa = (a instanceof File) ? ((File)a).getName() : String.valueOf(a);
		String sb = (b instanceof File) ? ((File)b).getName() : String.valueOf(b);
		// signum turns the distance from compareTo into -1, 0 or +1.
		return Integer.signum(sa.compareTo(sb));
	}
}
