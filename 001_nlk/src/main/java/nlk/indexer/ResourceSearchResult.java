package nlk.indexer;

import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * A hit that is a stored resource or folder, of My Cmaps or of a place. Its ids are strings; the
 * server id is the real one ("C:..."). _indexData holds the fields the index stored for it as
 * XML (see XMLResult). A row that only carries a message has the ids "0".
 */
public class ResourceSearchResult extends SearchResult {

	public ResourceSearchResult(String name, String desc, MIMEType mt, String sid, String pid, String rid,
			Float score, ImageIcon thumb, String info) {
		super(name, desc, mt, score);
		_sid = sid;
		_pid = pid;
		_rid = rid;
		_thumbnail = thumb;
		// Null info becomes an empty string, so getIndexedData never passes null to XMLResult.
		_indexData = (info == null) ? "" : info;
	}

	/**
	 * A row that shows a message (no results, no connection) instead of a resource.
	 */
	public static ResourceSearchResult createErrorResult(String title, String desc) {
		// ResultTableModel checks for the rid "0" and shows no place or score line for such a row.
		return new ResourceSearchResult(title, desc, new MIMEType("x-unknown", "x-unknown"), "0", "0", "0",
				Float.valueOf(0f), null, "");
	}

	public String getSid() {
		return _sid;
	}

	public String getPid() {
		return _pid;
	}

	public String getRid() {
		return _rid;
	}

	/**
	 * The name of the place that holds the resource, else its server id.
	 */
	public String getServer() {
		String server = getIndexedData("server");
		// Falls back to the server id when the index stored no "server" field.
		return (server != null) ? server : _sid;
	}

	public String getLocation() {
		return getIndexedData("location");
	}

	/**
	 * The stored value of an index field, or null.
	 */
	public String getIndexedData(String field) {
		return XMLResult.getXML(_indexData, field);
	}

	public ImageIcon getThumbnail() {
		return _thumbnail;
	}

	/**
	 * Kept apart from the icon and null until setThumbnailBytes is called.
	 */
	public byte[] getThumbnailBytes() {
		return _thumbnailBytes;
	}

	public void setThumbnailBytes(byte[] bytes) {
		_thumbnailBytes = bytes;
	}

	/**
	 * The resources linked to the concepts of the hit, as the index stored them (one a line).
	 */
	public Vector getConceptResources() {
		Vector v = new Vector();
		String crs = getIndexedData("conceptResources");
		// Lines are trimmed and blank ones dropped: "a\n\n b \n" gives "a" and "b".
		if (crs != null)
			for (String line : crs.split("\n"))
				if (line.trim().length() > 0)
					v.add(line.trim());
		return v;
	}

	/** The stored fields of the index, as XML. */
	public String _indexData;

	protected String _sid;
	protected String _pid;
	protected String _rid;
	protected ImageIcon _thumbnail;
	protected byte[] _thumbnailBytes;

	private static final long serialVersionUID = 1L;
}
