package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;

/**
 * A link from a node to a stored resource. It keeps the reference and, for display while the
 * resource is not at hand, the resource's name, type and folder path as they were when linked.
 */
public class ResourceLink extends Entity {

	/**
	 * The cached values are kept as given, for display, and this class never refreshes them.
	 */
	public ResourceLink(ResourceReference ref, String name, String description,
			String cachedResourceName, MIMEType cachedMIMEType, Vector cachedPathToResource) {
		_ref = ref;
		_name = name;
		_description = description;
		_cachedResourceName = cachedResourceName;
		_cachedMIMEType = cachedMIMEType;
		// The path Vector is kept by reference, not copied.
		_cachedPathToResource = cachedPathToResource;
	}

	public ResourceGroup getResourceGroupRef() {
		return _group;
	}

	public void setResourceGroupRef(ResourceGroup rg) {
		_group = rg;
	}

	public ResourceReference getResourceReferenceRef() {
		return _ref;
	}

	public void setResourceReferenceRef(ResourceReference ref) {
		_ref = ref;
	}

	/**
	 * The name the link is shown with.
	 */
	public String getResourceName() {
		return _name;
	}

	public String getCachedResourceName() {
		return _cachedResourceName;
	}

	public MIMEType getCachedResourceMIMEType() {
		return _cachedMIMEType;
	}

	public Vector getCachedPathToResource() {
		return _cachedPathToResource;
	}

	public void setCachedPathToResource(Vector path) {
		_cachedPathToResource = path;
	}

	/**
	 * The copy belongs to the copy of its group if that is made in the same operation.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// A link already copied in this operation is returned as it is, so it is copied only once.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		ResourceLink copy = (ResourceLink) super.copyForGUICutCopyPaste(htProcessed);
		// The group is remapped only if it was copied earlier in the same operation; otherwise the
		// copy keeps the original group.
		if (_group != null && htProcessed.containsKey(_group.getId()))
			copy._group = (ResourceGroup) htProcessed.get(_group.getId());
		return copy;
	}

	private ResourceReference _ref;
	private String _name;
	private String _description;
	private String _cachedResourceName;
	private MIMEType _cachedMIMEType;
	private Vector _cachedPathToResource;
	private ResourceGroup _group;

	private static final long serialVersionUID = -6657127043305946871L;
}
