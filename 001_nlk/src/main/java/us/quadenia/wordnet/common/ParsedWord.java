package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * A word found in a text: its base form in WordNet and the text as typed.
 */
public class ParsedWord implements Serializable {

	public ParsedWord(String knownWord, String originalWord) {
		_knownWord = knownWord;
		_originalWord = originalWord;
	}

	/** The base form (lemma) found in WordNet. */
	public String _knownWord;

	/** The text as typed. */
	public String _originalWord;

	/**
	 * Fixed because these travel serialised; both sides need the same class and id.
	 */
	private static final long serialVersionUID = 4720511839164852617L;
}
