package nlk.base;

import nlk.exception.DefrostXcp;

/**
 * Reads stored objects back.
 */
public interface ObjectDefroster {

	/**
	 * Reads the next object, which must have the given id.
	 */
	StorableObject loadObject(ObjectId id) throws DefrostXcp;
}
