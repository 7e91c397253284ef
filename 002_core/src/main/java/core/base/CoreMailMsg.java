/*
 * Holds a mail message's sender, recipient, subject and body, fixed at construction; only the
 * package and subclasses can read them.
 */
package core.base;

public class CoreMailMsg {
	
	public CoreMailMsg(String from, 
					   String to, 
					   String subject, 
					   String MsgText ) {
		_from		= from;
		_to			= to;
		_subject	= subject;
		_msgText	= MsgText; 
	}
	
	protected String getFrom(){
		return _from;
	}
	
	protected String getMsgText(){
		return _msgText;
	}
	
	protected String getSubject(){
		return _subject;
	}
	
	protected String getTo(){
		return _to;
	}

	private String _from;
	private String _subject;
	private String _msgText;
	private String _to;
}
