/*
 * Accepts a phrase pair when a WordNet word match links a synonym to a synonym or a keyword, from
 * either side, after the base comparison has refreshed the word counts.
 */
package nlk.compare.textCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.quadenia.wordnet.common.PhraseMatch;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.WordMatch;

public class SynonymTextComparator extends WNTextComparator {
	
	@Override
	public Integer getCompareSequenceNum() {
		return 30;
	}

	@Override
	public String getComparatorName() {
		return _i18N.getString("synonym");
	}

	@Override
	public String getComparatorDescription() {
		return "Compares two texts by using WordNet to compare synonyms for each noun, verb, adverb, and adjective.";
	}

	@Override
	public void initialize(String workingDirectory) {
		super.initialize(workingDirectory);
	}

	@Override
	public void setContext(GraphicalConceptMap sourceMap, GraphicalConceptMap targetMap) {
		super.setContext(sourceMap, targetMap);
	}

	/**
	 * Counted (source, target) pairs are (synonym, synonym), (synonym, keyword) and (keyword,
	 * synonym). A (keyword, keyword) pair is left to KeywordTextComparator, so plain keyword
	 * matches return null here. Matches (keyword, synonym) and (hypernym, keyword) give wordCount
	 * 1 and return this.
	 */
	public TextComparator compare(String sourceStr, String targetStr) {
		super.compare(sourceStr, targetStr);
		
		PhraseMatch pm = _wtcp.getPhraseMatch(sourceStr, targetStr);
		if(pm == null) { return null; }
		
		Vector wordMatches = pm._wordMatches;
		if(wordMatches == null) { return null; }
		
		int wordCount = 0;
		for(int w=0; w < wordMatches.size(); w++) {
			WordMatch wm = (WordMatch)wordMatches.elementAt(w);
			if(wm._srcRel.equals(RelationType.SYNONYM_NAME) && 
					(wm._tgtRel.equals(RelationType.SYNONYM_NAME) || wm._tgtRel.equals("KEYWORD"))) {
				wordCount++;
			}
			else if(wm._srcRel.equals("KEYWORD") && wm._tgtRel.equals(RelationType.SYNONYM_NAME)) {
				wordCount++;
			}
		}
		
		if(wordCount == 0) { return null; }
		else { return this; }
	}

	private Hashtable _synonymCache = new Hashtable();
	private Hashtable _parsedWordCache = new Hashtable();
}
