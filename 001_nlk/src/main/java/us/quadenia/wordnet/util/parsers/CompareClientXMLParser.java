package us.quadenia.wordnet.util.parsers;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML that a compare of two maps returns: a "matches" element with one "match" element
 * per pair of labels, each holding one "word" element per matched pair of words.
 */
public class CompareClientXMLParser {

	/**
	 * @throws Exception if the XML is null or not well formed
	 */
	public CompareClientXMLParser(String xml) throws Exception {
		if (xml == null)
			throw new NullPointerException("xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE makes the parse fail, so no entities are declared or fetched from outside.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // throws, without printing
		_doc = builder.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * All "match" elements.
	 */
	public NodeList getMatchNodeList() {
		// In document order, at any depth.
		return _doc.getElementsByTagName("match");
	}

	/**
	 * The text with each character other than a letter, a digit, or a hyphen or apostrophe between
	 * two letters or digits turned into a space, then runs of spaces made one and the ends trimmed.
	 * So the result has no quotes, ampersands, angle brackets or control characters and can go into
	 * an XML attribute as it is. Applying it twice gives the same as once; null gives null.
	 */
	public static String removePunctuation(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		boolean space = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A hyphen or apostrophe survives only between letters or digits: "don't -- stop!"
			// gives "don't stop".
			boolean keep = Character.isLetterOrDigit(c) || ((c == '-' || c == '\'') && i > 0 && i < s.length() - 1
					&& Character.isLetterOrDigit(s.charAt(i - 1)) && Character.isLetterOrDigit(s.charAt(i + 1)));
			if (keep) {
				// A pending space is written only before a kept character and never first, so runs
				// become one space and both ends are trimmed.
				if (space && sb.length() > 0)
					sb.append(' ');
				sb.append(c);
				space = false;
			} else {
				space = true;
			}
		}
		return sb.toString();
	}

	private final Document _doc;
}
