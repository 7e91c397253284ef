/*
 * Parses a CXL document with SAX and builds a ConceptMap with one GraphicalConceptMap whose style
 * sheet holds the default styles. The anonymous handler checks that the root element is cmap and
 * routes every element to element(), which turns attribute names into positional arrays and calls
 * the add methods. The handler also collects dc:title text into the map's resource name. addNode
 * records each node by its document id in _htNodes and its parent id in _htParentIds, and
 * connections and appearances look nodes up there, so they only take effect for nodes read earlier
 * in the document. After parsing, finish nests children in their parents, lays out nodes that had
 * no appearance in a grid, and sizes the canvas to fit.
 */
package nlk.xml;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;

/** Reads a map in CXL: readCXL calls the add methods, which build a ConceptMap unless overridden. */
public class CXLImporter {

	/** Node properties for the comments and the URI a node carries. */
	static final String SHORT_COMMENT_KEY = "COMMENT_DISPLAY";
	static final String LONG_COMMENT_KEY = "COMMENT_NOT_DISPLAY";
	/**
	 * These keys are shared with CXLExporter, which reads the same node properties back.
	 */
	static final String URI_KEY = "uri";

	public CXLImporter(InputStream is) {
		_is = is;
		_cm = new ConceptMap();
		_gcm = new GraphicalConceptMap(_cm);
		StyleSheet ss = new StyleSheet();
		GraphicalConcept.addDefaultStyles(ss);
		GraphicalConceptMap.addDefaultStyles(ss);
		GraphicalConnection.addDefaultStyles(ss);
		GraphicalLinkingPhrase.addDefaultStyles(ss);
		GraphicalResourceGroup.addDefaultStyles(ss);
		GraphicalResourceLink.addDefaultStyles(ss);
		_gcm.setStyleSheet(ss);
		// The map's name stays "Untitled" unless a dc:title element is read.
		_cm.setResourceInfoRef(new ResourceInfo(_cm, "Untitled", "", "", "", new MIMEType("x-cmap", "x-storable")));
	}

