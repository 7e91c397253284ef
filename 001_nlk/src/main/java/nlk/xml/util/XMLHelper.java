package nlk.xml.util;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Makes the XML writers of the program's XML answers.
 */
public class XMLHelper {

	/**
	 * A writer of XML in the encoding onto the stream.
	 */
	public static XMLStreamWriter createXMLStreamWriter(OutputStream os, String encoding) throws XMLStreamException {
		// A new factory is looked up on each call; the writer starts no document until told to.
		return XMLOutputFactory.newInstance().createXMLStreamWriter(os, encoding);
	}
}
