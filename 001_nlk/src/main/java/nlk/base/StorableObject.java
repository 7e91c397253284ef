package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * An object of the model that is stored as part of a serialised object graph. Its id names it in
 * that graph, and its named properties are what is walked when the graph is traversed.
 */
public interface StorableObject extends Serializable {

	/**
	 * ObjectDefroster.loadObject expects the next object it reads to have this id.
	 */
	ObjectId getId();

	Enumeration getKeys();

	Enumeration getValues();

	/**
	 * Rebuilds the transient state, after the object was read back.
	 */
	void updateTransients();

	/**
	 * Brings the stored properties up to date with the object's state, before it is written.
	 */
	void updateHashtable();
}
