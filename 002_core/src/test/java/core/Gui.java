/*
 * Test helpers that poll for a showing window matching a predicate, search its component tree for
 * a button by label and click it on the event thread.
 */
package core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Finds showing windows and clicks their buttons, as a user would.
 */
public class Gui {
	public static Window waitForWindow(Predicate<Window> p) throws InterruptedException {
		// Polls for about ten seconds, 100 rounds with a 100 ms pause each, before failing.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w)) {
					Thread.sleep(300); // lets the window's own shown events run first
					return w;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no such window is showing");
	}

	public static AbstractButton button(Container c, String text) {
		// A JMenu keeps its items in a popup rather than as child components, so getMenuComponents
		// is needed to reach them.
		for (Component k : c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) return (AbstractButton)k;
			if (k instanceof Container) {
				AbstractButton b = button((Container)k, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	public static void click(AbstractButton b) throws Exception {
		// invokeAndWait lets the click and its listeners finish before the test checks results.
		SwingUtilities.invokeAndWait(b::doClick);
	}
}
