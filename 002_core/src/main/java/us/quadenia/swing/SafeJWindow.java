package us.quadenia.swing;

import java.awt.Frame;

import javax.swing.JWindow;

/**
 * JWindow whose show, hide and dispose run on the Swing thread.
 */
public class SafeJWindow extends JWindow {

    public SafeJWindow() {
    }

    public SafeJWindow(Frame owner) {
        super(owner);
    }

    public void setVisible(boolean b) {
        // The hand-off waits for completion, so the window is shown when this returns.
        SafeSwing.onEDT(() -> super.setVisible(b));
    }

    public void dispose() {
        SafeSwing.onEDT(() -> super.dispose());
    }
}
