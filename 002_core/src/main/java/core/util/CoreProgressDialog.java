package core.util;

import com.symantec.itools.javax.swing.JWrappingLabel;

import core.base.CoreDialog;
import core.base.CoreWnd;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;


public class CoreProgressDialog extends CoreDialog implements ProgressReporter
{
    public static final int CENTER_ON_SCREEN = 0;
    public static final int CENTER_ON_PARENT = 1;

    public static final int WAIT = 1;
    public static final int PROGRESS = 2;

    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The dialog may be cancelled during operation.<BR><BR>
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param parent The parent window of the dialog.
    * @param isModal Flags whether the window should be modal or not.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type, CoreWnd parent, boolean isModal)
    {
        // A line count of 0 makes each label size itself from its initial text.
        this(title, messageAbove, messageBelow, type, parent, isModal, 0, 0);
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The dialog is modeless, and may be cancelled during operation.<BR><BR>
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param parent The parent dialog.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type,CoreDialog parent)
    {
        // Always modeless, and cancellable with the default "Cancel" text. The CoreDialog parent
        // is passed to the superclass only; finishConstructing gets null.
        super(parent, title, false);
        finishConstructing(title, messageAbove, messageBelow, type, null, false, 0, 0, true, "Cancel");
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The dialog has no parent window.<BR><BR>
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param isModal Flags whether the window should be modal or not.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type, boolean isModal)
    {
        this(title, messageAbove, messageBelow, type, isModal, 0, 0);
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The dialog may be cancelled during operation. The
    * text labels above and below the meter can contain multiple lines of text.<BR><BR>
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param parent The parent window of the dialog.
    * @param isModal Flags whether the window should be modal or not.
    * @param numLinesAbove The number of lines of text allocated to the messageAbove label.
    * @param numLinesBelow The number of lines of text allocated to the messageBelow label.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type,CoreWnd parent, boolean isModal, int numLinesAbove, int numLinesBelow)
    {
        super(parent, title, isModal);
        finishConstructing(title, messageAbove, messageBelow, type, parent, isModal, numLinesAbove, numLinesBelow, true, "Cancel");
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The
    * text labels above and below the meter can contain multiple lines of text.<BR><BR>
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param parent The parent window of the dialog.
    * @param isModal Flags whether the window should be modal or not.
    * @param numLinesAbove The number of lines of text allocated to the messageAbove label.
    * @param numLinesBelow The number of lines of text allocated to the messageBelow label.
    * @param bShowCancelBtn Boolean flagging whether to show the dialog in an interruptible
    * state, or not. That is, whether the operation can be aborted, in which case
    * setVisible(false) is called on the dialog.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type,CoreWnd parent, boolean isModal, int numLinesAbove, int numLinesBelow, boolean bShowCancelBtn)
    {
        super(parent, title, isModal);
        // With bShowCancelBtn false there is no button and no close handling, so the dialog can
        // only be hidden by code.
        finishConstructing(title, messageAbove, messageBelow, type, parent, isModal, numLinesAbove, numLinesBelow, bShowCancelBtn, "Cancel");
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The dialog may be cancelled during operation. The
    * text labels above and below the meter can contain multiple lines of text.<BR><BR>
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param parent The parent window of the dialog.
    * @param isModal Flags whether the window should be modal or not.
    * @param numLinesAbove The number of lines of text allocated to the messageAbove label.
    * @param numLinesBelow The number of lines of text allocated to the messageBelow label.
    * @param cancelBtnTxt The text on the cancel button.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type,CoreWnd parent, boolean isModal, int numLinesAbove, int numLinesBelow, String cancelBtnTxt)
    {
        super(parent, title, isModal);
        // Always cancellable, with custom button text.
        finishConstructing(title, messageAbove, messageBelow, type, parent, isModal, numLinesAbove, numLinesBelow, true, cancelBtnTxt);
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The dialog may be cancelled during operation. The
    * text labels above and below the meter can contain multiple lines of text.<BR><BR>
    * Use this constructor when the CoreWnd used to construct a dialog is no longer in existence.
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param isModal Flags whether the window should be modal or not.
    * @param numLinesAbove The number of lines of text allocated to the messageAbove label.
    * @param numLinesBelow The number of lines of text allocated to the messageBelow label.
    * @see CoreDialog
    *
    */

    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type, boolean isModal, int numLinesAbove, int numLinesBelow)
    {
        setTitle(title);
        setModal(isModal);
        // Without a parent, showDialog always centers on the screen.
        _hasParent = false;
        finishConstructing(title, messageAbove, messageBelow, type, null, isModal, numLinesAbove, numLinesBelow, true, "Cancel");
    }


    private void finishConstructing(String title, String messageAbove, String messageBelow, int type, CoreWnd parent, boolean isModal, int numLinesAbove, int numLinesBelow, boolean bShowCancelBtn, String cancelBtnTxt)
    {
        JPanel bpanel = new JPanel();
        _aboveLbl = new ExtendedJWrappingLabel(numLinesAbove);
        _belowLbl = new ExtendedJWrappingLabel(numLinesBelow);
        JButton cancel = new JButton(cancelBtnTxt);

        // These are UIManager defaults, so they change every progress bar created afterwards in
        // the application, not only this one. The other finishConstructing overload does not set
        // them.
        UIManager.put("ProgressBar.repaintInterval", new Integer(100));
        UIManager.put("ProgressBar.cycleTime", new Integer(3000));

        JComponent progress = null;
        _progressBar = new JProgressBar(); 
        progress = _progressBar; 
        // Any type other than PROGRESS is treated as WAIT: an animated bar with no percentage
        // text.
        if (type == PROGRESS)
        {
            _progressBar.setStringPainted(true); 
        }
        else
        {                  
            _progressBar.setIndeterminate(true);
            _progressBar.setStringPainted(false);
        }  

        _aboveLbl.setText(messageAbove);
        _belowLbl.setText(messageBelow);

        GridBagLayout gbl = new GridBagLayout();
        bpanel.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx=0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(13,13,11,13);
        bpanel.add(_aboveLbl, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,13,11,13);
        bpanel.add(progress, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,13,11,13);
        bpanel.add(_belowLbl, gbc);

        if (bShowCancelBtn)
        {
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(0,13,13,13);
            bpanel.add(cancel, gbc);

            cancel.addActionListener(new MyActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        handleEventCancel();
                    }
                }
                                    );

            addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent evt)
                    {
                        handleEventCancel();
                    }
                }
                             );
        }

        getContentPane().add("Center", bpanel);
        // Closing the window never hides it by default. It closes only through the windowClosing
        // listener, which cancels. When bShowCancelBtn is false no such listener is added, and the
        // close box does nothing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pack();
    }


    /**
    *
    * Constructs a dialog that can be used to report the progress and status of some
    * ongoing operation. The text labels above and below the meter can contain multiple lines of text.<BR><BR>
    * Use this constructor when the CoreWnd used to construct a dialog is no longer in existence.
    * @param title The title of the dialog window.
    * @param messageAbove A message displayed above the progress meter.
    * @param messageBelow A message displayed below the progress meter.
    * @param type If set to WAIT, then a wait-indicator progress meter is shown. If set to
    * PROGRESS, then a percentage-complete progress meter is shown.
    * @param isModal Flags whether the window should be modal or not.
    * @param numLinesAbove The number of lines of text allocated to the messageAbove label.
    * @param numLinesBelow The number of lines of text allocated to the messageBelow label.
    * @param buttonText The text on the button.
    * @param indeterminate Used to set whether the progress bar will display an indeterminate level (animation) or no value (no animation).
    * @see CoreDialog
    *
    */
    public CoreProgressDialog(String title, String messageAbove, String messageBelow, int type, boolean isModal, int numLinesAbove, int numLinesBelow, String buttonText, boolean indeterminate)
    {
        setTitle(title);
        setModal(isModal);
        _hasParent = false;
        finishConstructing(title, messageAbove, messageBelow, type, null, isModal, numLinesAbove, numLinesBelow, buttonText, indeterminate);
    }

    private void finishConstructing(String title, String messageAbove, String messageBelow, int type, CoreWnd parent, boolean isModal, int numLinesAbove, int numLinesBelow, String buttonText, boolean indeterminate)
    {
        JPanel bpanel = new JPanel();
        _aboveLbl = new ExtendedJWrappingLabel(numLinesAbove);
        _belowLbl = new ExtendedJWrappingLabel(numLinesBelow);
        JButton cancel = new JButton(buttonText);

        JComponent progress = null;
        _progressBar = new JProgressBar(); 
        progress = _progressBar; 
        if (type == PROGRESS)
        {
            // The indeterminate flag only applies to PROGRESS. WAIT is always indeterminate.
            _progressBar.setIndeterminate(indeterminate);
            _progressBar.setStringPainted(true);
        }
        else
        {                  
            _progressBar.setIndeterminate(true);
            _progressBar.setStringPainted(false);      
        }  

        _aboveLbl.setText(messageAbove);
        _belowLbl.setText(messageBelow);

        GridBagLayout gbl = new GridBagLayout();
        bpanel.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx=0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(13,13,11,13);
        bpanel.add(_aboveLbl, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,13,11,13);
        bpanel.add(progress, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,13,11,13);
        bpanel.add(_belowLbl, gbc);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0,13,13,13);
        // This overload always adds the button and the cancel handling, whatever its text.
        bpanel.add(cancel, gbc);

        getContentPane().add("Center", bpanel);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pack();

        // Listeners are attached after pack(). That is harmless here, since the dialog is not yet
        // visible.
        cancel.addActionListener(new MyActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    handleEventCancel();
                }
            });

        addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent evt)
                {
                    handleEventCancel();
                }
            }
                         );
    }

    private class ProgressDialogVisibleThread extends Thread
    {
        private int _startTime;

        public ProgressDialogVisibleThread(int startTime)
        {
            _startTime = startTime;
        }

        public void run()
        {
            if (_startTime > 0)
            {
                do
                {
                    try
                    {
                        // Sleeps startTime seconds, then keeps sleeping in further startTime steps
                        // for as long as delayed dialogs are disabled through
                        // setEnableDelayedDialogs. With startTime 3 and the flag off for 7
                        // seconds, the dialog shows after 9 seconds. A startTime of 0 or less
                        // skips the wait and the flag entirely.
                        sleep(_startTime * 1000);  
                    }
                    catch (Exception xcp)
                    {
                        System.out.println("Exception in setProgressDialogVisibleThread!");
                    }
                }
                while (_delayedEnabled == false); 
            }
            try
            {
                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The dialog may have been disposed during the wait, so it is only
                            // shown if it is still displayable. A dispose() that comes before this
                            // point keeps it from ever appearing.
                            if (isDisplayable())
                            {
                                setVisible(true);
                            }
                        }
                    }
                                          );
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    /**
     * Static, so this one flag holds back every delayed progress dialog in the process, not just
     * one instance.
     */
    private static boolean _delayedEnabled = true;
    private ExtendedJWrappingLabel _aboveLbl;
    private ExtendedJWrappingLabel _belowLbl;
    private JProgressBar _progressBar; 

    public static void setEnableDelayedDialogs(boolean flag)
    {
        _delayedEnabled = flag;  
    }

    /**
    *
    * Shows the dialog without delay, optionally from a new thread.
    *
    */
    public void showDialog(int showMode, boolean showWithDelay)
    {
        showDialog(showMode, showWithDelay, 0);
    }

    /**
    *
    * Shows the dialog. To conserve system resources, it can also create a new thread which waits a
    * specified number of seconds before showing the dialog.
    * @param showMode If set to CENTER_ON_PARENT and a parent window exists, the dialog is centered on the parent window; otherwise it is centred on the screen.
    * @param showWithDelay The method sets the dialog visible no matter whether showWithDelay is true or false. However, this can be varied as follows:
    * <br>- if true, the method creates a new thread;
    * <br>- if false, the dialog is shown on the event dispatch thread, waiting until it has been shown.
    * @param startTime - The number of seconds to wait before showing the dialog. Default is 0. This has no effect if showWithDelay equals false.
    *
    */
    public void showDialog(int showMode, boolean showWithDelay, int startTime)
    {
        // Centering is done before the dialog becomes visible, including in the delayed path.
        if (showMode == CENTER_ON_PARENT && _hasParent)
        {
            centerOnCoreWnd();
        }
        else
        {
            centerOnScreen();
        }

        if (showWithDelay == true)
        {
            // Returns at once. The dialog appears later from the helper thread, and only if it has
            // not been disposed by then.
            ProgressDialogVisibleThread pdvt = new ProgressDialogVisibleThread(startTime);
            pdvt.start();
        }
        else  
        {
            if (SwingUtilities.isEventDispatchThread() == true)
            {
                // Already on the event dispatch thread, so the call is made directly. Using
                // invokeAndWait here would throw.
                setVisible(true);
            }
            else
            {
                try
                {
                    // Blocks the caller until setVisible has run on the event dispatch thread. For
                    // a modal dialog setVisible(true) does not return until the dialog is hidden,
                    // so this call waits that long too.
                    SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            { 
                                setVisible(true);
                            }
                        }
                                                );
                }
                catch (Exception xcp)
                {
                    xcp.printStackTrace();
                }
            }
        }
    }

    public void updatePercentageCompleted(int percentage)
    {
        float range = _upperRange - _lowerRange;
        // Ticks are the lower bound plus the percentage of the range width. With the range
        // 0..200, 50 gives 100. With 10..110, 50 gives 60.
        int ticks = (int)(_lowerRange + percentage * (range / 100F));

        // Swing components are changed only on the event dispatch thread. Calls from other threads
        // block until the change is applied.
        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _progressBar.setValue(ticks);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingUpdateProgressThread(ticks));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    public void updateUnitsCompleted(long unitsCompleted, long unitsTotal)
    {
        float range = _upperRange - _lowerRange;
        // Float division, so unitsTotal 0 gives NaN or infinity rather than an exception. The int
        // cast turns NaN into 0 and positive infinity into Integer.MAX_VALUE. With range 100, 30
        // of 120 units gives 25.
        int ticks = (int)(_lowerRange + range * ((float)unitsCompleted / unitsTotal));

        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _progressBar.setValue(ticks);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingUpdateProgressThread(ticks));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    public void updateCurrentTime(long currentMS)
    {
        // The time is stored before the ticks are computed, so the field holds the latest value
        // even when the UI update throws.
        _currentTime = currentMS;
        float range = _upperRange - _lowerRange;
        // Relies on setExpectedCompletionTime having been called first, because _completionTime
        // starts at 0 and the division then yields NaN or infinity. With range 100, 1500 ms of
        // 6000 gives 25.
        int ticks = (int)(_lowerRange + range * ((float)_currentTime / _completionTime));

        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _progressBar.setValue(ticks);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingUpdateProgressThread(ticks));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    public void updateStatusMessage(String msg)
    {
        // Writes the same label as updateUpperMessage.
        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _aboveLbl.setText(msg);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingLabelsThread(msg, _aboveLbl));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    public void updateUpperMessage(String msg)
    {
        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _aboveLbl.setText(msg);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingLabelsThread(msg, _aboveLbl));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    public void updateLowerMessage(String msg)
    {
        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _belowLbl.setText(msg);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingLabelsThread(msg, _belowLbl));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    public void setRange(int lower, int upper)
    {
        // The fields are set first and on the calling thread, so later update* calls scale against
        // the new range even before the bar itself changes.
        _lowerRange = lower;
        _upperRange = upper;

        if (SwingUtilities.isEventDispatchThread() == true)
        {
            _progressBar.setMinimum(_lowerRange);
            _progressBar.setMaximum(_upperRange);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(new SwingUpdateProgressThread(_lowerRange, _upperRange));
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    /**
    *
    * Defines the the time expected to complete the routine.
    * @param milliseconds The time in milliseconds.
    *
    */
    public void setExpectedCompletionTime(long milliseconds)
    {
        _completionTime = milliseconds;
    }

    /**
    *
    * Can be called each time a routine finishes an iteration, as a means to check whether
    * the routine should be aborted before the next iteration.<BR><BR>
    * @param msg An error message.
    * @return Returns true if the routine has been cancelled; false otherwise.
    *
    */

    public boolean checkRetryOrAbort(String msg)
    {
        return _canceled;
    }

    /**
    *
    * Can be called each time a routine finishes an iteration, as a means to check whether
    * the routine should be aborted before the next iteration.
    * @return Returns true if the routine has been cancelled; false otherwise.
    *
    */
    public boolean checkAbort()
    {
        return _canceled; 
    }

    public void addCancelActionListener(ActionListener al)
    {
        _cancelActionListeners.add(al);
    }

    public void removeCancelActionListener(ActionListener al)
    {
        _cancelActionListeners.remove(al);
    }

    private int _lowerRange = 0;
    private int _upperRange = 100;
    private long _completionTime;
    private long _currentTime;
    private boolean _hasParent = true;
    private Vector _cancelActionListeners = new Vector(1);
    private boolean _canceled = false;

    /**
     * The flag is set before the dialog is hidden and before listeners run, so anything polling
     * checkAbort sees the cancellation by the time listeners are told. Each listener runs in its
     * own try, so one failing listener does not stop the rest. The event source is the progress
     * bar and the command is "CANCEL".
     */
    private void handleEventCancel()
    {
        _canceled = true;
        setVisible(false);

        ActionEvent ae = new ActionEvent(_progressBar, ActionEvent.ACTION_PERFORMED, "CANCEL");
        Enumeration en = _cancelActionListeners.elements();
        while (en.hasMoreElements() == true)
        {
            try
            {
                ActionListener al = (ActionListener)en.nextElement();
                al.actionPerformed(ae);
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    /**
     * An empty base that the anonymous listeners above override.
     */
    public class MyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
        }
    }

    private class SwingLabelsThread implements Runnable
    {
        private String _text;
        private ExtendedJWrappingLabel _label;

        public SwingLabelsThread(String text, ExtendedJWrappingLabel label)
        {
            _text = text;
            _label = label;
        }

        public void run()
        {
            _label.setText(_text);
        }
    }

    /**
     * A single Runnable type that either sets the value or, when built with two bounds, sets the
     * range.
     */
    private class SwingUpdateProgressThread implements Runnable
    {
        private int _ticks, _upper, _lower;

        /**
         * The value constructor leaves _lower and _upper at 0, which are read only when _ticks is
         * -1.
         */
        public SwingUpdateProgressThread(int ticks)
        {
            _ticks = ticks;
        }

        public SwingUpdateProgressThread(int lower, int upper)
        {
            _ticks = -1;
            _upper = upper;
            _lower = lower;
        }

        public void run()
        {
            // -1 marks a range update rather than a value update
            if (_ticks == -1)
            {
                _progressBar.setMinimum(_lower);
                _progressBar.setMaximum(_upper);
            }
            else
            {
                _progressBar.setValue(_ticks);
            }
        }
    }

    /**
    *
    * This class is the same as a normal JWrappingLabel except that it handles multiple lines.
    *
    */

    public static class ExtendedJWrappingLabel extends JWrappingLabel
    {

        public ExtendedJWrappingLabel()
        {}

        public ExtendedJWrappingLabel(int numLines)
        {
            _numLines = numLines;
        }



        /**
         * The width is always 250 pixels. When the line count is 0 it is worked out once from the
         * current text and cached in _numLines, so later text changes do not resize the label.
         * Text 600 pixels wide gives 600 / 250 + 1 = 3 lines. Empty or null text gives 1 line.
         */
        public Dimension getPreferredSize()
        {
            FontMetrics fm = super.getFontMetrics(super.getFont());
            if (_numLines == 0)
            {
                String textToShow = getText();
                int totalWidth = fm.stringWidth(textToShow == null ? "" : textToShow);
                _numLines = totalWidth / _horzSize + 1;
            }

            // The height is the line count times the font line height. With 2 lines at 16 pixels
            // this is 32.
            return new Dimension(250, _numLines * fm.getHeight());
        }

        /**
         * A property veto thrown by the base setText is swallowed, so a vetoed change leaves the
         * old text silently.
         */
        public void setText(String text)
        {
            try
            {
                super.setText(text);
            }
            catch (PropertyVetoException e)
            {
            }
        }


        /**
         * Antialiasing is turned on before the base paints, so the label's text is drawn smoothed.
         */
        public void paint(Graphics g)
        {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

            super.paint(g);
        }


        /**
         * The wrap width used to estimate lines matches the fixed preferred width of 250.
         */
        int _horzSize = 250;
        int _numLines = 0;
    }

}
