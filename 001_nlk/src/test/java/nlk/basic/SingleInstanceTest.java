/*
 * Starts the program in this JVM with the single-instance check on and iconifies its Views window.
 * It then launches a second, headless JVM with the same modules file and home. The second start
 * must end with exit code 254 and print that an instance is already running on port 4450, and the
 * first program's window must then come out of the iconified state.
 */
package nlk.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import core.base.CoreImp;
import core.base.CoreWnd;
import core.util.CoreStarter;

import java.awt.Frame;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program started from the modules file of the repository with the single-instance check on,
 * and then started a second time in a JVM of its own.
 */
class SingleInstanceTest {

	@Test
	void aSecondStartPingsTheFirstWhoseWindowComesToTheFrontAndEndsWith254(@TempDir Path home) throws Exception {
		// The test is skipped, not failed, when port 4450 is already bound on loopback before the
		// start.
		assumeTrue(portIsFree(), "port 4450 is taken before the start");
		System.setProperty("user.home", home.toString());
		System.setProperty("checkForMultipleAppInstances", "true");
		CoreStarter.main(new String[] { "modules.xml" });
		// Exceptions while the core is not ready yet are ignored, and the poll tries again.
		CoreWnd views = waitFor("the Views window", () -> {
			try {
				for (Enumeration e = CoreImp.getCore().getAllWndInstances("FolderBrowserWnd"); e.hasMoreElements();) {
					CoreWnd w = (CoreWnd) e.nextElement();
					if (w.getFrame().isShowing())
						return w;
				}
			} catch (Exception xcp) {
			}
			return null;
		});
		JFrame frame = views.getFrame();
		SwingUtilities.invokeAndWait(() -> frame.setExtendedState(Frame.ICONIFIED));

		Path out = home.resolve("second.out");
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Duser.home=" + home,
				"core.util.CoreStarter", "modules.xml").redirectErrorStream(true).redirectOutput(out.toFile()).start();
		// waitFor returns false after 60 seconds. destroyForcibly runs either way, and the output
		// file is read before the asserts so every failure message can include it.
		boolean ended = second.waitFor(60, TimeUnit.SECONDS);
		second.destroyForcibly();
		String output = Files.readString(out);
		assertTrue(ended, output);
		assertEquals(254, second.exitValue(), output);
		assertTrue(output.contains("an instance of CmapTools is already running on port 4450"), output);
		// The window is restored asynchronously, so the code polls until the ICONIFIED bit is gone
		// from the extended state.
		waitFor("the Views window deiconified", () -> (frame.getExtendedState() & Frame.ICONIFIED) == 0 ? frame : null);
	}

	static boolean portIsFree() {
		try (ServerSocket s = new ServerSocket(4450, 50, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException xcp) {
			return false;
		}
	}

	/**
	 * 600 polls of 50 ms give about 30 seconds.
	 */
	static <T> T waitFor(String what, Supplier<T> found) throws Exception {
		for (int i = 0; i < 600; i++) {
			T t = found.get();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
