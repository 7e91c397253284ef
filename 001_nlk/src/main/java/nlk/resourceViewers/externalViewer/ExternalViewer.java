package nlk.resourceViewers.externalViewer;

import core.base.Core;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.awt.Desktop;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import nlk.base.ResourceInfo;
import nlk.resourceViewers.ResourceWnd;

/**
 * Shows a URL outside the program: runs the command of the system property browser.command with
 * the URL as its last argument, else the desktop's browser, else xdg-open.
 */
public class ExternalViewer {

	public ExternalViewer(Core core) {
	}

	/**
	 * Opens the URL in the browser.
	 * @return null: no window of the program shows it
	 * @throws GenericXcp if no browser could be started
	 */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp {
		String cmd = System.getProperty("browser.command");
		try {
			if (cmd != null && cmd.trim().length() > 0) {
				// The command is split on whitespace, so an argument cannot contain spaces and
				// quotes stay literal.
				List<String> args = new ArrayList<>(Arrays.asList(cmd.trim().split("\\s+")));
				args.add(url.toString());
				// start() does not wait. Only a failure to launch is reported, not the browser's
				// later exit.
				new ProcessBuilder(args).inheritIO().start();
			} else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				// toURI fails for a URL that is not a valid URI, and that failure also ends as
				// GenericXcp.
				Desktop.getDesktop().browse(url.toURI());
			} else {
				new ProcessBuilder("xdg-open", url.toString()).inheritIO().start();
			}
		} catch (Exception xcp) {
			throw new GenericXcp("Cannot open " + url + ": " + xcp);
		}
		return null;
	}
}
