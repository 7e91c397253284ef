package nlk.folderBrowser;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.IconMapper;

/**
 * A favorite resource: where it is, its type and the names of the resource and the folders that
 * hold it, innermost first.
 */
public class FavoritesEntryNode extends FavoritesNode {

	public FavoritesEntryNode(String name, MIMEType mimeType, ResourceReference ref, Vector cachedPathToResource) {
		super(name, false);
		_mimeType = mimeType;
		_ref = ref;
		// The path is stored as given; TransferableFavoritesNodes drops its first element.
		_cachedPathToResource = cachedPathToResource;
	}

	public Icon getIcon() {
		String type = _mimeType.toString();
		// One icon per MIME type string, shared by all entries and built the first time that type
		// is drawn.
		Icon icon = (Icon) _icons.get(type);
		if (icon == null) {
			icon = orDefault(IconMapper.getAssociatedIcon(_mimeType), "Tree.leafIcon");
			_icons.put(type, icon);
		}
		return icon;
	}

	public MIMEType _mimeType;
	public ResourceReference _ref;
	public Vector _cachedPathToResource;

	private static Hashtable _icons = new Hashtable();

	private static final long serialVersionUID = 1L;
}
