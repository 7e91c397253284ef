package nlk.folderBrowser;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A view that another module adds to the main folder browser window (see AddFolderBrowserTabEvt):
 * a panel with the name and icon of its button.
 */
public class FolderBrowserTab extends JPanel {

	public FolderBrowserTab(String title, Icon icon) {
		// Starts empty, with a BorderLayout.
		super(new BorderLayout());
		_title = title;
		_icon = icon;
	}

	public String getTitle() {
		return _title;
	}

	public Icon getIcon() {
		return _icon;
	}

	private String _title;
	private Icon _icon;
}
