package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * A WordNet sense: its words and gloss, with the part of speech and offset that identify it on the
 * server.
 */
public class Synset implements Serializable {

	/**
	 * @param type the part of speech: "noun", "verb", "adjective" or "adverb"
	 * @param offset the offset of the synset in the WordNet data of its part of speech
	 */
	public Synset(String type, long offset, String[] words, String gloss) {
		_type = type;
		_offset = offset;
		// The array is kept as given and getWords hands it out, so a caller's changes show in the
		// synset.
		_words = words;
		_gloss = gloss;
	}

	/**
	 * The part of speech, as a section title: "noun", "verb", "adjective" or "adverb".
	 */
	public String getType() {
		return _type;
	}

	/**
	 * The offset that, with the part of speech, identifies the synset on the server.
	 */
	public long getOffset() {
		return _offset;
	}

	/**
	 * The words of the synset, in order, with spaces between the parts of a collocation.
	 */
	public String[] getWords() {
		return _words;
	}

	/**
	 * "w1, w2 -- gloss".
	 */
	@Override
	public String toString() {
		// e.g. words {"dog", "domestic dog"} with gloss "a canine" give "dog, domestic dog -- a
		// canine".
		return String.join(", ", _words) + " -- " + _gloss;
	}

	private final String _type;
	private final long _offset;
	private final String[] _words;
	private final String _gloss;

	private static final long serialVersionUID = -3075194413820962538L;
}
