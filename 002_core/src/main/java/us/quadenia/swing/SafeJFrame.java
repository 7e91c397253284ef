/*
 * Showing, hiding and disposing go through SafeSwing.onEDT, so a caller on any thread returns only
 * after the change has run on the event thread; the constructors just forward to JFrame.
 */
package us.quadenia.swing;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;

/**
 * JFrame whose show, hide and dispose run on the Swing thread.
 */
public class SafeJFrame extends JFrame {

    public SafeJFrame() {
    }

    public SafeJFrame(String title) {
        super(title);
    }

    public SafeJFrame(GraphicsConfiguration gc) {
        super(gc);
    }

    public SafeJFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
    }

    public void setVisible(boolean b) {
        SafeSwing.onEDT(() -> super.setVisible(b));
    }

    public void dispose() {
        SafeSwing.onEDT(() -> super.dispose());
    }
}
