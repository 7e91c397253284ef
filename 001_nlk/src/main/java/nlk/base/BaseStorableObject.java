package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.CloneXcp;

/**
 * Base of the model objects: an id, a table of named properties that is stored with the object,
 * and a table of transient values (any object may be a key) that is not. A null value removes
 * the key from either table.
 */
public class BaseStorableObject implements StorableObject, Cloneable {

	public BaseStorableObject() {
		_id = new ObjectId();
	}

	public ObjectId getId() {
		return _id;
	}

	/**
	 * The id as stored; the same as getId, as the id is not cached apart from the object.
	 */
	public ObjectId getIdNonTransient() {
		return _id;
	}

	protected void setId(ObjectId id) {
		_id = id;
	}

	public Object get(String key) {
		return _ht.get(key);
	}

	public Object put(String key, Object value) {
		// Hashtable rejects null values, so null removes the key instead.
		if (value == null)
			return _ht.remove(key);
		return _ht.put(key, value);
	}

	/**
	 * Stores the value only if the key has none yet.
	 */
	public void putIfNotThere(String key, Object value) {
		// When the key is absent, the value is stored. A null value then does nothing.
		if (!_ht.containsKey(key))
			put(key, value);
	}

	public Object remove(String key) {
		return _ht.remove(key);
	}

	public Enumeration getKeys() {
		return _ht.keys();
	}

	public Enumeration getValues() {
		return _ht.elements();
	}

	public Object getTrans(Object key) {
		return trans().get(key);
	}

	public Object putTrans(Object key, Object value) {
		if (value == null)
			return trans().remove(key);
		return trans().put(key, value);
	}

	public Object removeTrans(Object key) {
		return trans().remove(key);
	}

	public Enumeration getTransKeys() {
		return trans().keys();
	}

	public Enumeration getTransValues() {
		return trans().elements();
	}

	/**
	 * The base keeps no cache besides the transient table, which is made again when first used.
	 */
	public void updateTransients() {
	}

	/**
	 * The state of the model objects lives in serialised fields, so there is nothing to copy into
	 * the property table before writing.
	 */
	public void updateHashtable() {
	}

	/**
	 * A copy for the clipboard: a new id, its own property table and no transient values.
	 * htProcessed (may be null) maps the id of each object already copied in this operation to its
	 * copy, so an object reached twice is copied once.
	 */
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		// The earlier copy is returned for an id already copied, so objects shared in the original
		// stay shared in the copy.
		if (htProcessed != null && htProcessed.containsKey(_id))
			return htProcessed.get(_id);
		BaseStorableObject copy;
		try {
			copy = (BaseStorableObject) clone();
		} catch (CloneNotSupportedException xcp) {
			throw new CloneXcp(xcp.toString());
		}
		// The copy must not share the id. Its transient values are dropped, not copied.
		copy._id = new ObjectId();
		copy._htTrans = null;
		if (htProcessed != null)
			htProcessed.put(_id, copy);
		return copy;
	}

	/**
	 * The copy has its own property and transient tables, holding the same values.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		BaseStorableObject copy = (BaseStorableObject) super.clone();
		// Shallow: the tables are new, but their values are the same objects.
		copy._ht = (Hashtable) _ht.clone();
		if (_htTrans != null)
			copy._htTrans = (Hashtable) _htTrans.clone();
		return copy;
	}

	private Hashtable trans() {
		// Made when first needed, including after deserialisation, which leaves the transient
		// field null.
		if (_htTrans == null)
			_htTrans = new Hashtable();
		return _htTrans;
	}

	private ObjectId _id;
	private Hashtable _ht = new Hashtable();
	private transient Hashtable _htTrans;

	private static final long serialVersionUID = -1526403617226436862L;
}
