/*
 * Serializes a concept map to an indented UTF-8 CXL string, using Xerces' XMLSerializer as a SAX
 * ContentHandler. getEncodedMap writes the cmap root and an optional title, then the concept,
 * linking-phrase and connection lists. While the node lists are written, each node's graphical rep
 * is gathered into vectors, and these are written afterwards as the appearance lists. The write
 * methods share one AttributesImpl and clear it before each element. repOf picks an entity's rep
 * in the selected graphical map and falls back to the entity's own selected rep. Any exception is
 * printed, and whatever the StringWriter holds by then is returned.
 */
package nlk.xml;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.exception.ItemNotFoundXcp;

/** Writes a concept map in CXL, as CXLImporter reads it, to a SAX ContentHandler. */
public class CXLExporter {

	/** The whole map as a CXL document, with its name as "dc:title". */
	public static String getEncodedMap(ConceptMap cm) {
		StringWriter sw = new StringWriter();
		try {
			// Indenting is on, at one space per level, with lines of up to 256 characters.
			OutputFormat of = new OutputFormat("XML", "UTF-8", true);
			of.setIndent(1);
			of.setIndenting(true);
			of.setLineWidth(256);
			ContentHandler hd = new XMLSerializer(sw, of).asContentHandler();
			AttributesImpl atts = new AttributesImpl();
			// The map's selected graphical rep; node positions and sizes are taken from each
			// entity's rep in this map.
			GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
			Vector vGCs = new Vector();
			Vector vGLPs = new Vector();
			Hashtable htExtraInfo = new Hashtable();
			htExtraInfo.put("GCons", new Vector());

			hd.startDocument();
			// Declares the dc prefix on the root, so the dc:title element below uses that
			// namespace.
			atts.addAttribute("", "xmlns:dc", "xmlns:dc", "CDATA", "http://purl.org/dc/elements/1.1/");
			hd.startElement("", "cmap", "cmap", atts);
			// Cleared so that the namespace attribute is not repeated on later elements.
			atts.clear();
			ResourceInfo ri = cm.getResourceInfoRef();
			// res-meta is written only when the map has a resource info with a name.
			if (ri != null && ri.getResourceName() != null) {
				hd.startElement("", "res-meta", "res-meta", atts);
				hd.startElement("", "dc:title", "dc:title", atts);
				hd.characters(ri.getResourceName().toCharArray(), 0, ri.getResourceName().length());
				hd.endElement("", "dc:title", "dc:title");
				hd.endElement("", "res-meta", "res-meta");
			}
			hd.startElement("", "map", "map", atts);
			// Node lists come before connections, so a reader such as CXLImporter, which looks up
			// connection ends by id, has seen both ends first. The appearance lists follow, built
			// from the reps collected here.
			writeNodeList(hd, atts, "concept", gcm, cm.getConceptRefs(), htExtraInfo, vGCs);
			writeNodeList(hd, atts, "linking-phrase", gcm, cm.getLinkingPhraseRefs(), htExtraInfo, vGLPs);
			writeConnectionList(hd, atts, gcm, cm.getConnectionRefs(), htExtraInfo);
			writeGraphicalNodeList(hd, atts, "concept", vGCs.elements(), htExtraInfo);
			writeGraphicalNodeList(hd, atts, "linking-phrase", vGLPs.elements(), htExtraInfo);
			hd.endElement("", "map", "map");
			hd.endElement("", "cmap", "cmap");
			hd.endDocument();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return sw.toString();
	}

	/** Writes the list of the nodes and adds their reps in gcm to vGraphicalNodesOut. */
	public static void writeNodeList(ContentHandler hd, AttributesImpl atts, String elementName,
			GraphicalConceptMap gcm, Enumeration nodes, Hashtable extraInfo, Vector vGraphicalNodesOut)
			throws SAXException {
		atts.clear();
		hd.startElement("", elementName + "-list", elementName + "-list", atts);
		while (nodes.hasMoreElements()) {
			Node n = (Node) nodes.nextElement();
			// Cleared per node because the shared instance still holds the previous element's
			// attributes.
			atts.clear();
			add(atts, "id", n.getId().toString());
			add(atts, "label", n.getLabel());
			// parent-id is written only for a node inside a big node.
			if (n.getParentBigNodeRef() != null)
				add(atts, "parent-id", n.getParentBigNodeRef().getId().toString());
			// Comments and the URI are written only when the node property is a String, because
			// add drops null and any other type.
			add(atts, "short-comment", n.get(CXLImporter.SHORT_COMMENT_KEY));
			add(atts, "long-comment", n.get(CXLImporter.LONG_COMMENT_KEY));
			add(atts, "uri", n.get(CXLImporter.URI_KEY));
			hd.startElement("", elementName, elementName, atts);
			hd.endElement("", elementName, elementName);
			// A node with no rep is still listed but gets no appearance.
			GraphicalEntity gn = repOf(n, gcm);
			if (gn != null)
				vGraphicalNodesOut.addElement(gn);
		}
		atts.clear();
		hd.endElement("", elementName + "-list", elementName + "-list");
	}

	/** Writes the list of the connections and adds their reps to the Vector "GCons" of extraInfo, if any. */
	public static void writeConnectionList(ContentHandler hd, AttributesImpl atts, GraphicalConceptMap gcm,
			Enumeration connections, Hashtable extraInfo) throws SAXException {
		atts.clear();
		hd.startElement("", "connection-list", "connection-list", atts);
		while (connections.hasMoreElements()) {
			Connection con = (Connection) connections.nextElement();
			GraphicalEntity gcon = repOf(con, gcm);
			atts.clear();
			add(atts, "id", con.getId().toString());
			add(atts, "from-id", con.getFirstNodeRef().getId().toString());
			add(atts, "to-id", con.getSecondNodeRef().getId().toString());
			// Written as true when the connection itself is bidirectional, or when its rep's style
			// sheet direction is 3, the value CXLImporter stores for isBidirectional="true";
			// otherwise the attribute is left out.
			if (con.isBidirectional() || (gcon != null && gcon.getStyleSheet() != null
					&& Integer.valueOf(3).equals(gcon.getStyleSheet().get("nlk.base.graphicalconnection.direction"))))
				add(atts, "isBidirectional", "true");
			hd.startElement("", "connection", "connection", atts);
			hd.endElement("", "connection", "connection");
			// Only GraphicalConnection reps are collected, and only when the caller passed a
			// Vector under "GCons".
			if (gcon instanceof GraphicalConnection && extraInfo != null && extraInfo.get("GCons") instanceof Vector)
				((Vector) extraInfo.get("GCons")).addElement(gcon);
		}
		atts.clear();
		hd.endElement("", "connection-list", "connection-list");
	}

	/** Writes the appearances (x, y, and width and height if set) of the graphical nodes. */
	public static void writeGraphicalNodeList(ContentHandler hd, AttributesImpl atts, String elementName,
			Enumeration graphicalNodes, Hashtable extraInfo) throws SAXException {
		String name = elementName + "-appearance";
		atts.clear();
		hd.startElement("", name + "-list", name + "-list", atts);
		while (graphicalNodes.hasMoreElements()) {
			GraphicalNode gn = (GraphicalNode) graphicalNodes.nextElement();
			// The size keys depend on the rep's class; any rep that is not a GraphicalConcept is
			// read with the linking-phrase prefix.
			String prefix = (gn instanceof GraphicalConcept) ? "nlk.base.graphicalconcept."
					: "nlk.base.graphicallinkingphrase.";
			atts.clear();
			add(atts, "id", gn.getNodeRef().getId().toString());
			add(atts, "x", String.valueOf(gn.getX()));
			add(atts, "y", String.valueOf(gn.getY()));
			// width and height are left out when size returns null.
			add(atts, "width", size(gn.getStyleSheet(), prefix + "width"));
			add(atts, "height", size(gn.getStyleSheet(), prefix + "height"));
			hd.startElement("", name, name, atts);
			hd.endElement("", name, name);
		}
		atts.clear();
		hd.endElement("", name + "-list", name + "-list");
	}

	/** Adds the attribute if the value is a String. */
	private static void add(AttributesImpl atts, String name, Object value) {
		if (value instanceof String)
			atts.addAttribute("", name, name, "CDATA", (String) value);
	}

	/** The size the style sheet sets for key, or null if none above 0. */
	private static String size(StyleSheet ss, String key) {
		Object value = (ss == null) ? null : ss.get(key);
		// For example, 120 gives "120", a Double 80.7 gives "80" through intValue, and 0, -5 or a
		// non-Number gives null.
		if (value instanceof Number && ((Number) value).intValue() > 0)
			return String.valueOf(((Number) value).intValue());
		return null;
	}

	/** The rep of e in gcm, else its selected rep. */
	private static GraphicalEntity repOf(Entity e, GraphicalConceptMap gcm) {
		if (gcm != null) {
			try {
				// A rep missing from gcm throws ItemNotFoundXcp, which is swallowed so that the
				// selected rep is used instead; when gcm is null the selected rep is used
				// directly.
				return e.getGraphicalRepRef(gcm.getId());
			} catch (ItemNotFoundXcp xcp) {
			}
		}
		return e.getSelectedGraphicalRepRef();
	}
}
