package nlk.resourceViewers.textViewer;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nlk.base.MIMEType;

/**
 * Shows the text at a URL, read as UTF-8, in a read-only text area.
 */
public class TextViewer {

	public TextViewer(Module module, Core core) {
	}

	/**
	 * @return a scroll pane with the text
	 * @throws GenericXcp if the URL cannot be read
	 */
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter progressReporter,
			String viewHint, Hashtable viewObjects) throws GenericXcp {
		String text;
		try (InputStream is = url.openStream()) {
			// The whole content is read into memory. Byte sequences invalid in UTF-8 become
			// replacement characters.
			text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException xcp) {
			throw new GenericXcp("cannot read " + url + ": " + xcp);
		}
		JTextArea ta = new JTextArea(text);
		ta.setEditable(false);
		// The caret is set to 0 so the scroll pane opens at the start of the text.
		ta.setCaretPosition(0);
		return new JScrollPane(ta);
	}
}
