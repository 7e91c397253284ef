package core.util;

import core.base.BaseEvt;
import core.event.ModuleEvt;

import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;

import us.quadenia.swing.SafeFrame;

/**
 * A frame that displays the events and messages it receives.
 */
public class EventDisp extends SafeFrame {
    
    public EventDisp(String windowTitle) {
        // must call our parent's contructor

        super(windowTitle);

        // set the size of this component
        setSize(640, 480);

        // add the components to the panel
        JPanel textPanel = new JPanel();
        _textArea = new TextArea("---------------------------------------------------\n");
        _textArea.setColumns(80);
        _textArea.setRows(25);
        textPanel.add(_textArea);
        add(textPanel);

        // make a window listener that will cause the window to be
        // removed when the window close button is pressed
        WindowListener forWindowClose = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                _eventDisp.dispose();
            }
        };

        // add the closing listener
        addWindowListener(forWindowClose);
        setVisible(true);

    }
    
    public synchronized void printEvt(BaseEvt evt) {
        printMsg(evt.getClass().getName());
    }

    public synchronized void printModuleEvt(ModuleEvt evt) {
        printMsg(evt.getClass().getName() + " (" + evt.getOwnerModule().getName() + ")");
    }

    public synchronized void printMsg(String msg) {
            // Remove half the oldest lines if we've
            // reached a maximum number of appended lines.
            if (_numLinesAppended > 300) {
                // Find the end of the oldest half of the lines.
                // Begin tracking the string index to avoid
                // improper offsets in substring cutting.
                String str           = bufferedStr;
                int numLinesCounted  = 0;
                int lastIndex        = 0;
                int prevIndex        = lastIndex;

                for (; numLinesCounted < _numLinesAppended / 2; numLinesCounted++) {
                    prevIndex = lastIndex;
                    lastIndex = str.indexOf('\n', lastIndex);

                    // No possibly remaining newlines.
                    if (lastIndex == -1) {
                        break;
                    }

                    // Set it to exclude the last '\n'.
                    // Now start searching after it.
                    lastIndex++;
                }

                // Fewer newlines than expected (lastIndex = -1).
                // Cut after the last newline that was found.
                if (lastIndex < 0) lastIndex = prevIndex;

                String newStr = str.substring(lastIndex);
                bufferedStr   = newStr;

                _textArea.setText(bufferedStr);
                _numLinesAppended -= numLinesCounted;

                // Recount the lines left in the buffer.
                numLinesCounted = 0;
                // The count is rebuilt from the buffer itself, so it matches the newlines actually
                // kept.
                for(lastIndex = 0; lastIndex >= 0; lastIndex++) {
                    lastIndex = newStr.indexOf('\n', lastIndex);

                    // No more newlines were found.
                    if(lastIndex == -1) {
                        break;
                    }
                    numLinesCounted++;
                }
                _numLinesAppended = numLinesCounted;
            }

            _textArea.append(msg);
            _textArea.append("\n");

            bufferedStr = bufferedStr + msg + "\n";
            _numLinesAppended++;
    }

	// ########################################################################
	// #                             DATA
	// ########################################################################
	private EventDisp _eventDisp = this; // allows us to close the frame	
	private int _numLinesAppended = 0;
    /**
     * Starts as null, so the first append stores the text "null" in front of the first message;
     * the trimming loop later counts from that text.
     */
    private String bufferedStr;
	private TextArea _textArea   = null;
}    // class EventDisp
