package core.util;

import java.io.File;

/**
 * The <code>CompareByLastModified</code> allows last modification date comparisons.
 * @see core.util
 */
public class CompareByLastModified implements Comparer {

	/**
	* Compares the two given values based on their last modified date..
	* The supported types are <code>java.lang.String</code>, assumed to be absolute path names of files.
  <p>
	* Note that the meaning for the return value is
	* not quite the same as for <code>java.util.Comparator</code>.
	* This is a three-state function that may return <code>-1</code>,
	* <code>0</code>, <code>+1</code>. The method returns <code>-1</code>
	* if a's last modified date (A) is before b's (B), i.e., A < B, <code>+1</code>
    * if A > B, and <code>0</code> if they are equal.
	*/
	  
	public int doCompare(Object a, Object b) {
		String sa = null;
		String sb = null;

		// Only String paths are accepted; File arguments throw Error here, unlike in
		// CompareByFileSize.
		if (a instanceof String && b instanceof String) {
			sa = (String)a;
			sb = (String)b;
		}
		else
			throw new Error("Unsupported types");

              File fa = new File(sa);
              File fb = new File(sb);
              // lastModified() returns 0 for a missing file, so a missing file sorts before any
              // existing file instead of tying with it.
              long la = fa.lastModified();
              long lb = fb.lastModified();
              
              if (la < lb)
                  return -1;
              else if (la > lb)
                  return 1;
              return 0;
         }
 }
