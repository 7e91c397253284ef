package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes extra parts of a resource when it is saved, e.g. the OWL file of an ontology map.
 */
public interface PartWriter {

	/**
	 * @return the parts to store with resource, as PartWriterData, or null for none
	 */
	Vector getData(Object resource, Hashtable env);
}
