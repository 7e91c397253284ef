/*
 * Shows a scrolling log of event class names and messages in an AWT TextArea that becomes visible
 * as soon as it is built. printEvt and printModuleEvt each turn an event into one line and pass it
 * to printMsg. printMsg appends the line and also keeps a copy in bufferedStr, so that older lines
 * can later be cut from that copy. Closing the window disposes the frame.
 */
package core.base;

import core.event.ModuleEvt;

import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;

import us.quadenia.swing.SafeFrame;

public class EventDisp extends SafeFrame
{
	public EventDisp(String windowTitle)
	{
		super(windowTitle);

		setSize(640, 480);

		JPanel textPanel = new JPanel();
		
		_textArea = new TextArea("---------------------------------------------------\n");
		_textArea.setColumns(80);
		_textArea.setRows(25);
		
		textPanel.add(_textArea);
		
		add(textPanel);

		WindowListener forWindowClose = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// _eventDisp is this frame, so this disposes the EventDisp itself.
				_eventDisp.dispose();
			}
		};
		addWindowListener(forWindowClose);

		setVisible(true);
	}

	public void printEvt(BaseEvt evt)
	{
		printMsg(evt.getClass().getName());
	}

	public void printModuleEvt(ModuleEvt evt)
	{
		// Events the Core posts itself, such as CoreInitCompletedEvt, have no owner.
		Module owner = evt.getOwnerModule();
		printMsg(evt.getClass().getName() + " (" +
				(owner == null ? "Core" : owner.getName()) + ")");
	}

	// Once more than 300 lines have been appended, the older half is dropped.
	// Locks its own object, not the frame, which AWT locks while it holds the tree lock.
	public void printMsg(String msg)
	{
		synchronized(_lock)
		{
			if(_numLinesAppended > 300)
			{
				String oldText = bufferedStr;
			
				int numLinesCounted = 0;
				int lastIndex = 0;
				int prevIndex = lastIndex;
				for(; numLinesCounted < _numLinesAppended / 2; numLinesCounted++)
				{
					prevIndex = lastIndex;
					lastIndex = oldText.indexOf('\n', lastIndex);
					if(lastIndex == -1)
						break;
					lastIndex++;
				}

				if(lastIndex < 0)
					lastIndex = prevIndex;

				String newStr = oldText.substring(lastIndex);
				bufferedStr = newStr;
				_textArea.setText(bufferedStr);
				_numLinesAppended -= numLinesCounted;

				numLinesCounted = 0;
				// Recounts the newlines actually kept, so the counter matches the trimmed text and
				// the value set by the subtraction above is replaced.
				for(lastIndex = 0;
					lastIndex >= 0;
					lastIndex++)
				{
					lastIndex = newStr.indexOf('\n', lastIndex);
					if(lastIndex == -1)
						break;
					numLinesCounted++;
				}
				_numLinesAppended = numLinesCounted;
			}

			_textArea.append(msg);
			_textArea.append("\n");
			bufferedStr += msg + "\n";
			_numLinesAppended++;
		}
	}

	/**
	 * Guards the line counter, bufferedStr and the text-area updates as a unit.
	 */
	private final Object _lock = new Object();
	private EventDisp _eventDisp = this;
	private int _numLinesAppended = 0;
	private String bufferedStr;
	private TextArea _textArea = null;
}
