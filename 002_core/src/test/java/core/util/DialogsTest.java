/*
 * Checks two core dialogs by clicking their buttons: the confirm dialog must return the answer
 * clicked, and the progress dialog must report an abort only after Cancel.
 */
package core.util;

import static org.junit.jupiter.api.Assertions.*;

import core.Gui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

public class DialogsTest {

	@Test
	void confirmDialogReturnsTheUsersAnswer() throws Exception {
		// Runs on another thread because the confirm dialog blocks until answered; the test thread
		// finds it as the JDialog that has a Yes button.
		CompletableFuture<Integer> answer = CompletableFuture.supplyAsync(
			() -> CoreOptionPane.showConfirmDialog(null, "Delete the folder?"));
		JDialog dlg = (JDialog)Gui.waitForWindow(w -> w instanceof JDialog && Gui.button(((JDialog)w).getContentPane(), "Yes") != null);
		Gui.click(Gui.button(dlg.getContentPane(), "Yes"));
		assertEquals(JOptionPane.YES_OPTION, answer.get(10, TimeUnit.SECONDS));
	}

	@Test
	void progressDialogReportsCancel() throws Exception {
		CoreProgressDialog pd = new CoreProgressDialog("Copying", "Copying maps", "", CoreProgressDialog.PROGRESS, false);
		pd.showDialog(CoreProgressDialog.CENTER_ON_PARENT, false);
		pd.updatePercentageCompleted(40);
		assertFalse(pd.checkAbort());
		Gui.click(Gui.button(pd.getContentPane(), "Cancel"));
		assertTrue(pd.checkAbort());
	}
}
