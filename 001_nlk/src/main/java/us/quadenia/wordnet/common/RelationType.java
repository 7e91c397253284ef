package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * A semantic relation between synsets. Its name tells the server which relation is asked; its title
 * is shown as a section title.
 */
public class RelationType implements Serializable {

	public static final String SYNONYM_NAME = "SYNONYM";
	public static final String HYPERNYM_NAME = "HYPERNYM";

	public static final RelationType SYNONYM = new RelationType(SYNONYM_NAME, "Synonyms");
	public static final RelationType HYPERNYM = new RelationType(HYPERNYM_NAME, "Hypernyms (is a kind of)");
	public static final RelationType HYPONYM = new RelationType("HYPONYM", "Hyponyms (kinds of)");
	public static final RelationType HOLONYM = new RelationType("HOLONYM", "Holonyms (is a part of)");
	public static final RelationType MERONYM = new RelationType("MERONYM", "Meronyms (parts of)");

	/**
	 * Private, so only the constants are made here; deserialisation still makes copies, so
	 * equality goes by name.
	 */
	private RelationType(String name, String title) {
		_name = name;
		_title = title;
	}

	/**
	 * The relations listed for a sense: hypernyms, hyponyms, holonyms and meronyms.
	 */
	public static RelationType[] getRelevantSemanticRelations() {
		// A new array each call, so callers may change it; SYNONYM is left out.
		return new RelationType[] { HYPERNYM, HYPONYM, HOLONYM, MERONYM };
	}

	/**
	 * The name, e.g. "HYPERNYM".
	 */
	public String getName() {
		return _name;
	}

	/**
	 * The title, e.g. "Hypernyms (is a kind of)".
	 */
	@Override
	public String toString() {
		return _title;
	}

	@Override
	public boolean equals(Object o) {
		// The title takes no part, so a copy read back from the server equals its constant.
		return (o instanceof RelationType) && ((RelationType) o)._name.equals(_name);
	}

	@Override
	public int hashCode() {
		return _name.hashCode();
	}

	private final String _name;
	private final String _title;

	private static final long serialVersionUID = 6391827465019283746L;
}
