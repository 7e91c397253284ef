package nlk.code.owlexport;

import core.base.Core;
import core.base.CoreMenuContainer;
import core.base.CorePopup;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/**
 * Session for the ontology export. This session keeps track of the selected
 * resource in the Folder Browser Window, enables the export menu items
 * accordingly and handles the export requests made from the Folder Browser
 * Window and from Cmap windows.
 */

public class ExportSessionManager {

	// Instance variables

	// the core
	private Core _core = null;

	// our module
	private core.base.Module _mod = null;

	private FolderFetcher _folderFetcher = null;

	// the last Folder Browser Window
	private FolderBrowserWnd _fbWnd = null;

	// the last selected record
	private ViewNodeSelectedEvt _vnse = null;

	protected ResourceInfo _folinfo = null;

	private boolean _lastEnable = false;

	private String _account = "guest";

	private String _password = "guest";

	// Constructors

	private ExportSessionManager() {
	}

	///////////////////////////////////////////////////////////

	/**
	 * Constructs an ExportSessionManager object
	 * 
	 * @throws IllegalArgumentException
	 *             if either the <i>core</i> or the <i>mod</i> is null
	 */

	public ExportSessionManager(Core vcore, core.base.Module vmod) {
		if (vcore == null || vmod == null) {
			throw new IllegalArgumentException("Null argument creating " + "ExportSession Object");
		}
		_mod = vmod;
		_core = vcore;
		_folderFetcher = new FolderFetcher(_core, _mod);
	}

	///////////////////////////////////////////////////////////

	// Update Methods

	///////////////////////////////////////////////////////////

	/**
	 * The session module has just selected a resource in the folder browser.
	 * Update the session
	 * 
	 * @param sevt
	 */

	protected synchronized void update(ViewNodeSelectedEvt sevt) {
		msg("Updating session with ViewNode[SELECTED]Evt");

		_vnse = sevt;
		// Reset first so any exception below, or a selection that is not a local non-root folder,
		// leaves the menu item disabled.
		_lastEnable = false;
		
		try {
			_fbWnd = (FolderBrowserWnd) _vnse._folderBrowserWnd;

			if (_vnse._resourceInfo != null) {
				String rname = _vnse._resourceInfo.getResourceName();
				msg("Res.Name= " + rname);
				// Only selections with no server info can enable export; items on a server stay
				// disabled.
				if (_vnse._serverInfo == null) {
					if (_vnse._isFolder) {
						msg("Is root folder? == " + _vnse._isRootFolder);
						// do not enable the menu item on the root folder
						_lastEnable = (_vnse._isRootFolder) ? false : true;
					} else {
						_lastEnable = false;
					}
				}
			}
		} catch (Exception xcp) {
			msg("Xcp running update with ViewNodeSelectedEvt:");
			xcp.printStackTrace();
		}
		// Runs outside the try so the menu vote is refreshed even when reading the event failed.
		setFBOntologyExportMenuItem();
	}

	///////////////////////////////////////////////////////////

	/**
	 * The session module has just deselected a resource in the folder browser.
	 * Update the session
	 * 
	 * @param devt
	 */

	protected synchronized void update(ViewNodeDeselectedEvt devt) {
		msg("Updating session with ViewNode[DESELECTED]Evt");
		_fbWnd = (FolderBrowserWnd) devt._folderBrowserWnd;
		_vnse = null;
		_lastEnable = false;
		setFBOntologyExportMenuItem();
	}

	///////////////////////////////////////////////////////////

	/**
	 * The user has selected a menuitem on the Folder Browser window or one of
	 * its popups
	 * 
	 * @param mevt
	 */

	protected synchronized void update(MenuItemChosenEvt mevt) {
		// get a ref of the FBWnd on which the menu selection was made
		msg("Updating session with MenuItemChosenEvt");
		_fbWnd = (FolderBrowserWnd) mevt.menuContainer;
	}

	///////////////////////////////////////////////////////////

