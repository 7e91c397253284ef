package us.quadenia.swing;

import java.awt.Frame;

/**
 * Frame whose show, hide and dispose run on the Swing thread.
 */
public class SafeFrame extends Frame {

    public SafeFrame(String title) {
        super(title);
    }

    public void setVisible(boolean b) {
        // Waits on the Swing thread; called from it, runs at once instead.
        SafeSwing.onEDT(() -> super.setVisible(b));
    }

    public void dispose() {
        SafeSwing.onEDT(() -> super.dispose());
    }
}
