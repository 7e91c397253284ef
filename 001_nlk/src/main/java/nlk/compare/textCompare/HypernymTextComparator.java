/*
 * Accepts a phrase pair as a hypernym match. compare first runs the base comparison, which records
 * the word counts. It then requires at least one WordNet word match naming the hypernym relation
 * on the source or target side.
 */
package nlk.compare.textCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.quadenia.wordnet.common.PhraseMatch;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.WordMatch;

public class HypernymTextComparator extends WNTextComparator {

	@Override
	public Integer getCompareSequenceNum() {
		// 40 is higher than the keyword (20) and synonym (30) comparators.
		return 40;
	}

	@Override
	public String getComparatorName() {
		return _i18N.getString("hypernym");
	}

	@Override
	public String getComparatorDescription() {
		return "Gets word hypernyms and hyponyms from WordNet and compares the related terms.";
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
	 * Returns this with the counts super.compare just stored, or null when the provider has no
	 * match, no word-match list or no hypernym match. The phrase match is fetched again here.
	 * Matches (hypernym, keyword) and (keyword, keyword) give wordCount 1, so this is returned.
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
			if(wm._srcRel.equals(RelationType.HYPERNYM_NAME) || 
					wm._tgtRel.equals(RelationType.HYPERNYM_NAME)) {
				wordCount++;
			}
		}
		
		if(wordCount == 0) { return null; }
		else { return this; }
	}

	private Hashtable _parsedWordCache = new Hashtable();
	private Hashtable _hypernymCache = new Hashtable();
	private Hashtable _hyponymCache = new Hashtable();
}