	/**
	 * Adjusts the state of the popped up menu based on the selected resources.
	 * Since the resource selection state may have changed in a Folder Browser
	 * Window which is different from the Focused one, in order for the popup
	 * menu to be updated accordingly, it's important that we trap the
	 * PopupOpeningEvt and explicitly update the menu associated to the same
	 * window. This update consists of just set the enable/disable vote of all
	 * the menu items of the popup based on the state that the same menu items
	 * have on the menubar of the same window. The latter is taken care of when
	 * one of its resources' selection state changes
	 * 
	 * @param poe
	 */

	protected synchronized void update(PopupOpeningEvt poe) {
		msg("Updating session with PopupOpeningEvt");
		CorePopup cp = (CorePopup) poe._corePopup;

		// Only Folder Browser popups are synced; the vote copies _lastEnable so the popup matches
		// the menubar state.
		if (cp.getContainerType().equals("FolderBrowserWndPopup")) {
			_fbWnd = (FolderBrowserWnd) cp.getComponentsWindow();
			try {
				cp.setMenuItemEnableVote(_mod, "Export_Ontology_into",
						_lastEnable);
			} catch (Exception xcp) {
				msg("Xcp running update with PopupOpeningEvt:");
				xcp.printStackTrace();
			}

		}

	}

	///////////////////////////////////////////////////////////

	// FBWnd

	///////////////////////////////////////////////////////////

	/**
	 * Sets the enable vote of the ontology export menu item of the Folder
	 * Browser Window
	 * 
	 */

