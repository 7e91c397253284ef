package nlk.comment;

/**
 * The key under which a node keeps the comment it shows.
 */
public class CommentMod {

	/**
	 * Code that reads or writes the shown comment must use this same key.
	 */
	public static final String COMMENT_DISPLAY = "COMMENT_DISPLAY";
}
