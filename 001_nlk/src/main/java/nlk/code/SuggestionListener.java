package nlk.code;

/**
 * Interfaces that objects must implement if they wish to be notified when a user 
 * has selected (with single click) and/or chosen (double click or enter/space) 
 * on a suggestion.  Supplies strings to objects who can then determine
 * how to properly process that string.
 * PRE: None
 * <p>
 */
public interface SuggestionListener 
{
	/**
	 * Called when a user selects a suggestion (single click)
	 * 
	 * @param suggestion Concept label user selected
	 */
	public void suggestionSelected(String suggestion);
	
	/**
	 * Called when a user finalizes their choice of a suggestion (double click/enter/space)
	 * 
	 * @param suggestion Concept label user chose
	 */
	public void suggestionChosen(String suggestion);
}