	/** The map in the stream, or null (the error printed) if it cannot be read. */
	public static ConceptMap getDecodedMap(InputStream is) {
		try {
			CXLImporter importer = new CXLImporter(is);
			importer.readCXL();
			return importer._cm;
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
	}

	/** Parses the stream, then nests nodes in their parents and puts those without appearance in a grid. */
	public void readCXL() throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Turns on secure processing and turns off external entities and external DTD loading, so
		// the parser does not fetch anything the document names.
		spf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		spf.newSAXParser().parse(_is, new DefaultHandler() {
			// True until the first element, so only the root element is checked.
			boolean bRoot = true;

			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				if (bRoot && !qName.equals("cmap"))
					throw new SAXException("not a map: <" + qName + ">");
				bRoot = false;
				// Every element, including the root and unknown ones, goes to element(), which
				// ignores names it does not handle.
				element(qName, atts);
			}

			public void characters(char[] ch, int start, int length) {
				// Text is gathered only while a dc:title is open; _title is non-null from its
				// start tag to its end tag.
				if (_title != null)
					_title.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				if (_title != null && qName.equals("dc:title")) {
					// Trimmed, so whitespace from indenting around the title is dropped.
					_cm.getResourceInfoRef().setResourceName(_title.toString().trim());
					_title = null;
				}
			}
		});
		finish();
	}

	public void addConcept(String id, String parentId, String label, String shortComment, String longComment,
			String uri) {
		// A missing label becomes an empty string.
		Concept c = new Concept(label == null ? "" : label);
		addNode(id, parentId, c, new GraphicalConcept(c), shortComment, longComment, uri);
	}

	public void addLinkingPhrase(String id, String parentId, String label, String shortComment, String longComment,
			String uri) {
		LinkingPhrase lp = new LinkingPhrase(label == null ? "" : label);
		addNode(id, parentId, lp, new GraphicalLinkingPhrase(lp), shortComment, longComment, uri);
	}

	/** Places the concept at x, y (its centre), with the width and height if given. */
	public void addConceptAppearance(String id, String x, String y, String width, String height, String expanded,
			String drawOrder, String fontName, String fontSize, String fontStyle, String fontColor,
			String textMargin, String textAlignment, String backgroundColor, String backgroundImage,
			String backgroundImageStyle, String borderColor, String borderStyle, String borderThickness,
			String borderShape, String shadowColor, String stylesheetId) {
		setAppearance(id, x, y, width, height, "nlk.base.graphicalconcept.");
	}

	public void addLinkingPhraseAppearance(String id, String x, String y, String width, String height,
			String expanded, String drawOrder, String fontName, String fontSize, String fontStyle,
			String fontColor, String textMargin, String textAlignment, String backgroundColor,
			String backgroundImage, String backgroundImageStyle, String borderColor, String borderStyle,
			String borderThickness, String borderShape, String shadowColor, String stylesheetId) {
		setAppearance(id, x, y, width, height, "nlk.base.graphicallinkingphrase.");
	}

	/** Connects two nodes read before; a bidirectional connection gets arrowheads at both ends. */
	public void addConnection(String id, String parentId, String fromId, String toId, String isBidirectional) {
		// A missing id is looked up as the empty string, the same key under which addNode stores a
		// node that has no id.
		Node n1 = (Node) _htNodes.get(fromId == null ? "" : fromId);
		Node n2 = (Node) _htNodes.get(toId == null ? "" : toId);
		// A connection naming an end that has not yet been read is reported on stdout and dropped;
		// nodes must come before their connections in the document.
		if (n1 == null || n2 == null) {
			System.out.println("CXLImporter: connection " + id + " has an unknown end: " + fromId + " -> " + toId);
			return;
		}
		try {
			Connection con = new Connection(n1, n2);
			n1.addOutgoingConnectionRef(con);
			n2.addIncomingConnectionRef(con);
			_cm.addConnectionRef(con);
			GraphicalConnection gcon = new GraphicalConnection(con);
			// The ends' reps in _gcm exist because addNode registered them.
			gcon.setFirstGraphicalNodeRef((GraphicalNode) n1.getGraphicalRepRef(_gcm.getId()));
			gcon.setSecondGraphicalNodeRef((GraphicalNode) n2.getGraphicalRepRef(_gcm.getId()));
			gcon.setGraphicalConceptMapRef(_gcm);
			StyleSheet ss = new StyleSheet();
			// The comparison ignores case, so "TRUE" also counts. Any other value, or none, leaves
			// the connection's own style sheet empty.
			if ("true".equalsIgnoreCase(isBidirectional))
				ss.put("nlk.base.graphicalconnection.direction", Integer.valueOf(3));
			gcon.setStyleSheet(ss);
			con.addGraphicalRepRef(_gcm, gcon);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	private void element(String name, Attributes a) {
		if (name.equals("concept") || name.equals("linking-phrase")) {
			// values gives null for absent attributes, so the add methods receive null rather than
			// an empty string for anything the element omits; the indices follow NODE_ATTRIBUTES.
			String[] v = values(a, NODE_ATTRIBUTES);
			if (name.equals("concept"))
				addConcept(v[0], v[1], v[2], v[3], v[4], v[5]);
			else
				addLinkingPhrase(v[0], v[1], v[2], v[3], v[4], v[5]);
		} else if (name.equals("connection")) {
			String[] v = values(a, CONNECTION_ATTRIBUTES);
			addConnection(v[0], v[1], v[2], v[3], v[4]);
		} else if (name.equals("concept-appearance") || name.equals("linking-phrase-appearance")) {
			String[] v = values(a, APPEARANCE_ATTRIBUTES);
			if (name.equals("concept-appearance"))
				addConceptAppearance(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
						v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21]);
			else
				addLinkingPhraseAppearance(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
						v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21]);
		} else if (name.equals("dc:title")) {
			// Starts collecting title text, which endElement stores and then stops.
			_title = new StringBuffer();
		}
	}

	private static String[] values(Attributes a, String[] names) {
		String[] v = new String[names.length];
		for (int i = 0; i < names.length; i++)
			v[i] = a.getValue(names[i]);
		return v;
	}

	private void addNode(String id, String parentId, Node n, GraphicalNode gn, String shortComment,
			String longComment, String uri) {
		n.put(SHORT_COMMENT_KEY, shortComment);
		n.put(LONG_COMMENT_KEY, longComment);
		n.put(URI_KEY, uri);
		try {
			gn.setGraphicalConceptMapRef(_gcm);
			gn.setStyleSheet(new StyleSheet());
			n.addGraphicalRepRef(_gcm, gn);
			if (n instanceof Concept)
				_cm.addConceptRef((Concept) n);
			else
				_cm.addLinkingPhraseRef((LinkingPhrase) n);
		} catch (Exception xcp) {
			// When registering the rep or the node fails, the node is not put in _htNodes, so its
			// connections and its appearance are dropped later.
			xcp.printStackTrace();
			return;
		}
		// A later node with the same id replaces the earlier one in the lookup.
		_htNodes.put(id == null ? "" : id, n);
		// An empty parent-id counts as none.
		if (parentId != null && parentId.length() > 0)
			_htParentIds.put(n, parentId);
	}

	private void setAppearance(String id, String x, String y, String width, String height, String prefix) {
		Node n = (Node) _htNodes.get(id == null ? "" : id);
		// An appearance for an unknown id is ignored.
		if (n == null)
			return;
		try {
			GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(_gcm.getId());
			gn.setX(number(x));
			gn.setY(number(y));
			// A width or height that is missing, 0 or negative is not stored.
			if (number(width) > 0)
				gn.getStyleSheet().put(prefix + "width", Integer.valueOf(number(width)));
			if (number(height) > 0)
				gn.getStyleSheet().put(prefix + "height", Integer.valueOf(number(height)));
			// Marks the node as placed so that finish leaves its position alone; a failure above
			// leaves it unplaced, so it goes into the grid.
			_placed.add(n);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/** The number in s, rounded; 0 for none. */
	private static int number(String s) {
		if (s == null || s.trim().length() == 0)
			return 0;
		// For example, " 12.5 " gives 13 and "-0.4" gives 0. Text that is not a number throws
		// NumberFormatException, which setAppearance catches and prints.
		return (int) Math.round(Double.parseDouble(s.trim()));
	}

	private void finish() {
		// Nesting waits until all nodes are read, so a child can name a parent that appears later;
		// a node naming itself or an unknown id stays top-level.
		for (Enumeration en = _htParentIds.keys(); en.hasMoreElements();) {
			Node n = (Node) en.nextElement();
			Node parent = (Node) _htNodes.get(_htParentIds.get(n));
			if (parent != null && parent != n)
				parent.addNodeToBigNode(n);
		}

		Vector vNodes = new Vector();
		for (Enumeration en = _cm.getConceptRefs(); en.hasMoreElements();)
			vNodes.add(en.nextElement());
		for (Enumeration en = _cm.getLinkingPhraseRefs(); en.hasMoreElements();)
			vNodes.add(en.nextElement());
		int iUnplaced = 0;
		for (int i = 0; i < vNodes.size(); i++)
			if (!_placed.contains(vNodes.elementAt(i)))
				iUnplaced++;
		// The column count is the ceiling of the square root of the number of unplaced nodes, at
		// least 1: 10 unplaced nodes give 4 columns and 3 rows.
		int iColumns = Math.max(1, (int) Math.ceil(Math.sqrt(iUnplaced)));
		int iWidth = 500, iHeight = 500, k = 0;
		for (int i = 0; i < vNodes.size(); i++) {
			Node n = (Node) vNodes.elementAt(i);
			try {
				GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(_gcm.getId());
				if (!_placed.contains(n)) {
					// The k-th unplaced node goes to column k % iColumns and row k / iColumns.
					// With 4 columns, k=5 lands at x 100+1*180=280 and y 50+1*90=140.
					gn.setX(GRID_X + (k % iColumns) * GRID_DX);
					gn.setY(GRID_Y + (k / iColumns) * GRID_DY);
					k++;
				}
				// The canvas is at least 500 by 500 and grows to each node's position plus MARGIN,
				// placed nodes included: a node at x 900 makes it 1050 wide.
				iWidth = Math.max(iWidth, gn.getX() + MARGIN);
				iHeight = Math.max(iHeight, gn.getY() + MARGIN);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
		_gcm.setCanvasWidth(iWidth);
		_gcm.setCanvasHeight(iHeight);
	}

	private static final String[] NODE_ATTRIBUTES = { "id", "parent-id", "label", "short-comment", "long-comment",
			"uri" };
	private static final String[] CONNECTION_ATTRIBUTES = { "id", "parent-id", "from-id", "to-id",
			"isBidirectional" };
	private static final String[] APPEARANCE_ATTRIBUTES = { "id", "x", "y", "width", "height", "expanded",
			"draw-order", "font-name", "font-size", "font-style", "font-color", "text-margin", "text-alignment",
			"background-color", "background-image", "background-image-style", "border-color", "border-style",
			"border-thickness", "border-shape", "shadow-color", "stylesheet-id" };

	/** The grid the nodes without an appearance are placed in, and the room kept around the nodes. */
	private static final int GRID_X = 100;
	private static final int GRID_Y = 50;
	private static final int GRID_DX = 180;
	private static final int GRID_DY = 90;
	private static final int MARGIN = 150;

	private InputStream _is;
	private ConceptMap _cm;
	private GraphicalConceptMap _gcm;
	/** The nodes read, by their id in the document. */
	private Hashtable _htNodes = new Hashtable();
	/** The id of the parent of each node in a parent. */
	private Hashtable _htParentIds = new Hashtable();
	/** The nodes that had an appearance. */
	private HashSet _placed = new HashSet();
	/**
	 * Non-null only while a dc:title element is open.
	 */
	private StringBuffer _title;
}
