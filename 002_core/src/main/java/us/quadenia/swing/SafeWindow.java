package us.quadenia.swing;

import java.awt.Frame;
import java.awt.Window;

/**
 * Window whose show, hide and dispose run on the Swing thread.
 */
public class SafeWindow extends Window {

    public SafeWindow(Frame owner) {
        super(owner);
    }

    public void setVisible(boolean b) {
        // Goes through SafeSwing, so it blocks until the Swing thread has run it.
        SafeSwing.onEDT(() -> super.setVisible(b));
    }

    public void dispose() {
        SafeSwing.onEDT(() -> super.dispose());
    }
}
