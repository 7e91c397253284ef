package nlk.util;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * The thumbnail picture of a resource as a server sends it. While the server is still making it
 * the status is PENDING and there are no bytes; a resource without a thumbnail has none either.
 */
public class Thumbnail implements Serializable {

	public static final String PENDING = "Pending-Thumbnail", DONE = "Done";

	public Thumbnail(ObjectId resourceId, String status, byte[] bytes) {
		_resourceId = resourceId;
		_status = status;
		_bytes = bytes;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public Object getStatus() {
		return _status;
	}

	public byte[] getBytes() {
		// The stored array itself is returned, not a copy, so a change to it shows in this
		// thumbnail.
		return _bytes;
	}

	private ObjectId _resourceId;
	private String _status;
	private byte[] _bytes;

	private static final long serialVersionUID = 1L;
}
