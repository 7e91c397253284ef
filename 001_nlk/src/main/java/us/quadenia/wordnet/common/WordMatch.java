package us.quadenia.wordnet.common;

import java.io.Serializable;

/**
 * A word of a source label matched to a word of a target label. The relations are "KEYWORD",
 * RelationType.SYNONYM_NAME or RelationType.HYPERNYM_NAME.
 */
public class WordMatch implements Serializable {

	/**
	 * Each side comes as id, type, word, relation and known-word count in the same order; term
	 * comes last and belongs to neither side.
	 */
	public WordMatch(int srcID, String srcType, String srcWord, String srcRel, int srcKWCnt, int tgtID,
			String tgtType, String tgtWord, String tgtRel, int tgtKWCnt, String term) {
		_srcID = srcID;
		_srcType = srcType;
		_srcWord = srcWord;
		_srcRel = srcRel;
		_srcKWCnt = srcKWCnt;
		_tgtID = tgtID;
		_tgtType = tgtType;
		_tgtWord = tgtWord;
		_tgtRel = tgtRel;
		_tgtKWCnt = tgtKWCnt;
		_term = term;
	}

	public int _srcID;
	public String _srcType;
	public String _srcWord;
	public String _srcRel;
	public int _srcKWCnt;
	public int _tgtID;
	public String _tgtType;
	public String _tgtWord;
	public String _tgtRel;
	public int _tgtKWCnt;
	public String _term;

	private static final long serialVersionUID = -8812530694172938465L;
}
