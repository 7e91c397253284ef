package nlk.util;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.Entity;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;

/**
 * What is on the application's clipboard after a copy in a map: entities (copies made for the
 * clipboard) in one of the flavors below, and, as a string, their text, which is also put on the
 * system clipboard so a paste can tell whether something newer was copied elsewhere.
 * <p>
 * A single normal entity is a ConceptFlavor, LinkingPhraseFlavor, ResourceGroupFlavor or
 * ResourceLinkFlavor; a single transient one a TransResourceGroupFlavor, TransResourceLinkFlavor or
 * TransientEntity; anything else an EntityHashtableFlavor, a Hashtable of the Vectors
 * "normal_entities" and "transient_entities".
 */
public class CMapCutCopyPaste implements Transferable, ClipboardOwner {

	/** The application's clipboard. */
	public static Clipboard clipBoard = new Clipboard("CMap");

	/**
	 * Every flavor has representation class Object, so what getTransferData returns must be cast
	 * by the receiver.
	 */
	public static final DataFlavor ConceptFlavor = flavor("concept", "Concept");
	public static final DataFlavor LinkingPhraseFlavor = flavor("linking-phrase", "Linking Phrase");
	public static final DataFlavor NodeVectorFlavor = flavor("node-vector", "Nodes");
	public static final DataFlavor EntityHashtableFlavor = flavor("entity-hashtable", "Entities");
	public static final DataFlavor ResourceGroupFlavor = flavor("resource-group", "Resource Group");
	public static final DataFlavor ResourceLinkFlavor = flavor("resource-link", "Resource Link");
	public static final DataFlavor TransResourceGroupFlavor = flavor("trans-resource-group", "Transient Resource Group");
	public static final DataFlavor TransResourceLinkFlavor = flavor("trans-resource-link", "Transient Resource Link");
	public static final DataFlavor TransientEntity = flavor("transient-entity", "Transient Entity");
	public static final DataFlavor TransientEntityVector = flavor("transient-entity-vector", "Transient Entities");

	/** The text of what is held. */
	public String _selectionStringFormat;
	/** The text as put on the system clipboard. */
	public StringSelection _stringSelection;

	/**
	 * Holds one normal entity.
	 */
	public CMapCutCopyPaste(Entity e) {
		this(e, false);
	}

	/**
	 * Holds one entity, transient if bTransient.
	 */
	public CMapCutCopyPaste(Entity e, boolean bTransient) {
		// Groups and links are tested before bTransient, so a transient one gets its own flavor;
		// Concept and LinkingPhrase flavors are used only when not transient.
		if (e instanceof ResourceGroup)
			_flavor = bTransient ? TransResourceGroupFlavor : ResourceGroupFlavor;
		else if (e instanceof ResourceLink)
			_flavor = bTransient ? TransResourceLinkFlavor : ResourceLinkFlavor;
		else if (bTransient)
			_flavor = TransientEntity;
		else if (e instanceof Concept)
			_flavor = ConceptFlavor;
		else if (e instanceof LinkingPhrase)
			_flavor = LinkingPhraseFlavor;
		// Any other normal entity goes into an EntityHashtableFlavor with an empty
		// "transient_entities".
		if (_flavor != null) {
			_data = e;
		} else {
			Hashtable ht = new Hashtable();
			Vector v = new Vector();
			v.add(e);
			ht.put("normal_entities", v);
			ht.put("transient_entities", new Vector());
			_flavor = EntityHashtableFlavor;
			_data = ht;
		}
		setText(text(e));
	}

	/**
	 * Holds the entities of the Vectors "normal_entities" and "transient_entities" of ht.
	 */
	public CMapCutCopyPaste(Hashtable ht) {
		_flavor = EntityHashtableFlavor;
		_data = ht;
		StringBuffer sb = new StringBuffer();
		// Only Nodes give text, normal entities before transient ones, one per line; a missing
		// Vector is skipped.
		String[] keys = { "normal_entities", "transient_entities" };
		for (int k = 0; k < keys.length; k++) {
			Vector v = (Vector) ht.get(keys[k]);
			for (int i = 0; v != null && i < v.size(); i++) {
				if (v.elementAt(i) instanceof Node) {
					if (sb.length() > 0)
						sb.append('\n');
					sb.append(text((Entity) v.elementAt(i)));
				}
			}
		}
		setText(sb.toString());
	}

	public DataFlavor[] getTransferDataFlavors() {
		// The own flavor first, then plain text.
		return new DataFlavor[] { _flavor, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return _flavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Text is offered for every flavor of entity.
		if (DataFlavor.stringFlavor.equals(flavor))
			return _selectionStringFormat;
		if (!_flavor.equals(flavor))
			throw new UnsupportedFlavorException(flavor);
		return _data;
	}

	/**
	 * Takes what this holds off the application's clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// Cleared only while this is still on the application's clipboard, so a newer copy there
		// is left alone.
		if (clipBoard.getContents(null) == this)
			clipBoard.setContents(null, null);
	}

	private void setText(String text) {
		_selectionStringFormat = text;
		_stringSelection = new StringSelection(text);
	}

	/**
	 * The label of a node, the name of a link, the names of a group's links; else nothing.
	 */
	private static String text(Entity e) {
		// Nodes are tested first. A group with links "a" and "b" gives "a\nb"; any other entity
		// gives "".
		if (e instanceof Node)
			return ((Node) e).getLabel();
		if (e instanceof ResourceLink)
			return ((ResourceLink) e).getResourceName();
		StringBuffer sb = new StringBuffer();
		if (e instanceof ResourceGroup) {
			for (java.util.Enumeration en = ((ResourceGroup) e).getAllResourceLinkRefs(); en.hasMoreElements();) {
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(((ResourceLink) en.nextElement()).getResourceName());
			}
		}
		return sb.toString();
	}

	private static DataFlavor flavor(String subType, String name) {
		// e.g. "concept" gives "application/x-cmap-concept; class=java.lang.Object".
		return new DataFlavor("application/x-cmap-" + subType + "; class=java.lang.Object", name);
	}

	private DataFlavor _flavor;
	private Object _data;
}
