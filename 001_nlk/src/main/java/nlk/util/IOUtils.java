package nlk.util;

import java.net.MalformedURLException;
import java.net.URL;

import nlk.base.ObjectId;

/**
 * Helpers for resource ids and locations.
 */
public class IOUtils {

	/**
	 * True if the id is a URL (a resource outside the stores, e.g. a web page) rather than the
	 * id of a stored resource.
	 */
	public static boolean isURL(ObjectId id) {
		try {
			// Any text with a protocol the JVM knows, such as http or file, counts; nothing is
			// opened or connected.
			new URL(id.toString());
			return true;
		} catch (MalformedURLException xcp) {
			return false;
		}
	}
}
