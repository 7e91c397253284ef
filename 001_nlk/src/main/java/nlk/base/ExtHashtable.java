package nlk.base;

import java.util.Hashtable;

/**
 * A Hashtable stored with the model.
 */
public class ExtHashtable extends Hashtable {

	/**
	 * Adds no state beyond Hashtable.
	 */
	public ExtHashtable() {
	}

	private static final long serialVersionUID = -2750193925734018516L;
}
