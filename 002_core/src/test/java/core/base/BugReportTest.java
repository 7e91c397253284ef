/*
 * Drives CoreImp's bug report form through its buttons. Each test builds a fresh core with TestWnd
 * and TestMod, calls reportBug for the module, waits for the "Bug Report Form" dialog holding the
 * note, and clicks a button. Results are read from whether the dialog's owner is still
 * displayable, whether TestMod saw okToTerminate, and what a local socket acting as the SMTP
 * server heard.
 */
package core.base;

import static org.junit.jupiter.api.Assertions.*;

import core.Gui;
import core.TestMod;
import core.TestWnd;

import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class BugReportTest {

	CoreImp core;
	TestMod mod;

	/**
	 * Modules are instantiated only after window and module classes are added and window
	 * registration is finalized.
	 */
	@BeforeEach
	void start() throws Exception {
		core = new CoreImp();
		core.addCoreWndClass(TestWnd.class);
		core.addModuleClass(TestMod.class);
		core.finalizeWndClassRegistration();
		core.instantiateModules();
		mod = (TestMod)core.getModule(TestMod.class.getName());
	}

	/**
	 * The note is put in the exception message and also required in the wait condition, so each
	 * call accepts only the form for its own report.
	 */
	private JDialog reportAndWait(String note) throws Exception {
		core.reportBug(mod, note, new Exception("boom " + note));
		return (JDialog)Gui.waitForWindow(w -> w instanceof JDialog && "Bug Report Form".equals(((Dialog)w).getTitle())
			&& containsText(w, note));
	}

	/**
	 * Looks only two levels down, at AWT TextAreas inside direct children of the content pane; a
	 * deeper or Swing text component would not match.
	 */
	private static boolean containsText(Window w, String s) {
		return java.util.Arrays.stream(((JDialog)w).getContentPane().getComponents()).anyMatch(c ->
			c instanceof java.awt.Container && java.util.Arrays.stream(((java.awt.Container)c).getComponents())
				.anyMatch(k -> k instanceof java.awt.TextArea && ((java.awt.TextArea)k).getText().contains(s)));
	}

	@Test
	void continueClosesAndTerminateAsksTheModules() throws Exception {
		JDialog dlg = reportAndWait("first");
		Gui.click(Gui.button(dlg.getContentPane(), "Continue"));
		assertFalse(dlg.getOwner().isDisplayable());
		assertFalse(mod.phases.contains("okToTerminate"));

		mod.allowTerminate = false;
		dlg = reportAndWait("second");
		Gui.click(Gui.button(dlg.getContentPane(), "Terminate"));
		assertTrue(mod.phases.contains("okToTerminate"));
		assertFalse(dlg.getOwner().isDisplayable());
	}

	@Test
	void sendToAuthorMailsTheReport() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			// The peer runs on another thread, so the test can go on clicking while the SMTP
			// dialogue is captured.
			CompletableFuture<String> mail = CompletableFuture.supplyAsync(() -> receiveOneMail(server));
			JDialog dlg = reportAndWait("mailed");
			Gui.click(Gui.button(dlg.getContentPane(), "Notify developer via E-mail"));
			Gui.click(Gui.button(dlg.getContentPane(), "Continue"));
			String text = mail.get(20, TimeUnit.SECONDS);
			assertTrue(text.contains("RCPT TO:<author@localhost>"), text);
			assertTrue(text.contains("boom mailed"), text);
		}
	}

	/** A minimal SMTP peer that accepts one message and returns the whole dialogue it heard. */
	private static String receiveOneMail(ServerSocket server) {
		StringBuilder heard = new StringBuilder();
		try (Socket s = server.accept();
			 BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			 PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			// After the 220 greeting every command gets 250; after DATA lines are only recorded
			// until a lone dot, which gets 250; QUIT gets 221 and ends the loop.
			out.print("220 localhost\r\n"); out.flush();
			boolean data = false;
			for (String line; (line = in.readLine()) != null; ) {
				heard.append(line).append('\n');
				if (data) {
					if (line.equals(".")) { data = false; out.print("250 ok\r\n"); out.flush(); }
				} else if (line.startsWith("DATA")) {
					data = true; out.print("354 go on\r\n"); out.flush();
				} else if (line.startsWith("QUIT")) {
					out.print("221 bye\r\n"); out.flush(); break;
				} else {
					out.print("250 ok\r\n"); out.flush();
				}
			}
		} catch (Exception xcp) {
			// A failure goes into the transcript instead of being thrown, so the future still
			// completes and the assertion message shows it.
			heard.append(xcp);
		}
		return heard.toString();
	}
}
