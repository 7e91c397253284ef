package core.base;

/**
* BugReportThread extends Thread and will display
* a dialog box with a potentially serious error
* in a module. This dialog box allows the user to
* choose between continuing and terminating
* the entire Core. <br>
*/
public class BugReportThread extends Thread
{
	/**
	 * Only stores the arguments; the report window is built when the thread runs.
	 */
	public BugReportThread
	(
    String emailHeaderFrom,
    String emailHeaderTo,
    String emailHeaderSubject,
    String programmerMsg,
    String windowTitle,
    Exception exception,
    boolean allowContinue
	)
	{
		_emailHeaderFrom = emailHeaderFrom;
		_emailHeaderTo = emailHeaderTo;
		_emailHeaderSubject = emailHeaderSubject;
		_programmerMsg = programmerMsg;
		_windowTitle = windowTitle;
		_exception = exception;
		_allowContinue = allowContinue;
	}
	
	public void run()
	{
		// Constructing BugReport shows the dialog, so each started thread opens one window. The
		// thread ends as soon as the constructor returns, while the dialog stays open.
		new BugReport(_emailHeaderFrom, _emailHeaderTo, _emailHeaderSubject,
       			_programmerMsg, _windowTitle, _exception, _allowContinue);
	}
	
	private String _emailHeaderFrom;
	private String _emailHeaderTo;
	private String _emailHeaderSubject;
	private String _programmerMsg;
	private String _windowTitle;
	private Exception _exception;
	private boolean _allowContinue;
}
