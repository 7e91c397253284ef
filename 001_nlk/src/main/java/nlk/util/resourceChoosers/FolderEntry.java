package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Icon;

/**
 * An entry of a folder as the choosers and the thumbnail views list it: a name and an icon.
 * Entries are put on the clipboard as a Vector under FOLDER_ENTRIES_FLAVOR.
 */
public class FolderEntry {

	/**
	 * The representation class is java.util.Vector, so data transferred under this flavor must be
	 * a Vector of entries.
	 */
	public static final DataFlavor FOLDER_ENTRIES_FLAVOR =
			new DataFlavor("application/x-nlk-folder-entries; class=java.util.Vector", "Folder entries");

	public String getName() {
		return _name;
	}

	public Icon getIcon() {
		return _icon;
	}

	public void setIcon(Icon icon) {
		_icon = icon;
	}

	/**
	 * Lists and combo boxes that render toString show the name.
	 */
	public String toString() {
		return _name;
	}

	/**
	 * Left null here; subclasses set them.
	 */
	protected String _name;
	protected Icon _icon;
}
