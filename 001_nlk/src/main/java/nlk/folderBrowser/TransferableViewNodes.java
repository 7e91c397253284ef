package nlk.folderBrowser;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * View nodes on the clipboard. Folders and resources are offered as the ids of their nodes
 * (TVN_FLAVOR), as folder entries and as files; places as their server infos. MY_PLACES_FLAVOR
 * tells that the nodes were copied from My Places.
 */
public class TransferableViewNodes implements Transferable, ClipboardOwner {

	public static final DataFlavor TVN_FLAVOR =
			new DataFlavor("application/x-nlk-view-nodes; class=java.util.Vector", "View nodes");
	public static final DataFlavor MY_PLACES_FLAVOR =
			new DataFlavor("application/x-nlk-my-places; class=java.lang.Boolean", "My Places");
	public static final DataFlavor SERVER_INFOS_FLAVOR =
			new DataFlavor("application/x-nlk-server-infos; class=java.util.Vector", "Places");

	/**
	 * @param folderEntries the entries to offer for the folders and resources; when null they are
	 *            made from the nodes
	 * @param createTempFiles whether local files are copied to the temporary directory before they
	 *            are offered as files
	 * @param myPlaces whether the nodes come from My Places
	 */
	public TransferableViewNodes(Vector folderEntries, Vector viewNodes, FBHelper fbHelper, boolean createTempFiles,
			boolean myPlaces) {
		_fbHelper = fbHelper;
		_createTempFiles = createTempFiles;
		_myPlaces = myPlaces;
		// Nodes of any other kind are left out of every flavor.
		for (int i = 0; i < viewNodes.size(); i++) {
			ViewNode vn = (ViewNode) viewNodes.elementAt(i);
			if (vn instanceof FolderNode) {
				_nodeIds.addElement(vn.getId());
				_entries.addElement(new ViewEntry(((FolderNode) vn).getResourceInfo()));
			} else if (vn instanceof ResourceNode) {
				_nodeIds.addElement(vn.getId());
				_entries.addElement(new ViewEntry(((ResourceNode) vn).getResourceInfo()));
			} else if (vn instanceof PlaceNode) {
				_serverInfos.addElement(((PlaceNode) vn).getServerInfo());
			}
		}
		// Given entries replace those made from the nodes, even when empty; node ids and server
		// infos still come from the nodes.
		if (folderEntries != null)
			_entries = folderEntries;
	}

	public DataFlavor[] getTransferDataFlavors() {
		Vector flavors = new Vector();
		// The file list is offered only with node ids, since the files are found from them when
		// asked for.
		if (!_nodeIds.isEmpty()) {
			flavors.addElement(TVN_FLAVOR);
			flavors.addElement(DataFlavor.javaFileListFlavor);
		}
		if (!_entries.isEmpty())
			flavors.addElement(FolderEntry.FOLDER_ENTRIES_FLAVOR);
		if (!_serverInfos.isEmpty())
			flavors.addElement(SERVER_INFOS_FLAVOR);
		// The flavor only marks where the nodes came from; its data is always Boolean.TRUE.
		if (_myPlaces)
			flavors.addElement(MY_PLACES_FLAVOR);
		return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor))
				return true;
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		if (flavor.equals(TVN_FLAVOR))
			return _nodeIds;
		if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			return _entries;
		if (flavor.equals(SERVER_INFOS_FLAVOR))
			return _serverInfos;
		if (flavor.equals(MY_PLACES_FLAVOR))
			return Boolean.TRUE;
		// Only the file list flavor gets here, as every other supported flavor returns above.
		// Files are looked up on each request, and any failure for one id fails the whole request
		// as an IOException.
		Vector files = new Vector();
		try {
			for (int i = 0; i < _nodeIds.size(); i++)
				files.addElement(_fbHelper.getFileRef((ObjectId) _nodeIds.elementAt(i), _createTempFiles));
		} catch (Exception xcp) {
			throw new IOException(xcp);
		}
		return files;
	}

	/**
	 * Nothing is held that needs releasing.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	private FBHelper _fbHelper;
	private boolean _createTempFiles, _myPlaces;
	private Vector _nodeIds = new Vector();
	private Vector _entries = new Vector();
	private Vector _serverInfos = new Vector();
}
