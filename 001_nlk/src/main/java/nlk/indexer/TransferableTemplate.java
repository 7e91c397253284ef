package nlk.indexer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * A template dragged onto a map: the entities to add (the root concept first), the hit that names
 * the template, and the whole transferable.
 */
public class TransferableTemplate implements Transferable {

	/**
	 * Each flavor has its own subtype, so a plain Vector or SearchResult from elsewhere does not
	 * match.
	 */
	public static final DataFlavor _templateFlavor = flavor("x-nlk-template-entities", Vector.class, "Template entities");
	public static final DataFlavor _templateSRFlavor = flavor("x-nlk-template-result", SearchResult.class, "Template");
	public static final DataFlavor _transferableTemplateFlavor = flavor("x-nlk-template", TransferableTemplate.class,
			"Transferable template");

	public TransferableTemplate(SearchResult sr, Vector nodes) {
		_sr = sr;
		_nodes = nodes;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// The whole transferable comes first, for a target that takes the first flavor it
		// supports.
		return new DataFlavor[] { _transferableTemplateFlavor, _templateFlavor, _templateSRFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(_transferableTemplateFlavor) || flavor.equals(_templateFlavor)
				|| flavor.equals(_templateSRFlavor);
	}

	/**
	 * Returns the held objects themselves, so a target that changes the Vector changes this
	 * template.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(_templateFlavor))
			return _nodes;
		if (flavor.equals(_templateSRFlavor))
			return _sr;
		if (flavor.equals(_transferableTemplateFlavor))
			return this;
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * A flavor of its own MIME subtype, so that no other Vector or object passes for a template.
	 */
	private static DataFlavor flavor(String subtype, Class c, String name) {
		try {
			return new DataFlavor("application/" + subtype + ";class=" + c.getName(), name,
					TransferableTemplate.class.getClassLoader());
		} catch (ClassNotFoundException xcp) {
			// Vector, SearchResult and this class are all loadable by this class's loader; failing
			// anyway makes the static initialisation fail.
			throw new IllegalStateException(xcp);
		}
	}

	private final SearchResult _sr;
	private final Vector _nodes;
}
