/*
 * Base for the WordNet comparators: initialize stores the working directory and loads the message
 * bundle, and setContext builds the shared provider for a source and target map. compare asks that
 * provider for a PhraseMatch and records the known-word and matched-word counts, which are read
 * back through the two getters. Calls must come in the order initialize, setContext, compare.
 */
package nlk.compare.textCompare;

import core.util.I18N;

import java.util.Vector;

import nlk.base.GraphicalConceptMap;

import us.quadenia.wordnet.common.PhraseMatch;
import us.quadenia.wordnet.common.WordMatch;

public class WNTextComparator implements TextComparator {

	@Override
	public Integer getCompareSequenceNum() {
		return 0;
	}

	@Override
	public String getComparatorName() {
		return "WNTest";
	}
	
	@Override
	public String getComparatorDescription() {
		return "WNTest";
	}

	@Override
	public void initialize(String workingDirectory) {
		_wd = workingDirectory; 
		_i18N = new I18N("nlk.compare.encodings.CompareMod");
	}

	public TextComparator compare(String sourceStr, String targetStr) {
		PhraseMatch pm = _wtcp.getPhraseMatch(sourceStr, targetStr);
		// Without a match the counts keep their values from the previous call.
		if(pm == null) { return null; }
		
		// The total is the smaller known-word count: 5 known source words and 3 known target words
		// give 3.
		_totalWordCount = 
			pm._srcPhraseKnownWordCnt < pm._tgtPhraseKnownWordCnt ? 
					pm._srcPhraseKnownWordCnt : pm._tgtPhraseKnownWordCnt;
				
		_matchedWordCount = 0;
		Vector uniqueSrcWords = new Vector();
		Vector uniqueTgtWords = new Vector();
		// A match counts only when its source word and its target word are both new; the target is
		// checked only for a new source word. Matches (cat, feline), (cat, kitty), (dog, feline)
		// count 1: the second repeats cat and the third repeats feline, though dog is still
		// recorded.
		for(int w = 0; w < pm._wordMatches.size(); w++) {
			WordMatch wm = (WordMatch)pm._wordMatches.elementAt(w);
			if(!uniqueSrcWords.contains(wm._srcWord)) {
				uniqueSrcWords.add(wm._srcWord);
				
				if(!uniqueTgtWords.contains(wm._tgtWord)) {
					uniqueTgtWords.add(wm._tgtWord);
					_matchedWordCount++;
				}
			}
		}
		
		return this;
	}
		
	@Override
	public synchronized void setContext(GraphicalConceptMap sourceMap, GraphicalConceptMap targetMap) {
		// Rebuilt whenever the source or target map changes. initialize must run first,
		// since the provider needs _wd.
		if(_wtcp == null || !_wtcp.getTargetCmap().equals(targetMap)
				|| !_wtcp.getSourceCmap().equals(sourceMap)) {
			_wtcp = new WordnetTextCompareProvider(_wd, sourceMap, targetMap);
		}
	}
	
	/**
	 * Reads the provider, so setContext must have run.
	 */
	public Exception getException() {
		return _wtcp.getException();
	}

	@Override
	public int getTotalWordCount() {
		return _totalWordCount;
	}
	
	@Override
	public int getMatchedWordCount() {
		return _matchedWordCount;
	}
	
	protected String _wd = null;
	/**
	 * Static, so every comparator instance and subclass shares one provider, and setContext on any
	 * of them replaces it for all.
	 */
	protected static WordnetTextCompareProvider _wtcp = null;
	
	protected I18N _i18N;

	protected int _totalWordCount = 0;
	protected int _matchedWordCount = 0;
}
