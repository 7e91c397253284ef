package nlk.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external command and waits for it a limited time.
 */
public class ProcessRunner {

	private final String _cmd;
	private final int _timeoutSec;

	/** The command is split on whitespace into program and arguments. */
	public ProcessRunner(String cmd, int timeoutSec) {
		_cmd = cmd;
		_timeoutSec = timeoutSec;
	}

	/** True when the command exits with code 0 within the timeout; at the timeout it is killed. */
	public boolean run() {
		Process p = null;
		try {
			// The command is split without quoting, so no argument can contain a space. For
			// example, "cp a b" runs cp with the arguments a and b.
			p = new ProcessBuilder(_cmd.trim().split("\\s+")).inheritIO().start();
			// With a timeout of 0 or less there is no waiting, so a command still running is
			// killed.
			if (!p.waitFor(_timeoutSec, TimeUnit.SECONDS)) {
				System.out.println("Command timed out after " + _timeoutSec + " s: " + _cmd);
				p.destroyForcibly();
				return false;
			}
			return p.exitValue() == 0;
		} catch (IOException e) {
			System.out.println("Could not run " + _cmd + ": " + e);
			return false;
		} catch (InterruptedException e) {
			// p is set here, since only waitFor, after start, can be interrupted. The interrupt
			// flag is restored for the caller.
			p.destroyForcibly();
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
