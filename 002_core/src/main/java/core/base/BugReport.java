package core.base;

import core.exception.PrelimCleanupFailedXcp;

import java.awt.Cursor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import us.quadenia.swing.SafeFrame;
import us.quadenia.swing.SafeJDialog;

/**
 * BugReport relies on the support of the SafeFrame class, which it extends. It creates
 * a window which displays information about a bug in
 * a module. This window accepts input from the SysAdmin
 * as to how to handle the problem. The user can direct the
 * system to continue or to terminate the entire Core. <br>
 */
public class BugReport extends SafeFrame implements ActionListener
{
    /**
     * Builds and shows the dialog inside the constructor. A null or empty emailHeaderTo hides the
     * mail checkbox. exception must not be null because its stack trace is printed. With
     * allowContinue false only Terminate is offered.
     */
    public BugReport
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
        super(windowTitle);

        JButton terminateButton = null;
        JButton continueButton = null;
        JCheckBox appendToLog = null;
        JCheckBox sendMail = null;
        JPanel p1=null;
        JPanel p3=null;
        JPanel p2=null;
        JPanel p4=null;
        boolean allowSendMail = false;

        // Save the developer info for sending an e-mail, if needed.
        _headerFrom = emailHeaderFrom;
        _moduleAuthor = emailHeaderTo;
        _subject = emailHeaderSubject;
        
        //Quick check to see if an e-mail can be sent
        if( _moduleAuthor != null && !_moduleAuthor.equals(""))
        	allowSendMail = true;

        // The dialog, not this frame, holds every control and is the window made visible. This
        // frame only owns it.
        _dialogBox = new SafeJDialog(this, windowTitle);
       	
       	// Create buttons.
		terminateButton = new JButton(_strTerminate);
        p1 = new JPanel();
        p1.add(terminateButton);
        
        if(allowContinue){
			continueButton = new JButton(_strContinue);
			p1.add(continueButton);
        }
       
        // Create the Log checkbox.
		p2 = new JPanel();
        appendToLog = new JCheckBox(_strAppendToLog, false);
        p2.add(appendToLog);
        
        // Add a send mail Checkbox if there is a
        // module author.
        if( allowSendMail ){        
	        sendMail = new JCheckBox(_strSendMail, false);
    	    p2.add(sendMail);
    	}

        // Create text area for displaying stack trace.
        p3 = new JPanel();
        _textArea = new TextArea("", 5, 40, TextArea.SCROLLBARS_BOTH);
        _textArea.setEditable(false);

        _dialogBox.getContentPane().add(p1, "North");
        _dialogBox.getContentPane().add(p2, "South");
        
		// If there is programmer info, create and add it.
        if (programmerMsg!=null && !programmerMsg.equals(""))
        {
            p4 = new JPanel();
            _programText = new TextArea("", 5, 40, TextArea.SCROLLBARS_BOTH);
            _programText.setEditable(false);
            _programText.append(programmerMsg);
            _dialogBox.getContentPane().add(p4, "West");
        }

        JPanel p5 = new JPanel();
        p5.setLayout(new BoxLayout(p5, BoxLayout.Y_AXIS));
        // _programText exists only when programmerMsg was non-empty. It then sits above the stack
        // trace in the same column.
        if (_programText != null)
            p5.add(_programText);
        p5.add(_textArea);
        _dialogBox.getContentPane().add(p5, "Center");

		// Get the PrintStack trace from the Exception
        exception.printStackTrace(new PrintWriter(new DebugWriter()));

        // Set up any necessary listeners.
        WindowListener forWindowClose = new WindowAdapter(){
            // Closing the dialog with the window control disposes this frame without sending mail
            // or terminating.
            public void windowClosing(WindowEvent e){
                _bugReport.dispose();
            }
        };

        _dialogBox.addWindowListener(forWindowClose);

        if(allowSendMail)
        	sendMail.addActionListener(this);
    
        terminateButton.addActionListener(this);
        appendToLog.addActionListener(this);
        
        if(allowContinue)
        	continueButton.addActionListener(this);

