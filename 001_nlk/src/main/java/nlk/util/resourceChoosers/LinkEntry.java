package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.ResourceLink;

/**
 * A link to a resource, as copied from the History or the Favorites; pasting it into a folder
 * makes a shortcut to the resource.
 */
public class LinkEntry extends FolderEntry {

	public LinkEntry(ResourceLink resourceLink, Icon icon) {
		_resourceLink = resourceLink;
		// The name is taken once here; renaming the resource later does not change it.
		_name = resourceLink.getResourceName();
		_icon = icon;
	}

	public ResourceLink getResourceLink() {
		return _resourceLink;
	}

	private ResourceLink _resourceLink;
}
