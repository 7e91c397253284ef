/*
 * Stand-in for JWrappingLabel of an old GUI-builder library that no registry serves: a
 * component that shows its text word-wrapped to its width. Only the members the program calls.
 */
package com.symantec.itools.javax.swing;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;

/**
 * Paints its text wrapped at spaces to the component width; setText fires a vetoable, then a bound
 * "text" change and repaints.
 */
public class JWrappingLabel extends JComponent {

    private String _text;

    public JWrappingLabel() {
        setFont(javax.swing.UIManager.getFont("Label.font"));
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) throws PropertyVetoException {
        String old = _text;
        fireVetoableChange("text", old, text);
        _text = text;
        firePropertyChange("text", old, text);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (_text == null)
            return;
        g.setColor(getForeground());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int width = getWidth();
        int y = fm.getAscent();
        StringBuilder line = new StringBuilder();
        for (String word : _text.split(" ")) {
            if (line.length() > 0 && fm.stringWidth(line + " " + word) > width) {
                g.drawString(line.toString(), 0, y);
                y += fm.getHeight();
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        g.drawString(line.toString(), 0, y);
    }
}
