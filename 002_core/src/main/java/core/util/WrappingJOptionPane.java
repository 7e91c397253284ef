/*
 * Its only change is a fixed line-length limit; the constructors pass their arguments straight to
 * JOptionPane.
 */
package core.util;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * JOptionPane that wraps long messages instead of growing past the screen.
 */
public class WrappingJOptionPane extends JOptionPane {

    private static final int MAX_CHARS_PER_LINE = 80;

    public WrappingJOptionPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    public WrappingJOptionPane(Object message, int messageType, int optionType, Icon icon,
                               Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /**
     * JOptionPane's look and feel consults this when laying out a message string, breaking longer
     * text into lines of at most 80 characters.
     */
    public int getMaxCharactersPerLineCount() {
        return MAX_CHARS_PER_LINE;
    }
}
