package nlk.listView;

import core.base.Core;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;

/** Adds nodes and connections to the map of a map component through the map editor's add events. */
public class InsertPropositionHelper {

	public InsertPropositionHelper(CMapComponent cmc, Core core) {
		_cmc = cmc;
		_core = core;
		// The map is taken once; a node counts as in the map only if it belongs to this one.
		_cmap = cmc.getGraphicalConceptMapRef().getConceptMapRef();
	}

	/** The first concept labelled text, ignoring case and runs of white space. */
	public Concept findMatchingConcept(String text) {
		for (Enumeration en = _cmap.getConceptRefs(); en.hasMoreElements();) {
			Concept c = (Concept) en.nextElement();
			if (sameLabel(c.getLabel(), text))
				return c;
		}
		return null;
	}

	/** The phrase labelled label at the far end (the first node if bIncoming) of a connection. */
	public LinkingPhrase findLinkingPhrase(String label, Enumeration connections, boolean bIncoming) {
		while (connections != null && connections.hasMoreElements()) {
			Connection con = (Connection) connections.nextElement();
			// For incoming connections the phrase is the first node, otherwise the second.
			Node n = bIncoming ? con.getFirstNodeRef() : con.getSecondNodeRef();
			if (n instanceof LinkingPhrase && sameLabel(n.getLabel(), label))
				return (LinkingPhrase) n;
		}
		return null;
	}

	/** Adds the concept to the right of the map's nodes. */
	public void addConcept(GraphicalConcept gc) {
		try {
			// GAP_X right of the rightmost node; in a map with no nodes it goes to x 100, y 40.
			gc.setX(rightEdge() + GAP_X);
			gc.setY(TOP_Y);
		} catch (Exception xcp) {
			// A node that cannot be placed is still added.
			xcp.printStackTrace();
		}
		addNode(gc, new ObjectId());
	}

	/** Connects gnParent to gnChild, first adding gnParent above gnChild if it is new. */
	public void addParentNode(GraphicalNode gnParent, GraphicalNode gnChild) {
		// The node and its connection share one action id, tying both adds to one action.
		ObjectId actionId = new ObjectId();
		if (!isInMap(gnParent.getNodeRef())) {
			try {
				// Each parent the child already has shifts the new one STEP_X right: a child at x
				// 300 with two parents gets the new one at 580.
				gnParent.setX(gnChild.getX() + count(gnChild.getNodeRef().getIncomingConnectionRefs()) * STEP_X);
				// Kept at or below TOP_Y: a child at y 100 gets its parent at 40, not 20.
				gnParent.setY(Math.max(TOP_Y, gnChild.getY() - STEP_Y));
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
			addNode(gnParent, actionId);
		}
		connect(gnParent, gnChild, actionId);
	}

	/** Adds gnChild below gnParent, right of its other children, and connects them. */
	public void addChildNode(GraphicalNode gnParent, GraphicalNode gnChild) {
		ObjectId actionId = new ObjectId();
		try {
			// With three children already, the new one goes 3 * 140 = 420 right of the parent.
			gnChild.setX(gnParent.getX() + count(gnParent.getNodeRef().getOutgoingConnectionRefs()) * STEP_X);
			gnChild.setY(gnParent.getY() + STEP_Y);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		// The node is added before the connection that refers to it.
		addNode(gnChild, actionId);
		connect(gnParent, gnChild, actionId);
	}

	/** Connects two nodes of the map, from gn1 to gn2. */
	public void addConnection(GraphicalNode gn1, GraphicalNode gn2) {
		connect(gn1, gn2, new ObjectId());
	}

	/** Whether a connection joins the two nodes, in either direction. */
	public boolean areNodesConnected(Node n1, Node n2) {
		for (Enumeration en = n1.getOutgoingConnectionRefs(); en.hasMoreElements();)
			if (((Connection) en.nextElement()).getSecondNodeRef() == n2)
				return true;
		for (Enumeration en = n2.getOutgoingConnectionRefs(); en.hasMoreElements();)
			if (((Connection) en.nextElement()).getSecondNodeRef() == n1)
				return true;
		return false;
	}

	/** The rep of the node in the component's map, else its selected rep. */
	public GraphicalNode getGraphicalRepRef(Node n) {
		try {
			// A node of another map has no rep in this one; its selected rep is used instead.
			return (GraphicalNode) n.getGraphicalRepRef(_cmc.getGraphicalConceptMapRef().getId());
		} catch (ItemNotFoundXcp xcp) {
			return (GraphicalNode) n.getSelectedGraphicalRepRef();
		}
	}

	private void addNode(GraphicalNode gn, ObjectId actionId) {
		setStyleSheet(gn);
		post(gn instanceof GraphicalConcept ? new CMapAddConceptEvt() : new CMapAddLinkingPhraseEvt(), gn, actionId);
	}

	private void connect(GraphicalNode gn1, GraphicalNode gn2, ObjectId actionId) {
		// The connection runs from gn1's node to gn2's node.
		GraphicalConnection gcon = new GraphicalConnection(new Connection(gn1.getNodeRef(), gn2.getNodeRef()));
		try {
			gcon.setFirstGraphicalNodeRef(gn1);
			gcon.setSecondGraphicalNodeRef(gn2);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		setStyleSheet(gcon);
		post(new CMapAddConnectionEvt(), gcon, actionId);
	}

	/** Posts the add event; the editor handles it before the post returns. */
	private void post(CMapEntityEvt e, GraphicalEntity ge, ObjectId actionId) {
		e._ge = ge;
		e._cmapComp = _cmc;
		e._actionId = actionId;
		try {
			_core.postModuleEvt(e);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	private void setStyleSheet(GraphicalEntity ge) {
		// A sheet already set is kept; a new one inherits from the map's default named sheet.
		if (ge.getStyleSheet() != null)
			return;
		StyleSheet ss = new StyleSheet();
		ss.setParent(_cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet());
		ge.setStyleSheet(ss);
	}

	private boolean isInMap(Node n) {
		return n.getConceptMapRef() == _cmap;
	}

	/** The right edge of the map's nodes; 0 if it has none. */
	private int rightEdge() {
		int x = 0;
		Enumeration[] all = { _cmap.getConceptRefs(), _cmap.getLinkingPhraseRefs() };
		for (int i = 0; i < all.length; i++) {
			while (all[i].hasMoreElements()) {
				GraphicalNode gn = getGraphicalRepRef((Node) all[i].nextElement());
				// Nodes without a rep are skipped.
				if (gn != null)
					x = Math.max(x, (int) gn.getBounds(_cmc.getDrawingContext()).getMaxX());
			}
		}
		return x;
	}

	private static int count(Enumeration en) {
		int i = 0;
		// Consumes the enumeration; it cannot be read again afterwards.
		for (; en.hasMoreElements(); en.nextElement())
			i++;
		return i;
	}

	private static boolean sameLabel(String label, String text) {
		if (label == null || text == null)
			return false;
		// White space is collapsed and trimmed on both sides: " A\t b " matches "a b".
		return label.replaceAll("\\s+", " ").trim().equalsIgnoreCase(text.replaceAll("\\s+", " ").trim());
	}

	/** Distances between the nodes added (map coordinates, centre to centre). */
	private static final int GAP_X = 100;
	private static final int TOP_Y = 40;
	private static final int STEP_X = 140;
	private static final int STEP_Y = 80;

	protected CMapComponent _cmc;
	protected Core _core;
	protected ConceptMap _cmap;
}
