package core.util;

import java.io.File;

/**
 * The <code>CompareByFileSize</code> allows filesize comparisons.
 * @see core.util
 */
public class CompareByFileSize implements Comparer {

	/**
	 * Compares the two given values using filesize comparison.
	 *  The supported types are <code>java.io.File</code> and
	 *  <code>java.lang.String</code> (assumed to be absolute path names).
  <p>
	 * Note that the meaning for the return value is
	 * not quite the same as for <code>java.util.Comparator</code>.
	 * This is a three-state function that may return <code>-1</code>,
	 * <code>0</code>, <code>+1</code>. The method returns <code>-1</code>
	 * if a's filesize is smaller than b's, <code>+1</code> if a's filesize
	 * is larger than b's, and <code>0</code> if they are equal or if
	 * either file does not exist.
	 */
	public int doCompare(Object a, Object b) {
		File fa = null;
		File fb = null;

		// Both arguments must have the same supported type; a File paired with a String throws
		// Error rather than being converted.
		if (a instanceof File && b instanceof File) {
			fa = (File)a;
			fb = (File)b;
		}
		else if (a instanceof String && b instanceof String) {
			String sa = (String)a;
			String sb = (String)b;
			fa = new File(sa);
			fb = new File(sb);
		}
		else
			throw new Error("Unsupported types");
		// If either file is missing, the result is 0, so a missing file ties with every file. For
		// example, a 10-byte file compared with a missing path gives 0.
		if (fa.exists() && fb.exists()) {
			if (fa.length() < fb.length())
				return -1;
			else if (fa.length() > fb.length())
				return 1;
		}
		return 0;
	}

}
