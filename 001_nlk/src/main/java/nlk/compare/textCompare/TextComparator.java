package nlk.compare.textCompare;

import nlk.base.GraphicalConceptMap;

/**
 * Tells whether two labels match, and how many of their words did. Comparators run in order of
 * their sequence numbers, the strictest first.
 */
public interface TextComparator {

	/**
	 * CompareMod picks comparators by this number against the levels the user chose.
	 */
	public Integer getCompareSequenceNum();

	public String getComparatorName();

	public String getComparatorDescription();

	public void initialize(String workingDirectory);

	/**
	 * @return this comparator when the labels match, with the word counts of the match; else null
	 */
	public TextComparator compare(String sourceStr, String targetStr);

	/**
	 * The maps whose labels are compared next.
	 */
	public void setContext(GraphicalConceptMap sourceMap, GraphicalConceptMap targetMap);

	/**
	 * Both counts refer to the last compare() that returned non-null.
	 */
	public int getTotalWordCount();

	public int getMatchedWordCount();
}
