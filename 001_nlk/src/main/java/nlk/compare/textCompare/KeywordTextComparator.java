/*
 * Accepts a phrase pair when at least one WordNet word match is a keyword match on both sides,
 * after the base comparison has refreshed the word counts.
 */
package nlk.compare.textCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.quadenia.wordnet.common.PhraseMatch;
import us.quadenia.wordnet.common.WordMatch;

public class KeywordTextComparator extends WNTextComparator {

	@Override
	public Integer getCompareSequenceNum() {
		return 20;
	}

	@Override
	public String getComparatorName() {
		return _i18N.getString("keyword");
	}

	@Override
	public String getComparatorDescription() {
		return "Uses WordNet to get root terms for nouns, verbs, adjectives, adverbs and compares these key terms.";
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
	 * Both relations must be "KEYWORD". A keyword matched to a synonym does not count here, though
	 * SynonymTextComparator counts it. A null phrase match, a missing list or a zero count all
	 * return null.
	 */
	public TextComparator compare(String sourceStr, String targetStr) {
		super.compare(sourceStr, targetStr);
		
		PhraseMatch pm = _wtcp.getPhraseMatch(sourceStr, targetStr);
		if(pm == null) { return null; }
		
		Vector wordMatches = pm._wordMatches;
		if(wordMatches == null) { return null; }
	
		int keywordCount = 0;
		for(int w=0; w < wordMatches.size(); w++) {
			WordMatch wm = (WordMatch)wordMatches.elementAt(w);
			if(wm._srcRel.equals("KEYWORD") && 
					wm._tgtRel.equals("KEYWORD")) {
				keywordCount++;
			}
		}
		
		if(keywordCount == 0) { return null; }
		else { return this; }
	}
	
	private Hashtable _parsedWordCache = new Hashtable();
}
