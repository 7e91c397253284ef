package nlk.base;

/**
 * A linking phrase: the node between the concepts of a proposition.
 */
public class LinkingPhrase extends Node {

	/**
	 * Only the label is set here.
	 */
	public LinkingPhrase(String label) {
		super(label);
	}

	/**
	 * A phrase meant for cm; it is not added to cm.
	 */
	public LinkingPhrase(ConceptMap cm, String label) throws nlk.exception.InvalidParameterXcp {
		super(label);
		setConceptMapRef(cm);
	}

	private static final long serialVersionUID = -3133268651719064474L;
}
