package nlk.base;

/**
 * A concept: a node that a proposition starts or ends at.
 */
public class Concept extends Node {

	/**
	 * Adds no state of its own; the label is handled by Node.
	 */
	public Concept() {
	}

	public Concept(String label) {
		super(label);
	}

	private static final long serialVersionUID = 4416395232006750212L;
}