        _dialogBox.setSize(400, 300);
        _dialogBox.setVisible(true);

    }   // end BugReport

    /**
    * Called when the user presses a button or presses a
    * checkbox in the window.
    */
    public void actionPerformed(ActionEvent actionEvt)
    {
        boolean continuing = false;
        boolean terminating = false;

        // Commands are matched against the label constants, since a button's or checkbox's action
        // command defaults to its label. Renaming a label therefore also changes what is matched.
        String arg = actionEvt.getActionCommand();
        if( arg.equals(_strSendMail)) {
        	JCheckBox sendMail= (JCheckBox) actionEvt.getSource();
        	if( sendMail.isSelected() )
        		_sendReportToAuthor = true;
        	else
        		_sendReportToAuthor = false;
        }
        else if( arg.equals(_strAppendToLog)){
            JCheckBox appendToLog = (JCheckBox) actionEvt.getSource();
            if( appendToLog.isSelected() )
                _appendReportToLog = true;
            else
                _appendReportToLog = false;
        }
        else if ( arg.equals(_strContinue))
        	continuing = true;
        else if ( arg.equals(_strTerminate))
        	terminating = true;
		
		// Runs for every action. A checkbox toggle passes false and false, so the window stays
		// open.
		handleWindowClose(continuing, terminating);
    }

    /**
    * Called from actionPerformed. When the user chose to continue
    * or to terminate, sends the report if requested, disposes of
    * this window and terminates the Core if requested.
    */
    private void handleWindowClose(boolean continuing, boolean terminating)
    {
		

        if(continuing || terminating){

            if( _sendReportToAuthor == true )
            {
            	// Mail is sent on the event thread, so a wait cursor is shown until sendMsg
            	// returns.
            	_dialogBox.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            	_textArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // The body is the programmer text, a blank line, then the stack trace. An empty
                // string replaces missing programmer text.
                String programText = _programText != null ? _programText.getText() : "";
                CoreMailMsg mailMsg = new CoreMailMsg(_headerFrom, _moduleAuthor, _subject, programText + "\n\n" + _textArea.getText());
				Mailer mailer = new Mailer();
				mailer.sendMsg(mailMsg);
            	_dialogBox.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				_textArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            if( _appendReportToLog == true ){
            }
            
            // Dispose of this window before terminating the Core.
            _bugReport.dispose();
            
            // Terminate the Core if the user pressed terminate.
	        if( terminating ) {
                try
                {
                    // A failed preliminary cleanup is only printed; the window is already
                    // disposed.
                    CoreImp.getCore().terminate();
                }
                catch(PrelimCleanupFailedXcp xcp)
                {
                    xcp.printStackTrace();
                }
	        }
	        
        }   // end if

    }  // end handleWindowClose

    /**
     * Writer that appends everything written to _textArea. flush and close have nothing to
     * release.
     */
    class DebugWriter extends Writer
	{
		public void write(char[] cbuf, int off, int len) throws IOException
		{
			if (_textArea != null)
			{
				String newString = String.valueOf(cbuf, off, len);
				_textArea.append(newString);
			}
		}
		public void flush() throws IOException {}
		public void close() throws IOException {}
	}

    private boolean _appendReportToLog = false;
    private boolean _sendReportToAuthor = false;
    /**
     * Alias of this so the anonymous window listener can reach the enclosing frame.
     */
    private BugReport _bugReport = this;
    private Core _core;
    
   	// The dialog box for this module.
    private SafeJDialog _dialogBox = null;

    // Where the stack trace is going.
    private TextArea _textArea =null;

    // The From Header for the e-mail
    private String _headerFrom=null;

    // The author contact for e-mailing.
    private String _moduleAuthor=null;

    // The subject header for the e-mail
    private String _subject=null;

    // Where additional programming information can be added
    private TextArea _programText = null;

    // The source module producing the error.
    private Module _module=null;

    // String constants.
    private static String _strContinue = "Continue";
    private static String _strTerminate = "Terminate";
    private static String _strAppendToLog = "Append To Log";
    private static String _strSendMail = "Notify developer via E-mail";
}   // end class BugReport
