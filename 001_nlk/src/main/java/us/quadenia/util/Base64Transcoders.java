package us.quadenia.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Converts Base64 text to bytes.
 */
public class Base64Transcoders {

	/**
	 * The bytes the Base64 text stands for; white space in it, such as line breaks, is ignored.
	 * 
	 * @throws Base64FormatException if the text is null or not valid Base64
	 */
	public static byte[] convertB64StringToByteArray(String s) throws IOException, Base64FormatException {
		if (s == null)
			throw new Base64FormatException("no Base64 text");
		try {
			// White space goes first because the basic decoder refuses it, e.g. "QUJD\nRA==" gives
			// the four bytes of "ABCD".
			return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException xcp) {
			// The unchecked decoder error becomes the checked exception callers handle.
			throw new Base64FormatException(xcp.getMessage());
		}
	}
}
