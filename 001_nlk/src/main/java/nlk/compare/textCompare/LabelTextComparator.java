package nlk.compare.textCompare;

import core.util.I18N;

import nlk.base.GraphicalConceptMap;

/**
 * Matches labels without a dictionary: level 10 when they are the same, level 15 when they have
 * the same words whatever the case, punctuation and blanks, level 50 when one holds the other,
 * whatever the case. A match counts all the words of the shorter label.
 */
public class LabelTextComparator implements TextComparator {

	public static final int EXACT = 10;
	public static final int SAME_WORDS = 15;
	public static final int SUBSTRING = 50;

	public LabelTextComparator(int level) {
		_level = level;
	}

	@Override
	public Integer getCompareSequenceNum() {
		return _level;
	}

	@Override
	public String getComparatorName() {
		// Every level but 10 and 50, SAME_WORDS included, shows as "similar".
		return _i18N.getString(_level == EXACT ? "exact" : _level == SUBSTRING ? "substring" : "similar");
	}

	@Override
	public String getComparatorDescription() {
		return _i18N.getString(_level == EXACT ? "exactTip" : _level == SUBSTRING ? "substringTip" : "similar");
	}

	@Override
	public void initialize(String workingDirectory) {
		_i18N = new I18N("nlk.compare.encodings.CompareMod");
	}

	@Override
	public TextComparator compare(String sourceStr, String targetStr) {
		boolean match;
		if (_level == EXACT)
			match = sourceStr.equals(targetStr);
		else if (_level == SAME_WORDS)
			match = words(sourceStr).equals(words(targetStr));
		else
			match = sourceStr.toLowerCase().contains(targetStr.toLowerCase())
					|| targetStr.toLowerCase().contains(sourceStr.toLowerCase());
		// Labels with no letters or digits never match, even at EXACT.
		if (!match || words(sourceStr).isEmpty() || words(targetStr).isEmpty())
			return null;
		// "cell" against "plant cell wall" counts 1 of 1 word, so every match here scores 100%.
		_totalWordCount = Math.min(count(sourceStr), count(targetStr));
		_matchedWordCount = _totalWordCount;
		// A miss leaves the counts of the previous match in place.
		return this;
	}

	@Override
	public void setContext(GraphicalConceptMap sourceMap, GraphicalConceptMap targetMap) {
	}

	@Override
	public int getTotalWordCount() {
		return _totalWordCount;
	}

	@Override
	public int getMatchedWordCount() {
		return _matchedWordCount;
	}

	/**
	 * The words of the label in lower case, one blank between them.
	 */
	private static String words(String s) {
		// Runs of anything but letters and digits become one blank: " Cell-Wall, " gives "cell
		// wall".
		return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}

	private static int count(String s) {
		// Called only for labels with words, where the split gives the word count.
		return words(s).split(" ").length;
	}

	private final int _level;
	private I18N _i18N;
	private int _totalWordCount = 0;
	private int _matchedWordCount = 0;
}
