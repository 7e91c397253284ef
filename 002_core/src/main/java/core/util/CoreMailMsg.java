package core.util;

/**
 * The <code>CoreMailMsg</code> holds the sender, recipient, subject
 * and text of a mail message.
 */
public class CoreMailMsg {

	/**
	 * Creates a mail message from the given fields.
	 */
	public CoreMailMsg(String from, String to, String subject, String MsgText)
	{
		// Fields are stored as given, with no null checks; the getters are protected, so only
		// subclasses and classes in this package can read them.
		_from = from;
		_to = to;
		_subject = subject;
		_msgText = MsgText;
	}

	protected String getFrom()
	{
		return this._from;
	}
	protected String getMsgText()
	{
		return this._msgText;
	}

	protected String getSubject()
	{
		return this._subject;
	}
	protected String getTo()
	{
		return this._to;
	}

//--------------------------------------------------------------------------
	// object variables
	private String _from;
	private String _subject;
	private String _msgText;
	private String _to;
}
