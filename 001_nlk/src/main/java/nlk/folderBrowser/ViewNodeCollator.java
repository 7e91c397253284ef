package nlk.folderBrowser;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Date;

import nlk.base.ResourceInfo;

/**
 * Orders view nodes for display: loading placeholders first, then folders and places, then
 * resources. Within each group nodes are ordered by name (0), type (1) or date of last
 * modification (2), ties broken by name; a descending collator reverses that order within the
 * groups.
 */
public class ViewNodeCollator extends Collator {

	public ViewNodeCollator() {
		this(0);
	}

	public ViewNodeCollator(int sortBy) {
		_sortBy = sortBy;
		// At SECONDARY strength, names that differ only in case compare equal, while accents still
		// count.
		_names.setStrength(Collator.SECONDARY);
	}

	public void setAscending(boolean ascending) {
		_ascending = ascending;
	}

	public int compare(Object o1, Object o2) {
		ViewNode vn1 = (ViewNode) o1, vn2 = (ViewNode) o2;
		// The group difference is returned before the direction is applied, so loading nodes,
		// folders and resources keep their group order when sorting descending.
		int c = rank(vn1) - rank(vn2);
		if (c != 0)
			return c;
		ResourceInfo ri1 = resourceInfo(vn1), ri2 = resourceInfo(vn2);
		// Type and date order apply only when both nodes have resource info. Places, and folders
		// without one, fall through to name order. Types compare by their text.
		if (_sortBy == 1 && ri1 != null && ri2 != null)
			c = ri1.getResourceMIMETypeRef().toString().compareTo(ri2.getResourceMIMETypeRef().toString());
		else if (_sortBy == 2 && ri1 != null && ri2 != null)
			c = date(ri1).compareTo(date(ri2));
		if (c == 0)
			c = compare(vn1.getLabel(), vn2.getLabel());
		return _ascending ? c : -c;
	}

	public int compare(String s1, String s2) {
		// A null label compares as an empty one.
		return _names.compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
	}

	/**
	 * Keys order by name only; they ignore the sort key and the direction.
	 */
	public CollationKey getCollationKey(String source) {
		return _names.getCollationKey(source);
	}

	public int hashCode() {
		return _sortBy;
	}

	private static int rank(ViewNode vn) {
		if (vn instanceof LoadingNode)
			return 0;
		if (vn instanceof ResourceNode)
			return 2;
		return 1;
	}

	private static ResourceInfo resourceInfo(ViewNode vn) {
		if (vn instanceof FolderNode)
			return ((FolderNode) vn).getResourceInfo();
		if (vn instanceof ResourceNode)
			return ((ResourceNode) vn).getResourceInfo();
		return null;
	}

	private static Date date(ResourceInfo ri) {
		Date d = ri.getTimeResourceModifiedRef();
		// A missing date counts as the epoch, so such entries come first when ascending.
		return d != null ? d : new Date(0);
	}

	private int _sortBy;
	private boolean _ascending = true;
	private Collator _names = Collator.getInstance();
}
