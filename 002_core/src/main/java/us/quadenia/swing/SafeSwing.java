package us.quadenia.swing;

import javax.swing.SwingUtilities;

/**
 * Runs a window's show, hide and dispose on the Swing thread and waits for it.
 */
class SafeSwing {

    static void onEDT(Runnable r) {
        // invokeAndWait throws on the Swing thread, so r runs directly; failures are printed.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }
}
