package us.quadenia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Programs that share a lock file: only one at a time is allowed to run.
 */
class FileMultipleAppInstancesManagerTest {

	/**
	 * The example: takes the lock file and data, prints whether it may run and holds the lock
	 * until its input ends.
	 */
	public static class Example {
		/**
		 * args[0] is the lock file, args[1] the data. The read blocks until input ends, so the
		 * lock is held as long as stdin stays open.
		 */
		public static void main(String[] args) throws Exception {
			FileMultipleAppInstancesManager manager = new FileMultipleAppInstancesManager(args[0], args[1]);
			System.out.println("allowed=" + manager.isAllowedToRun());
			System.in.read();
		}
	}

	@Test
	void theFirstProgramHoldsTheLockUntilItEnds(@TempDir Path home) throws Exception {
		String lockFile = home.resolve("app.lock").toString();
		// Separate processes, since a file lock belongs to the whole JVM.
		Process first = example(home, lockFile);
		assertEquals("allowed=true", answer(first));
		Process second = example(home, lockFile);
		assertEquals("allowed=false", answer(second));
		// Otherwise it would wait on its input.
		second.destroy();

		// Ends its read, so it exits and the lock is freed.
		first.getOutputStream().close();
		assertTrue(first.waitFor(30, TimeUnit.SECONDS));
		Process third = example(home, lockFile);
		assertEquals("allowed=true", answer(third));
		third.getOutputStream().close();
		// The lock file holds the data of the instance that ran.
		assertTrue(Files.readString(Path.of(lockFile)).startsWith("instance data"));
	}

	static Process example(Path home, String lockFile) throws Exception {
		// user.home points into the temp directory, so the runs touch no real home. The classpath
		// is the test's own.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home, Example.class.getName(), lockFile,
				"instance data").redirectErrorStream(true).start();
	}

	/**
	 * The line the example printed about being allowed.
	 */
	static String answer(Process p) throws Exception {
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// stderr is merged in and skipped. An answer missing before the end of the stream gives a
		// text that fails the equals.
		for (String line; (line = out.readLine()) != null;)
			if (line.startsWith("allowed="))
				return line;
		return "ended without an answer";
	}
}
