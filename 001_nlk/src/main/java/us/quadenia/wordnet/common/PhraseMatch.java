package us.quadenia.wordnet.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * A source label matched to a target label, with the word matches between them.
 */
public class PhraseMatch implements Serializable {

	public PhraseMatch(String srcPhrase, String tgtPhrase, int srcKWCnt, int tgtKWCnt) {
		_srcPhrase = srcPhrase;
		_tgtPhrase = tgtPhrase;
		// Counts are stored as given, not worked out from the phrases.
		_srcPhraseKnownWordCnt = srcKWCnt;
		_tgtPhraseKnownWordCnt = tgtKWCnt;
	}

	public void addMatch(WordMatch wm) {
		// Matches keep the order they are added in; duplicates are kept.
		_wordMatches.addElement(wm);
	}

	public String _srcPhrase;
	public String _tgtPhrase;
	public int _srcPhraseKnownWordCnt;
	public int _tgtPhraseKnownWordCnt;
	/** The WordMatches. */
	public Vector _wordMatches = new Vector();

	private static final long serialVersionUID = 2957361048826150394L;
}
