package nlk.base;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * The id of a stored object, of a resource, folder or server. Two ids are equal when their
 * strings are.
 */
public class ObjectId implements Serializable {

	/**
	 * A new id, different from every other.
	 */
	public ObjectId() {
		// Equality compares the strings exactly, so the case is fixed here; the same UUID written
		// in lower case would be a different id.
		_id = UUID.randomUUID().toString().toUpperCase();
	}

	public ObjectId(String id) {
		_id = id;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ObjectId) && Objects.equals(_id, ((ObjectId) o)._id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_id);
	}

	@Override
	public String toString() {
		return _id;
	}

	private final String _id;

	private static final long serialVersionUID = 6318745105372466433L;
}
