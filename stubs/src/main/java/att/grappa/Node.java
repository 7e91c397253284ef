// Stand-in for the att.grappa graph library (not on Maven Central): a graph node.
package att.grappa;

/**
 * A node; its laid-out position and size come from the DOT attributes pos, width and height.
 */
public class Node extends Element {

	Node(String name) {
		super(name);
	}

	public int getType() {
		return NODE;
	}

	/** Centre in points with the y axis pointing up, or null when the node has no pos. */
	GrappaPoint center() {
		String pos = attr("pos");
		if (pos == null) {
			return null;
		}
		String[] xy = pos.replace("!", "").split(",");
		try {
			return new GrappaPoint(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Width in points. */
	double width() {
		return inches("width", 0.75) * 72;
	}

	/** Height in points. */
	double height() {
		return inches("height", 0.5) * 72;
	}

	private double inches(String key, double dflt) {
		try {
			return attr(key) == null ? dflt : Double.parseDouble(attr(key));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The label with \N replaced by the name and DOT line breaks (\n, \l, \r) as newlines. */
	String label() {
		String l = attr("label");
		if (l == null) {
			return _name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.length(); i++) {
			char c = l.charAt(i);
			if (c == '\\' && i + 1 < l.length()) {
				char n = l.charAt(++i);
				if (n == 'N') {
					sb.append(_name);
				} else if (n == 'n' || n == 'l' || n == 'r') {
					sb.append('\n');
				} else {
					sb.append(n);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
