/*
 * setVisible and dispose go through SafeSwing.onEDT, which runs them directly on the event thread
 * or waits for them there; the constructors only forward to JDialog.
 */
package us.quadenia.swing;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * JDialog whose show, hide and dispose run on the Swing thread.
 */
public class SafeJDialog extends JDialog {

    public SafeJDialog() {
    }

    public SafeJDialog(Frame owner) {
        super(owner);
    }

    public SafeJDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public SafeJDialog(Frame owner, String title) {
        super(owner, title);
    }

    public SafeJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public SafeJDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /**
     * Called off the event thread on a modal dialog, this blocks until the dialog closes, since
     * invokeAndWait waits for setVisible(true) to return.
     */
    public void setVisible(boolean b) {
        SafeSwing.onEDT(() -> super.setVisible(b));
    }

    public void dispose() {
        SafeSwing.onEDT(() -> super.dispose());
    }
}