	private void setFBOntologyExportMenuItem() {
		try {
			// Throws if no Folder Browser window was seen yet (_fbWnd null); the exception is
			// logged and ignored.
			_fbWnd.setMenuItemEnableVote(_mod, "File/Export/Export_Ontology_into",
					_lastEnable);
		} catch (Exception xcp) {
			msg("Xcp setting menu item Enable Vote:");
			xcp.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////

	/**
	 * Provides information about the status of the Folder Browser's ontology
	 * export menuitem, as last set with setFBOntologyExportMenuItem()
	 * 
	 */

	public boolean isFBrowserOntologyExportMenuItemEnabled() {
		return _lastEnable;
	}

	///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////

	/**
	 * Getter for the last selected ResourceInfo. Checks if the value of
	 * Selected_ViewNodeEvt is null, if not return its _resourceInfo
	 * 
	 */
	public ResourceInfo getSelectedResInfo() {
		return (_vnse == null) ? null : _vnse._resourceInfo;
	}

	///////////////////////////////////////////////////////////

	/**
	 * Getter for the type of the selected ResourceInfo.
	 * 
	 */
	public boolean selectionIsFolder() {
		return (_vnse == null) ? false : _vnse._isFolder;
	}

	///////////////////////////////////////////////////////////

	/**
	 * Getter for the last active Folder Browser Window.
	 */
	public FolderBrowserWnd getFolderBrowserWnd() {
		return _fbWnd;
	}

	///////////////////////////////////////////////////////////

	/**
	 * Enables the ontology export menu item of a newly opened Cmap Window
	 * 
	 * @param e
	 *            the window opened event
	 */

	protected void CMapWindowOpened(WndOpenedEvt e) {
		msg("Running CMapWindowOpened ()");
		CMapWnd cmapw = (CMapWnd) e._coreWnd;

		try {
			cmapw.setMenuItemEnableVote(_mod, "File/Export/Ontology_File",
					true);
		} catch (Exception xcp) {
			msg("Xcp setting menu item Enable Vote in CmapWindow:");
			xcp.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////

	/**
	 * Process the event fired when a Cmap Window is closed
	 * 
	 * @param e
	 *            the window closed event
	 */

	protected void CMapWindowClosed(WndClosedEvt e) {
		msg("Running CMapWindowClosed ()");
	}

	///////////////////////////////////////////////////////////

	/**
	 * Exports the ontology of the folder selected in the Folder Browser Window
	 * when the user chooses the ontology export menu item there.
	 * 
	 * @param michevt
	 *            the menu item chosen event
	 */

	protected void FBWndOntologyExportMenuItemHandler(MenuItemChosenEvt michevt) {
		msg("Running FBWndOntologyExportMenuItemHandler:");
		CoreMenuContainer mc = (CoreMenuContainer) michevt.menuContainer;
		String contType = mc.getContainerType();
		msg("Container type = " + contType);
		if (!contType.startsWith("FolderBrowserWnd")) {
			return; // Not interested in that type of menu container
		}

		// The menu could be chosen from a window whose state is stale, so the cached enable flag
		// is checked again here.
		if (isFBrowserOntologyExportMenuItemEnabled() == false) {
			return; // We are disabled
		}

		String ontologyFormat = determineRequestedSaveOntologyFormat(michevt);

		// Safe only because _lastEnable true implies a selection with resource info was recorded.
		String defaultFileName = getSelectedResInfo().getResourceName();
		File myFile = this.getFileToSaveOntology(ontologyFormat, defaultFileName, _fbWnd.getDialogParentFrame());
		if (myFile == null) return;

		try {
			// The file is opened before the export starts; the recurser receives the stream.
			FileOutputStream fos = new FileOutputStream(myFile);

			_folinfo = getSelectedResInfo();
			CodeOntologyFolderRecurser ofr = new CodeOntologyFolderRecurser(this, _folinfo, 
							fos, ontologyFormat);
			ofr.startRecursion("Creating OWL file from Ontology folder " + _folinfo.getResourceName());				
				
		} catch (Exception xcp) {
			msg("\n\n\nXCP exporting: ");
			xcp.printStackTrace();
			JOptionPane.showMessageDialog(_fbWnd.getDialogParentFrame(),
				"Exception generated while exporting Ontology:\n" + xcp.getMessage(),
				"Exception ",JOptionPane.ERROR_MESSAGE);			 		
		 }
	}

	///////////////////////////////////////////////////////////

	/**
	 * Exports the ontology of the Cmap in focus when the user chooses the
	 * ontology export menu item of a Cmap Window. Any export exceptions are
	 * shown in an ExportErrorsDlg.
	 * 
	 * @param michevt
	 *            the menu item chosen event
	 */

	protected void CMapWndOntologyExportMenuItemHandler(MenuItemChosenEvt michevt) {
		msg("Running CMapWndOntologyExportMenuItemHandler:");
		CoreMenuContainer mc = (CoreMenuContainer) michevt.menuContainer;

		if (!mc.getContainerType().equals("CMapWnd")) {
			return; // Not interested in that type of menu container
		}

		CMapWnd cw = (CMapWnd) mc;

		String ontologyFormat = determineRequestedSaveOntologyFormat(michevt);
		
		File myFile = this.getFileToSaveOntology(ontologyFormat, 
				cw.getTitle(), cw.getCMapComponentInFocus());
		if (myFile == null) return;

		try {
			FileOutputStream fos = new FileOutputStream(myFile);

			// We write the OWL file...
			CMapComponent cmc = cw.getCMapComponentInFocus();
			CodeCmapParser cmpsr = new CodeCmapParser(cmc, fos,	ontologyFormat);

			// ////////////////////////////////////////////////////////////////
			// Export Exceptions
			// ///////////////////////////////////////////////////////////////

			boolean ok = true;
			if (cmpsr.getExceptions().size() > 0) {
				msg("# Exceptions: " + cmpsr.getExceptions().size());
				ExportErrorsDlg eed = new ExportErrorsDlg(cw, cmpsr.getExceptions(),
						cw.getCMapComponentInFocus());
				// The panel can list zero rows even when the table is non-empty (keys with empty
				// Vectors), so success is decided by listed rows, not table size.
				if (eed._eep.getNumListedExceptions() == 0) {
					ok = true;
				} else {
					ok = false;
					eed.setVisible(true);
				}
			}

			if (ok) {
				
				JOptionPane.showMessageDialog(cw.getDialogParentFrame(),
					"Ontology Cmap Export finished successfully!",
					"Message",JOptionPane.INFORMATION_MESSAGE);			 
			}
			
		} catch (Exception xcp) {
			msg("\n\n\nXCP exporting: ");
			xcp.printStackTrace();
			JOptionPane.showMessageDialog(cw.getDialogParentFrame(),
				"Exception generated while trying to write Cmap Ontology:\n" + xcp.getMessage(),
				"Exception ",JOptionPane.ERROR_MESSAGE);			 		
		 }
	}

	private String determineRequestedSaveOntologyFormat(MenuItemChosenEvt michevt) {
		
		// Checked in order, so a spec containing "N3-TRIPLE" maps to N3-TRIPLES before the looser
		// "N-TRIPLE" test; unmatched specs fall back to RDF/XML-ABBREV.
		String myOntologyFormat = "RDF/XML-ABBREV"; // default
		if (michevt.menuSpec.indexOf("OWL") > -1) {
			myOntologyFormat = "RDF/XML-ABBREV";
		}
		else if (michevt.menuSpec.indexOf("N3-PP") > -1) {
			myOntologyFormat = "N3-PP";
		}
		else if (michevt.menuSpec.indexOf("N3-PLAIN") > -1) {
			myOntologyFormat = "N3-PLAIN";
		}
		else if (michevt.menuSpec.indexOf("N3-TRIPLE") > -1) {
			myOntologyFormat = "N3-TRIPLES";
		}
		else if (michevt.menuSpec.indexOf("N-TRIPLE") > -1) {
			myOntologyFormat = "N-TRIPLE";
		}
		else if (michevt.menuSpec.indexOf("TURTLE") > -1) {
			myOntologyFormat = "TURTLE";
		}
		
		return myOntologyFormat;
	}

	/***
	 * Asks the user for the file to save the ontology into. Returns null if
	 * the user cancels.
	 * @param ontologyFormat the format the ontology will be written in
	 * @param mapOrResourceTitle if non-null, used to suggest a file name
	 * @param parentComponent the parent of the file chooser dialog
	 */
	public File getFileToSaveOntology(String ontologyFormat, 
						String mapOrResourceTitle, Component parentComponent) {

		File myReturneFile = null;
		String suggestedFileName = null;
		
		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser jfc = new JFileChooser();
		if (ontologyFormat.equals("RDF/XML-ABBREV")) {
			jfc.setDialogTitle("Cmap to OWL Export");
			if (mapOrResourceTitle != null) {
				suggestedFileName = mapOrResourceTitle + ".owl";
			}	
		}
		else {
			jfc.setDialogTitle("Cmap to " + ontologyFormat + " Export");
			if (mapOrResourceTitle != null) {
				// Non-OWL formats use the format name as extension, e.g. "Map" with TURTLE gives
				// "Map.TURTLE".
				suggestedFileName = mapOrResourceTitle + "." + ontologyFormat;
			}	
		}

		File defaultFile = null;
		if (suggestedFileName != null) {
			defaultFile = new File(suggestedFileName);
			if (defaultFile != null) jfc.setSelectedFile(defaultFile);
		}
		boolean defaultFileExisted = (defaultFile != null) && defaultFile.exists();
		

		while (true) {

			// Loops until the user approves a file or cancels; answering No to overwrite reopens
			// the chooser.
			int saveOption = jfc.showSaveDialog(parentComponent);
			
			if (saveOption == JFileChooser.CANCEL_OPTION) {
				return null;
			}
			
			if (saveOption == JFileChooser.APPROVE_OPTION) {

				try {
					myReturneFile = jfc.getSelectedFile();

					if (myReturneFile.exists()) {

						// Uses the chooser's parent component as parent of the confirmation dialog.
						int userChoice = JOptionPane.showConfirmDialog(parentComponent, "File "
								+ myReturneFile.getName()
								+ " already exists. Do you want to overwrite it?", "Confirm Overwrite",
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (userChoice == JOptionPane.CANCEL_OPTION) {
							return null;
						}

						if (userChoice != JOptionPane.YES_OPTION) {
							continue;
						}

					}
					// if we suggested a filename that did not exist before, don't let it exist afterwards
					if (defaultFile != null && !defaultFileExisted) defaultFile.delete();
					return myReturneFile;
				} catch (Exception xcp) {
					msg("\n\n\nXCP exporting: ");
					xcp.printStackTrace();
					JOptionPane.showMessageDialog(parentComponent,
						"Exception:\n" + xcp.getMessage(),
						"Exception ",JOptionPane.ERROR_MESSAGE);			 		
				 }
			}

		}

	}

	/**
	 * Gets the TOC of the folder fid in server sid synchronously
	 * 
	 * @throws Exception
	 *             on communication errors
	 */
	public Vector getFolderTOC(ObjectId sid, ObjectId fid,
			CoreProgressDialog progDlg) throws Exception {
		// Folder listings always use the fixed account and password fields.
		return _folderFetcher.getFolderTOC(sid, fid, _account, _password,
				progDlg);
	}

	/**
	 * Loads (synchronously) a cmap in memory and returns a ref to it.
	 * 
	 * @param cmapinfo
	 *            identifies the cmap to load. If it is null, null is returned
	 */
	protected ConceptMap loadCMap(ResourceInfo cmapinfo) {
		if (cmapinfo == null) {
			return null;
		}
		try {
			GetResourceEvt grev = new GetResourceEvt(_mod, cmapinfo
					.getCachedServerId(), cmapinfo.getCachedProjectId(),
					cmapinfo.getResourceId(), _account, _password, null);
			EventSynchronizer evtSync = synchronize(_core, _mod, grev,
					new GetResourceRepEvt());
			GetResourceRepEvt reply = (GetResourceRepEvt) evtSync.getReplyEvent();

			if (reply._exception != null) {
				throw reply._exception;
			}
			if (reply._resource == null) {
				return null;
			}
			if (reply._resource instanceof ConceptMap) {
				return (ConceptMap) reply._resource;
			} else {
				// Any non-ConceptMap reply is raised here and then caught below, so the caller
				// gets null.
				throw new NullPointerException(
						"MomSessionManager.loadCmap(): reply._resource is not a CMap");
			}
		} catch (Exception xcp) {
			msg("Xcp trying to load CMap");
			xcp.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads (synchronously) the content of the given resource as a String.
	 * 
	 * @param instInfo
	 *            identifies the resource to load. If it is null, null is
	 *            returned
	 */
	protected String loadInstFile(ResourceInfo instInfo) {
		if (instInfo == null) {
			return null;
		}
		try {
			GetResourceReaderEvt grev = new GetResourceReaderEvt(_mod, instInfo
					.getCachedServerId(), instInfo.getCachedProjectId(),
					instInfo.getResourceId(), _account, _password, null);
			EventSynchronizer evtSync = synchronize(_core, _mod, grev,
					new GetResourceReaderRepEvt());
			GetResourceReaderRepEvt reply = (GetResourceReaderRepEvt) evtSync.getReplyEvent();

			if (reply._exception != null) {
				System.out
						.println("We had an exception reading the inst resource");
				System.out.println("Exception is " + reply._exception);
				throw reply._exception;
			}
			if (reply._resourceReader == null) {
				return null;
			}
			// Assumes the resource length fits in an int; the whole content is read into one
			// buffer and decoded with the platform default charset.
			int len = (int) (reply._resourceReader.getResourceLength());
			byte buf[] = new byte[len];
			reply._resourceReader.readResourceBytes(buf, 0, len);

			return new String(buf);

		} catch (Exception xcp) {
			msg("Xcp trying to load Instance file");
			xcp.printStackTrace();
		}
		return null;
	}

	/**
	 * Synchronizes the given event with one reply event.
	 * 
	 * @param vcore
	 *            the core
	 * @param vmod
	 *            module which is sending event and waiting for reply.
	 * @param evt
	 *            event to post to the core
	 * @param replyEvt
	 *            a prototype of the reply event we are expecting back
	 */

	protected EventSynchronizer synchronize(Core vcore, core.base.Module vmod,
			ModuleEvt evt, ModuleEvt replyEvt) throws Exception {
		EventSynchronizer es = new EventSynchronizer(vcore, vmod);
		es.reset();
		es.addEventToPost(evt);
		es.addExpectedReplyEvent(replyEvt);
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		return es;
	}

	protected static void msg(String m) {
		msgnoh("(OntologyExportSessMgr): " + m);
	}

	protected static void msgnoh(String m) {
		System.out.println(m);
	}

}
