package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collections;
import java.util.Vector;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;
import nlk.base.PositionalEntity;

/**
 * Small helpers shared by the modules: fonts and sizes of dialogs, label text, logging, and the
 * ordering of map entities by place.
 */
public class GeneralUtils {

	public static final String EOL = "\n";
	public static final Font FONT_TAHOMA_11 = new Font("Tahoma", Font.PLAIN, 11);
	public static final Font FONT_TAHOMA_9 = new Font("Tahoma", Font.PLAIN, 9);
	public static final Dimension BUTTON_SIZE = new Dimension(80, 25);

	public static void setFontTahoma11(Component c) {
		c.setFont(FONT_TAHOMA_11);
	}

	public static void log(String msg, String funcname) {
		System.out.println(funcname + " " + msg);
	}

	/**
	 * s cut to at most n characters.
	 */
	public static String noLongerThan(String s, int n) {
		// n must not be negative, or substring throws. With n = 3, "abcdef" gives "abc".
		return (s.length() > n) ? s.substring(0, n) : s;
	}

	public static String normalizeString(String s) {
		return normalizeString(s, false);
	}

	/**
	 * s trimmed, with each run of blanks made one space; line breaks are kept (as single "\n",
	 * lines trimmed) if bKeepLineBreaks, else they count as blanks.
	 */
	public static String normalizeString(String s, boolean bKeepLineBreaks) {
		if (!bKeepLineBreaks)
			return s.trim().replaceAll("\\s+", " ");
		// Example: " a \t b \r\n\r\n c " gives "a b\nc". Spaces and tabs collapse first; then each
		// run of line breaks, with one space on either side, becomes a single EOL.
		return s.trim().replaceAll("[ \\t\\x0B\\f]+", " ").replaceAll(" ?[\\r\\n]+ ?", EOL);
	}

	/**
	 * The entities sorted by the top (bVertical) or the left edge of their bounds; iOrder 1 is
	 * ascending, any other value descending.
	 */
	public static Vector<PositionalEntity> sortEntitysByCoords(Vector<PositionalEntity> vEntities, boolean bVertical, int iOrder, DrawingContext dc) {
		Vector<PositionalEntity> v = new Vector<PositionalEntity>(vEntities);
		// Works on a copy, so vEntities keeps its order. Each element must be a GraphicalEntity.
		// The sort is stable, so entities at the same coordinate keep their relative order. Bounds
		// are computed again on every comparison.
		Collections.sort(v, (a, b) -> {
			int ia = bVertical ? ((GraphicalEntity) a).getBounds(dc).y : ((GraphicalEntity) a).getBounds(dc).x;
			int ib = bVertical ? ((GraphicalEntity) b).getBounds(dc).y : ((GraphicalEntity) b).getBounds(dc).x;
			return (iOrder == 1) ? Integer.compare(ia, ib) : Integer.compare(ib, ia);
		});
		return v;
	}
}
