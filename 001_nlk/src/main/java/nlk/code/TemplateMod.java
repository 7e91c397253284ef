package nlk.code;

import core.base.Core;
import core.base.CorePopup;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.ImageNotFoundXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtDate;
import nlk.base.ExtImageIcon;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.code.layout.Layout;
import nlk.code.layout.LayoutSettings;
import nlk.code.owlimport.OWLImportMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.UserInfo;

public class TemplateMod implements core.base.Module, SuggestionListener {

	public static final String MIMETYPE_TEMPLATE_MAJOR_TYPE = "x-tpl";
	public static final String MIMETYPE_TEMPLATE_MINOR_TYPE = "x-storable";
	public static final String SOURCE_ONTOLOGY_KEY = "sourceOntology";
	public static final String SPECIALIZED_TEMPLATE = "specializedTemplate";
	public static final MIMEType MIMETYPE_TEMPLATE = new MIMEType(
			MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);

	// The instance of this module, set in initialize() so that it can be
	// retrieved statically.
	private static TemplateMod _templateMod;

	/**
	 * Returns an instance of this module so that methods can be called on it.
	 * 
	 * @return an instance of this module
	 */
	public static TemplateMod getTemplateMod() {
		return _templateMod;
	}

	/**
	 * Receives notification from the Core that the module is being loaded.
	 * 
	 * @param c
	 *            the Core object for this instance of the application
	 * @throws Exception
	 *             if any of the necessary functionality required by the module
	 *             could not be performed during loading
	 */
	public void initialize(Core c) throws Exception {
		_i18N = new I18N("nlk.code.encodings.TemplateMod");
		_core = c;
		// getTemplateMod returns null until this has run.
		_templateMod = this;
	}

	/**
	 * This returns null when the icon file is not found in the "icons" location. Callers then pass
	 * null on to IconMapper.
	 */
	private ExtImageIcon getExtImageIcon(String iconName) {
		try {
			byte[] data = ImageLoader.getImageAsByteArray(this, iconName,
					"icons");
			return new ExtImageIcon(data);
		} catch (ImageNotFoundXcp xcp) {
			System.out
					.println("The file was not found for the specified filename");
			return null;
		}
	}

	/**
	 * Access function that returns a human-readable name for this module.
	 * 
	 * @return the name of the module
	 */
	public String getName() {
		return "Template Module";
	}

	/**
	 * Access function that returns a version String for this module.
	 * 
	 * @return the version of the module
	 */
	public String getVersion() {
		// When the string has the form "$Revision: X $", only X is returned. Offset 11 is the
		// length of "$Revision: " and 2 is the length of " $", so "$Revision: 12 $" gives "12".
		// Any other form is returned unchanged.
		String version = "$Revision$";
		if (version.startsWith("$Revision: ") && version.endsWith(" $")) {
			version = version.substring(11, version.length() - 2);
		}
		return version;
	}

	/**
	 * Access function that returns a short description of what the Module does.
	 * 
	 * @return the description of the module
	 */
	public String getDescription() {
		return "The Template mod sets up the mimetypes and editors "
				+ "for the template type";
	}

	public void initCompleted() {
		MIMEType mt = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE,
				MIMETYPE_TEMPLATE_MINOR_TYPE);

		// Retrieve the icon used for templates
		ExtImageIcon eIcon = IconMapper
				.getAssociatedIcon(IconMapper
						.getAssociatedResourceGroupKey(mt.toString()));
		if (eIcon != null)
			_icon = eIcon.getImage();

		RegisterResourceViewerEvt rrve = new RegisterResourceViewerEvt();

		// Template Type Registration
		// Templates are associated with the CmapViewer
		rrve.mt = mt;

		// A fresh viewer module is created and initialized for the template MIME type. If
		// initialization fails, the error is only printed and the viewer is still registered.
		CMapViewerMod cmvm = new CMapViewerMod();
		try {
			cmvm.initialize(_core);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rrve.resViewer = cmvm;
		try {
			_core.postModuleEvt(rrve);
		} catch (Exception xcp) {
			System.out
					.println("Exception while trying to register the Organizer Viewer with the ResourceViewerFactory.");
			xcp.printStackTrace();
		}
	}

	/**
	 * Access function that returns the email address of the author of the
	 * module.
	 * 
	 * @return the email address of this module's author
	 */
	public String getAuthorAddress() {
		return "author@mail.example";
	}

	/**
	 * Asks if the module is ready to terminate.
	 * 
	 * @return true if it is ok to terminate the application, false otherwise
	 */
	public boolean okToTerminate() {
		return true;
	}

	/**
	 * Adds the template items to the window menus and popup menus.
	 * 
	 * @throws Exception
	 *             if errors occur during addition of menu items to a menu
	 */
	public void addMenus() throws Exception {
		String menuName = null;
		String menuPath = null;
		MenuItemParams mip = null;

		// Template New
		mip = new MenuItemParams(_i18N.getString("NewTemplate"), 311);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/NewTemplate", mip);

		mip = new MenuItemParams(_i18N.getString("OpenTemplate"), 312);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/OpenTemplate", mip);

		mip = new MenuItemParams(_i18N.getString("SaveTemplate"), 313);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/SaveTemplate", mip);

		// Template New
		mip = new MenuItemParams(_i18N.getString("NewTemplate"), 311);
		_core.addWndMenuItem(this, "CMapWnd", "File/NewTemplate", mip);

		mip = new MenuItemParams(_i18N.getString("OpenTemplate"), 312);
		_core.addWndMenuItem(this, "CMapWnd", "File/OpenTemplate", mip);

		mip = new MenuItemParams(_i18N.getString("SaveTemplate"), 313);
		_core.addWndMenuItem(this, "CMapWnd", "File/SaveTemplate", mip);

		// Import batch files

		mip = new MenuItemParams("Import Batch URLs", 314);
		_core.addWndMenuItem(this, "FolderBrowserWnd",
				"File/Import/ImportBatchURLS", mip);

		// Different individuals
		mip = new MenuItemParams(_i18N.getString("AllDifferent"), 3800);
		_core.addWndMenuItem(this, "CMapWnd", "Edit/AllDifferent", mip);

		mip = new MenuItemParams(_i18N.getString("SameAs"), 3900);
		_core.addWndMenuItem(this, "CMapWnd", "Edit/SameAs", mip);

		// Popup menu paths double as the item labels. They must stay identical to the strings used
		// in addEvtHandlers.
		menuName = "CMapWndNoSelectionNoBackgroundPopup";
		menuPath = "Apply Template";
		mip = new MenuItemParams(menuPath, 18500, null);
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

		menuName = "CMapWndLinkingPhrasePopup";
		menuPath = "Change to Domain and Range";
		mip = new MenuItemParams(menuPath, 18501, null);
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

		menuName = "CMapWndConnectionPopup";
		menuPath = "Change to SubProperty";
		mip = new MenuItemParams(menuPath, 18502, null);
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

		menuName = "CMapWndConceptPopup";
		menuPath = "All Different";
		// The same MenuItemParams, with id 3800, is added to both the concept popup and the
		// multiple-entities popup. Both entries therefore lead to handleAllDifferent.
		mip = new MenuItemParams(menuPath, 3800);
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

		menuName = "CMapWndMultipleEntitiesPopup";
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

		menuName = "CMapWndConceptPopup";
		menuPath = "Same As";
		mip = new MenuItemParams(menuPath, 3900);
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

		menuName = "CMapWndMultipleEntitiesPopup";
		_core.addPopupMenuItem(this, menuName, menuPath, mip);

	}

	/**
	 * Registers the handlers for the menu items of this module.
	 * 
	 * @throws Exception
	 *             if the registration fails
	 */
	public void addEvtHandlers() throws Exception {
		int execTypeNonSwing = 17;
		int execType = 17;
		int execType2 = 17;
		MenuItemChosenEvt mice = new MenuItemChosenEvt();
		// Template New
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
				"File/NewTemplate", mice, this, "handleNewTemplate", execType2);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
				"File/OpenTemplate", mice, this, "handleOpenTemplate",
				execType2);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
				"File/SaveTemplate", mice, this, "handleSaveTemplate",
				execType2);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
				"File/Import/ImportBatchURLS", mice, this,
				"handleBatchImport", execType2);

		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewTemplate",
				mice, this, "handleNewTemplate", execType2);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/OpenTemplate",
				mice, this, "handleOpenTemplate", execType2);

		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveTemplate",
				mice, this, "handleSaveTemplate", execType2);

		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/AllDifferent",
				mice, this, "handleAllDifferent", execType2);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SameAs", mice,
				this, "handleSameAs", execType2);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndNoSelectionNoBackgroundPopup",
				"Apply Template", mice, this, "handleApplyTemplate", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndConceptPopup", "Get URI", mice,
				this, "handleConceptGetURI", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndConceptPopup", "All Different",
				mice, this, "handleAllDifferent", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndMultipleEntitiesPopup",
				"All Different", mice, this, "handleAllDifferent", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndConceptPopup", "Same As", mice,
				this, "handleSameAs", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndMultipleEntitiesPopup",
				"Same As", mice, this, "handleSameAs", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndLinkingPhrasePopup",
				"Change to Domain and Range", mice, this,
				"handleChangeToDR", execType);

		_core.registerForPopupMenuItemEvt(this,
				"CMapWndConnectionPopup", "Change to SubProperty",
				mice, this, "handleChangeToSP", execType);

	}

	public void handleMiniBarClick(CMapMousePressedMiniBarEvt evt) {
		System.out.println("In TemplateMod::handleMiniBarClick");
		int mods = evt._mevt.getModifiers();
		GraphicalNode gn = (GraphicalNode) evt._ge;
		System.out.println("Modifiers are " + mods);

		// these modifiers and checks are done in more
		// places again and again... need to have this
		// functionality in core so that things are
		// consistent across multiple modules
		if (mods == 16) {

			_gCmc = evt._cmapComp;
			if (showTemplates(_gCmc, gn)) {
				System.out.println("showing a template....");
				// wait until a template has been chosen
				do {
					System.out.print(". ");

				} while (!_templateSelected && !_templateCancelled);
				if (_templateCancelled)
					return;
				// clipboard has been set... so paste
				try {

					// pause for the two CMapStartNewConnectionEvt and
					// CMapStop...Evt
					EventSynchronizer eventSync = new EventSynchronizer(_core,
							this);

					CMapStartNewConnectionEvt cme = new CMapStartNewConnectionEvt(
							this);
					cme._ge = evt._ge;
					cme._cmapComp = _gCmc;
					Point ptM = evt._cmapComp.ComponentToMap(evt._mevt
							.getPoint());
					cme._pt = ptM;
					eventSync.reset();
					eventSync.addEventToPost(cme);

					eventSync.addExpectedReplyEvent(new CMapStopNewConnectionEvt());
					eventSync.setNrExpectedReplies(1);
					eventSync.setTimeout(-1);
					eventSync.go(0, 17);
					CMapStopNewConnectionEvt replyEvent = (CMapStopNewConnectionEvt) eventSync
							.getReplyEvent();

				} catch (InvalidParameterXcp er) {
					System.out.println("Error starting connection event " + er);
					er.printStackTrace();
				} catch (NoReplyEvtXcp xcp) {
					System.out.println("No reply event from new connection "
							+ xcp);
					xcp.printStackTrace();
				}

				// Select everything
				System.out.println();
				Vector copiedVector = new Vector();
				// The enumeration recorded by copyTemplateToClipboard can be walked only once. Its
				// elements are therefore copied into a Vector before being passed on in the
				// selection event.
				Enumeration e = _copiedNodes;
				while (e.hasMoreElements()) {
					Object o = _copiedNodes.nextElement();
					copiedVector.add(o);
					System.out.print("+");
				}

				System.out.println();
				CMapSelectVectorOfEntitiesEvt cmsve = new CMapSelectVectorOfEntitiesEvt(
						this);
				cmsve._cmapComp = _gCmc;
				cmsve._vEntities = copiedVector;

				try {
					_core.postModuleEvt(cmsve);
				} catch (Exception xcp) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					xcp.printStackTrace();
				}
			} else {
				// for now, just return.. not one of our
				// templates
				System.out.println("Returning from click handler...");
				return;
			}
		}

	}

	/**
	 * Registers the icons, MIME type and file extension used for templates.
	 */
	public void registerDSTypes() throws Exception {
		MIMEType mt = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE,
				MIMETYPE_TEMPLATE_MINOR_TYPE);
		ExtImageIcon fileIcon = getExtImageIcon("template.gif");
		ExtImageIcon resourceIcon = getExtImageIcon("templatebw.gif");
		ExtImageIcon resourceROIcon = getExtImageIcon("templatebw.gif");
		// The same black-and-white image serves as both the normal and the read-only resource
		// icon.
		IconMapper.mapResourceGroupIcons("Template", "Templates", resourceIcon,
				resourceROIcon);
		IconMapper.mapIconToMimeType(mt.toString(), "Template", fileIcon,
				"Template");
		// Files ending in ".tpl" are mapped to the x-tpl/x-storable template type.
		MIMETypeFileInfoMapper.addMIMETypeInfo(mt.toString(), ".tpl");
	}

	/**
	 * Register the popup menu types used by this module. Nothing to register.
	 */
	public void registerPopupTypes() throws Exception {

	}

	/**
	 * Get any object references that are needed by this Module from the Core.
	 * 
	 * @throws Exception
	 *             if any errors occur during the retrieval of these objects
	 */
	public void getFromCore() throws Exception {

	}

	/**
	 * First cleanup step before the module is unloaded. Nothing to do.
	 * 
	 * @throws Exception
	 *             if the cleanup could not be performed
	 */
	public void preliminaryCleanup() throws Exception {

	}

	/**
	 * Final cleanup step before the module is unloaded. Nothing to do.
	 */
	public void finalCleanup() {

	}

	/**
	 * Create any data structure instances needed by this module. Nothing to
	 * create.
	 * 
	 * @throws Exception
	 *             if any errors are encountered while creating instances
	 */
	public void addDSInstances() throws Exception {

	}

	public void handleBatchImport(MenuItemChosenEvt evt) {

		CMapComponent cmc = getCMapComponent(evt);
		int res;

		JFileChooser jfc = new JFileChooser();
		res = jfc.showOpenDialog(cmc);

		// If the dialog is not approved, the file name stays "none". makeURLht then fails to open
		// it and returns an empty table, so nothing is imported.
		String chosenFile = "none";
		try {
			if (res == JFileChooser.APPROVE_OPTION) {
				chosenFile = jfc.getSelectedFile().getCanonicalPath();
				System.out.println("You chose to open this file: "
						+ chosenFile);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		Hashtable filetab = makeURLht(chosenFile);

		Hashtable errorFiles = new Hashtable();
		int numToImport = filetab.size();
		int numImported = 0;

		// Imports run in Hashtable key order, not in file order. The printed counter is
		// post-incremented, so the first import shows "0 of N".
		Enumeration e = filetab.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String url = (String) filetab.get(key);
			System.out
					.println("\n\n*****************************************************************************");
			System.out.println("Importing " + key + " from " + url + " "
					+ (numImported++) + " of " + numToImport);
			System.out.println("*@*@ " + key + "," + url);

			// Import the URL and close its window again
			CMapWnd cmw = importURL(key, url);
			// A null window marks a failed import. Successful imports have their window closed
			// straight away, so batch runs do not pile up windows.
			if (cmw == null) {
				errorFiles.put(key, url);
			} else {
				try {
					_core.destroyWnd(cmw);
				} catch (InvalidParameterXcp invalidParameterXcp) {
					invalidParameterXcp.printStackTrace();
				} catch (InvalidWndXcp invalidWndXcp) {
					invalidWndXcp.printStackTrace();
				}
			}

		}

		System.out.println("There were " + errorFiles.size()
				+ " errors processing " + filetab.size() + " files.");
		System.out.println("Here are the files with errors:");

		Enumeration e1 = errorFiles.keys();
		while (e1.hasMoreElements()) {
			String key = (String) e1.nextElement();
			String url = (String) errorFiles.get(key);
			System.out.println(key + ": " + url);
		}
	}

	/**
	 * importURL imports the contents of the URL into a new cmap.
	 * 
	 * @param url
	 *            The URL to import
	 * @return The CMapWnd containing the new CMap
	 */
	public CMapWnd importURL(String key, String url) {
		// This defaults to saving and displaying, with no fixed server or project. The ids then
		// come from the folder browser's current selection.
		return importURL(key, url, true, true);
	}

	/**
	 * importURL imports the contents of the URL into a new cmap.
	 * 
	 * @param url
	 *            The URL to import
	 * @param save
	 *            If true the CMap is saved
	 * @return The CMapWnd containing the new CMap
	 */
	public CMapWnd importURL(String key, String url, boolean save,
			boolean display) {
		return importURL(key, url, null, null, save, display);
	}

	public CMapWnd importURL(String key, String url, ObjectId i_serverId,
			ObjectId i_projectId, boolean save, boolean display) {
		CMapComponent c = getCmapForURL(key, url, i_serverId, i_projectId,
				save, display);
		if (c == null) {
			return null;
		}
		return ((CMapWnd) c.getContainingCoreWnd());
	}

	public CMapComponent getCmapForURL(String key, String url,
			ObjectId i_serverId, ObjectId i_projectId, boolean save,
			boolean display) {

		try {

			OWLImportMod imp = (OWLImportMod) _core
					.getModule("nlk.code.owlimport.OWLImportMod");

			RefactorMod ref = (RefactorMod) _core
					.getModule("nlk.refactor.RefactorMod");

			// Both the OWL import module and the refactor module are required. Without either one
			// the import yields null.
			if (imp == null || ref == null) {
				return null;
			}

			// createOntologyCmap must return a non-empty vector. An empty one makes firstElement
			// throw, which the catch below turns into a null result.
			CMapComponent c = (CMapComponent) imp
					.createOntologyCmap(url, display).firstElement();
			ConceptMap cmNew = c.getGraphicalConceptMapRef().getConceptMapRef();

			// Get the current Server and Project Ids
			ObjectId serverId;
			ObjectId folderId;

			// The given ids are used only when both are non-null. If either is missing, the ids
			// are asked for from the folder browser's selected node.
			if (i_serverId != null && i_projectId != null) {
				serverId = i_serverId;
				folderId = i_projectId;
			} else {
				GetSelectedViewNodeRepEvt gsvr = new GetSelectedViewNodeRepEvt();
				// If the synchronizer throws, these defaults of "0" are what end up as the server
				// and folder ids.
				gsvr._folderId = new ObjectId("0");
				gsvr._serverId = new ObjectId("0");
				try {
					GetSelectedViewNodeEvt gsv = new GetSelectedViewNodeEvt(
							this);

					EventSynchronizer es = new EventSynchronizer(_core, this);
					es.addEventToPost(gsv);
					es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
					es.setNrExpectedReplies(1);
					es.setTimeout(-1);
					es.go(0, 17);

					// replies are stored here
					gsvr = (GetSelectedViewNodeRepEvt) es.getReplyEvent();
				} catch (Exception xcp) {
					System.out
							.println("stack trace in TemplateMod::handlebatchimport");
					xcp.printStackTrace();
				}
				serverId = gsvr._serverId;
				folderId = gsvr._isFolder ? gsvr._resourceId : gsvr._folderId;

			}

			// Set the resourceInfoRef for the new cmap so that it can be saved
			ResourceInfo riNew = new ResourceInfo(cmNew, // cm
					key, // name
					"", // label
					"", // description
					"", // location
					new MIMEType("x-cmap", "x-storable") // MIMEType
			);

			// Specify that we have saved once

			riNew.putTrans("SAVED_ONCE", 1);

			// Set the cached serverId and folderId (projectId)
			try {
				riNew.cacheServerId(serverId);
				riNew.cacheProjectId(folderId);
			} catch (Exception e) {
			}

			// Set author and creator info
			CMapSettings cmapSettings = (CMapSettings) _core.getAppSettings();
			if (cmapSettings != null) {
				UserInfo _userInfo = UserInfo.getUserInfo(cmapSettings);
				if (_userInfo != null && _userInfo.getName() != null) {
					riNew.setResourceCreator(_userInfo.getName());
					riNew.setResourceOwner(_userInfo.getName());
					riNew.setResourceAuthor(_userInfo.getName());
					riNew.setResourceAuthorInfo(_userInfo.getName(),
							_userInfo.getEmail(), _userInfo.getOrganization());
				}
			}

			// set the mimetype ...
			riNew.setResourceMIMETypeRef(new MIMEType("x-cmap", "x-storable"));
			// set resource added and modified time

			riNew.setTimeResourceAddedRef(new ExtDate());
			riNew.setTimeResourceModifiedRef(new ExtDate());

			// use the source URL as the resource description

			riNew.setResourceDescription(url);

			// Attach the resource info to the new cmap
			cmNew.setResourceInfoRef(riNew);

			// The resource is added to its folder before RefactorMod saves it, using the project
			// id cached just above.
			if (save) {
				// Add the resourceInfo to the foldermodel
				ProjectManager.addResourceInfoToFolder(riNew
						.getCachedProjectId(), riNew);
				// call the save method of RefactorMod
				ref.save(c, key);
			}

			return c;
		} catch (InvalidModuleNameXcp invalidModuleNameXcp) {
			invalidModuleNameXcp.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (java.lang.Throwable t) {
			t.printStackTrace();
			return null;
		}

	}

	private void callOtherLayout(ConceptMap cm) {
		String cxl;
		long before = System.currentTimeMillis();

		Layout l = new Layout();
		cxl = l.layout(cm);

		long after = System.currentTimeMillis();
		long time = after - before;
		System.out.println("*@*@ DOT Layout took " + time + " msec.");

		before = System.currentTimeMillis();

		LayoutSettings ls = new LayoutSettings();
		ls.setAlgorithm("neato");
		ls.setMode("hier");
		ls.setModel("circuit");
		l = new Layout(ls);
		cxl = l.layout(cm);

		after = System.currentTimeMillis();
		time = after - before;
		System.out.println("*@*@ NEATO Layout took " + time + " msec.");

		// Circo
		before = System.currentTimeMillis();

		ls = new LayoutSettings();
		ls.setAlgorithm("circo");
		ls.setMode("hier");
		ls.setModel("circuit");
		l = new Layout(ls);
		cxl = l.layout(cm);

		after = System.currentTimeMillis();
		time = after - before;
		System.out.println("*@*@ Circo Layout took " + time + " msec.");

		// twopi
		before = System.currentTimeMillis();

		ls = new LayoutSettings();
		ls.setAlgorithm("twopi");
		ls.setMode("hier");
		ls.setModel("circuit");
		l = new Layout(ls);
		cxl = l.layout(cm);

		after = System.currentTimeMillis();
		time = after - before;
		System.out.println("*@*@ twopi Layout took " + time + " msec.");
		// fdp

		before = System.currentTimeMillis();

		ls = new LayoutSettings();
		ls.setAlgorithm("fdp");
		ls.setMode("hier");
		ls.setModel("circuit");
		l = new Layout(ls);
		cxl = l.layout(cm);

		after = System.currentTimeMillis();
		time = after - before;
		System.out.println("*@*@ fdp Layout took " + time + " msec.");

	}

	/**
	 * Each line is split at its first tab: "a\tb\tc" gives the name "a" and the URL "b\tc". Lines
	 * without a tab are skipped. A repeated name keeps the URL from its last line. A missing or
	 * unreadable file yields an empty or partial table.
	 */
	private Hashtable makeURLht(String file) {
		String name = "";
		String url = "";
		int tabPos = -1;
		Hashtable res = new Hashtable();

		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = in.readLine();

			while (line != null) {
				tabPos = line.indexOf("\t");
				// lines without a tab separator are skipped
				if (tabPos >= 0) {
					name = line.substring(0, tabPos);
					url = line.substring(tabPos + 1);
					System.out.println("Name:" + name + " URL:" + url);
					res.put(name, url);
				}
				line = in.readLine();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Each selected linking phrase is relabelled. The phrase and every graphical representation of
	 * all its incoming and outgoing connections get the domain/range style.
	 */
	public void handleChangeToDR(MenuItemChosenEvt evt) {
		CMapComponent cmc = getCMapComponent(evt);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();

		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements()) {
			Object o = (Object) en.nextElement();
			if (o instanceof GraphicalLinkingPhrase) {
				GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) o;
				LinkingPhrase lp = glp.getLinkingPhraseRef();
				lp.setLabel("<property>\n(<type>)");
				Enumeration in = lp.getIncomingConnectionRefs();
				while (in.hasMoreElements()) {
					Connection c = (Connection) in.nextElement();
					Enumeration gcs = c.getGraphicalRepRefs();
					while (gcs.hasMoreElements()) {
						GraphicalConnection gc = (GraphicalConnection) gcs
								.nextElement();
						gc.setStyleSheet(CodeStyles
								.getDomainRangeConnectionsStyles());
					}
				}

				Enumeration out = lp.getOutgoingConnectionRefs();
				while (out.hasMoreElements()) {
					Connection c = (Connection) out.nextElement();
					Enumeration gcs = c.getGraphicalRepRefs();
					while (gcs.hasMoreElements()) {
						GraphicalConnection gc = (GraphicalConnection) gcs
								.nextElement();
						gc.setStyleSheet(CodeStyles
								.getDomainRangeConnectionsStyles());
					}
				}

				glp.setStyleSheet(CodeStyles
						.getDomainRangeConnectionsStyles());
			}
		}
	}

	/**
	 * This method creates a new graphical linking phrase on the associated cmc.
	 * 
	 * @param cmc
	 *            The component to add the linking phrase to
	 * @param label
	 *            The label for the new graphical linking phrase
	 * @param pt
	 *            The point (map coordinates) at which to add the linking phrase
	 * @param actionId
	 *            The actionId of all actions associated with this linking
	 *            phrase
	 * @return The newly created graphical linking phrase
	 */
	public GraphicalLinkingPhrase createGraphicalLinkingPhrase(
			CMapComponent cmc, String label, Point pt, ObjectId actionId) {
		// Create a new linking phrase
		LinkingPhrase lp = new LinkingPhrase(label);
		GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);

		// Create style sheet for the new graphical linking phrase
		StyleSheet ssNew = new StyleSheet();
		StyleSheet cmSS = null;
		StyleSheet cmDNSS = null;

		try {
			cmSS = cmc.getGraphicalConceptMapRef().getStyleSheet();
			cmDNSS = cmc.getGraphicalConceptMapRef()
					.getDefaultNamedStyleSheet();
		} catch (Exception e) {
			// couldn't get style sheet... just dont add style
			// information to new graphical component
		}

		// Create an empty stylesheet if one doesn't exist
		if (cmSS == null) {
			cmSS = new StyleSheet();
		}

		// Add style sheet entries for graphical linking phrase
		Enumeration enCMKeys = cmSS
				.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase");
		while (enCMKeys.hasMoreElements()) {
			String key = (String) enCMKeys.nextElement();
			Object value = cmSS.get(key);
			if (value != null) {
				ssNew.put(key, value);
			}
		}

		// Now remove any style sheet entries that don't need to be copied
		// at all. Just allow inheritance of their properties from the
		// defaultNamedStyleSheet object.
		if (cmDNSS != null) {
			enCMKeys = cmDNSS
					.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase");
			while (enCMKeys.hasMoreElements()) {
				String key = (String) enCMKeys.nextElement();
				ssNew.remove(key);
			}
			ssNew.setParent(cmDNSS);
		}

		glp.setStyleSheet(ssNew);
		try {
			// x and y are set as the centre. If the left or top edge would fall below 0, the
			// centre moves to half the width or height. For example, a width of 80 at pt.x 30
			// gives x = 40. If getBounds fails, the position is left as the constructor set it.
			Rectangle r = glp.getBounds(cmc.getDrawingContext());
			glp
					.setX(pt.x - (1.0 * r.width) / 2 < 0 ? r.width / 2 : pt.x);
			glp.setY(pt.y - (1.0 * r.height) / 2 < 0 ? r.height / 2
					: pt.y);
		} catch (Exception xcp) {
			System.out
					.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
			xcp.printStackTrace();
		}
		CMapAddLinkingPhraseEvt cme = new CMapAddLinkingPhraseEvt(this);
		cme._actionId = actionId;
		cme._ge = glp;
		cme._cmapComp = cmc;
		try {
			_core.postModuleEvt(cme);
		} catch (Exception xcp) {
			System.out
					.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
			xcp.printStackTrace();
		}

		return glp;
	}

	/**
	 * Utility function to post a CMapModifyConceptTextEvt to change the text of
	 * a node.
	 * 
	 * @param gc
	 *            the concept whose text is changed
	 * @param cmapComponent
	 *            the component containing the concept
	 * @param newLabel
	 *            the new text
	 * @param actionId
	 *            the action id of the change
	 * @return the action id
	 */
	private ObjectId changeNodeText(GraphicalConcept gc,
			CMapComponent cmapComponent, String newLabel, ObjectId actionId) {
		CMapModifyConceptTextEvt cmapModifyConceptTextEvt = new CMapModifyConceptTextEvt(
				this);
		cmapModifyConceptTextEvt._actionId = actionId;
		cmapModifyConceptTextEvt._cmapComp = cmapComponent;
		cmapModifyConceptTextEvt._ge = gc;
		cmapModifyConceptTextEvt._text = newLabel;
		try {
			_core.postModuleEvt(cmapModifyConceptTextEvt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return actionId;
	}

	/**
	 * This method creates a new graphical concept on the associated cmc.
	 * 
	 * @param cmc
	 *            The component to add the concept to
	 * @param label
	 *            The label for the new graphical concept
	 * @param pt
	 *            The point (map coordinates) at which to add the concept
	 * @param actionId
	 *            The actionId of all actions associated with this concept
	 * @return The newly created graphical concept
	 */
	public GraphicalConcept createGraphicalConcept(CMapComponent cmc,
			String label, Point pt, ObjectId actionId) {
		// Create a new concept
		Concept c = new Concept(label);
		GraphicalConcept gc = new GraphicalConcept(c);

		// Create style sheet for the new gconcept
		StyleSheet ssNew = new StyleSheet();
		StyleSheet cmSS = null;
		StyleSheet cmDNSS = null;

		try {
			cmSS = cmc.getGraphicalConceptMapRef().getStyleSheet();
			cmDNSS = cmc.getGraphicalConceptMapRef()
					.getDefaultNamedStyleSheet();
		} catch (Exception e) {
			// couldn't get style sheet... just dont add style
			// information to new graphical component
		}

		// Create an empty stylesheet if one doesn't exist
		if (cmSS == null) {
			cmSS = new StyleSheet();
		}

		// Add style sheet entries for graphical concept
		Enumeration enCMKeys = cmSS
				.getAllKeysStartingWith("nlk.base.GraphicalConcept");
		while (enCMKeys.hasMoreElements()) {
			String key = (String) enCMKeys.nextElement();
			Object value = cmSS.get(key);
			if (value != null) {
				ssNew.put(key, value);
			}
		}

		// Now remove any style sheet entries that don't need to be copied
		// at all. Just allow inheritance of their properties from the
		// defaultNamedStyleSheet object.
		if (cmDNSS != null) {
			enCMKeys = cmDNSS
					.getAllKeysStartingWith("nlk.base.GraphicalConcept");
			while (enCMKeys.hasMoreElements()) {
				String key = (String) enCMKeys.nextElement();
				ssNew.remove(key);
			}
			ssNew.setParent(cmDNSS);
		}

		gc.setStyleSheet(ssNew);
		try {
			// x and y are treated as the centre. They are clamped so the concept's left and top
			// edges are not negative. For example, a height of 60 at pt.y 20 gives y = 30.
			Rectangle r = gc.getBounds(cmc.getDrawingContext());
			gc.setX(pt.x - (1.0 * r.width) / 2 < 0 ? r.width / 2 : pt.x);
			gc.setY(pt.y - (1.0 * r.height) / 2 < 0 ? r.height / 2
					: pt.y);
		} catch (Exception xcp) {
			System.out
					.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
			xcp.printStackTrace();
		}
		CMapAddConceptEvt cme = new CMapAddConceptEvt(this);
		cme._actionId = actionId;
		cme._ge = gc;
		cme._cmapComp = cmc;
		try {
			_core.postModuleEvt(cme);
		} catch (Exception xcp) {
			System.out
					.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
			xcp.printStackTrace();
		}

		return gc;
	}

	public GraphicalConnection createGraphicalConnection(CMapComponent cmc,
			GraphicalNode gn1, GraphicalNode gn2, ObjectId actionId) {
		// This stays null if anything before the GraphicalConnection is built throws, and the
		// caller then receives null.
		GraphicalConnection gcon = null;
		try {
			Node n1 = (Node) gn1.getNodeRef();
			Node n2 = (Node) gn2.getNodeRef();

			Connection con = new Connection(n1, n2);
			gcon = new GraphicalConnection(con);

			// Create style sheet for the new graphical connection
			StyleSheet ssNew2 = new StyleSheet();
			StyleSheet cmSS2 = null;
			StyleSheet cmDNSS2 = null;
			try {
				cmSS2 = cmc.getGraphicalConceptMapRef().getStyleSheet();
				cmDNSS2 = cmc.getGraphicalConceptMapRef()
						.getDefaultNamedStyleSheet();
			} catch (Exception e) {
				// couldn't get style sheet... just dont add style
				// information to new graphical component
			}
			// Create an empty stylesheet if one doesn't exist
			if (cmSS2 == null) {
				cmSS2 = new StyleSheet();
			}

			// Add style sheet entries for graphical connection
			Enumeration enCMKeys2 = cmSS2
					.getAllKeysStartingWith("nlk.base.GraphicalConnection");
			while (enCMKeys2.hasMoreElements()) {
				String key = (String) enCMKeys2.nextElement();
				Object value = cmSS2.get(key);
				if (value != null) {
					ssNew2.put(key, value);
				}
			}
			// Now remove any style sheet entries that don't need to be copied
			// at all. Just allow inheritance of their properties from the
			// defaultNamedStyleSheet object.
			if (cmDNSS2 != null) {
				enCMKeys2 = cmDNSS2
						.getAllKeysStartingWith("nlk.base.GraphicalConnection");
				while (enCMKeys2.hasMoreElements()) {
					String key = (String) enCMKeys2.nextElement();
					ssNew2.remove(key);
				}
				ssNew2.setParent(cmDNSS2);
			}
			gcon.setStyleSheet(ssNew2);

			gcon.setFirstGraphicalNodeRef(gn1);
			gcon.setSecondGraphicalNodeRef(gn2);

			CMapAddConnectionEvt cme = new CMapAddConnectionEvt(this);
			cme._actionId = actionId;
			cme._ge = gcon;
			cme._cmapComp = cmc;
			try {
				_core.postModuleEvt(cme);
			} catch (Exception xcp) {
				System.out
						.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
				xcp.printStackTrace();
			}

		} catch (Exception xcp) {
			System.out
					.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
			xcp.printStackTrace();

		}

		return gcon;

	}

	public void handleChangeToSP(MenuItemChosenEvt evt) {

		System.out.println("In change to sp");
		CMapComponent cmc = getCMapComponent(evt);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();

		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements()) {
			Object o = (Object) en.nextElement();
			// Only connections are converted. Other selected entities are ignored.
			if (o instanceof GraphicalConnection) {
				try {
					GraphicalConnection gc = (GraphicalConnection) o;

					// create a linking phrase in the middle of the connection
					// and delete the connection

					GraphicalNode gn1 = gc.getFirstGraphicalNodeRef();
					GraphicalNode gn2 = gc.getSecondGraphicalNodeRef();

					Point p1 = new Point(gn1.getX(), gn1.getY());
					Point p2 = new Point(gn2.getX(), gn2.getY());
					Point mp = new Point(0, 0);
					// The midpoint is truncated toward zero by the int casts, so 10.5 becomes 10.
					Point2D midPt2D = CoreGraphicsUtils.getMidPoint(p1, p2);
					mp.x = (int) midPt2D.getX();
					mp.y = (int) midPt2D.getY();
					// Find all the nodes on the both sides and create connections
					Connection c = gc.getConnectionRef();
					Node n1 = c.getFirstNodeRef();
					Node n2 = c.getSecondNodeRef();

					LinkingPhrase lp = new LinkingPhrase(cm,
							"subproperty");
					Connection conn1 = new Connection(n1, lp);
					Connection conn2 = new Connection(lp, n2);
					// One action id covers the new linking phrase, both new connections and the
					// deletion of the old connection.
					ObjectId actionId = new ObjectId();
					GraphicalLinkingPhrase glp = createGraphicalLinkingPhrase(
							cmc, "subproperty", mp, actionId);

					GraphicalConnection gc1 = createGraphicalConnection(cmc,
							gn1, glp, actionId);
					GraphicalConnection gc2 = createGraphicalConnection(cmc,
							glp, gn2, actionId);

					StyleSheet s = CodeStyles.getPropertyConnectionsStyles();
					s.put("nlk.base.graphicalconnection.direction",
							Integer.valueOf(4));
					gc1.setStyleSheet(s);
					gc2.setStyleSheet(CodeStyles.getPropertyConnectionsStyles());
					// The old connection is deleted only after both replacement connections have
					// been posted. The two nodes therefore end up joined through the "subproperty"
					// phrase.
					CMapDeleteEntityEvt cmdee = new CMapDeleteEntityEvt(this);
					cmdee._actionId = actionId;
					cmdee._cmapComp = cmc;
					cmdee._ge = gc;
					try {
						_core.postModuleEvt(cmdee);
					} catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
						evtHandlersFailedXcp.printStackTrace();
					} catch (InvalidParameterXcp invalidParameterXcp) {
						invalidParameterXcp.printStackTrace();
					}

				} catch (nlk.exception.InvalidParameterXcp invalidParameterXcp) {
					invalidParameterXcp.printStackTrace();
				}

			}
		}
	}

	public void handleConceptGetURI(MenuItemChosenEvt evt) {
		CMapComponent cmc = this.getCMapComponent(evt);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();

		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements()) {
			Object o = (Object) en.nextElement();
			if (o instanceof GraphicalConcept) {
				GraphicalConcept gc = (GraphicalConcept) o;
				Concept c = gc.getConceptRef();
				System.out.println("Concept label is " + c.getLabel()
						+ " and URI is " + c.get("uri"));
			}
		}
	}

	public void handleLinkingPhraseGetURI(MenuItemChosenEvt evt) {
		CMapComponent cmc = this.getCMapComponent(evt);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();

		Enumeration en = cmc.getSelectedGraphicalEntitys();
		while (en.hasMoreElements()) {
			Object o = (Object) en.nextElement();
			if (o instanceof GraphicalLinkingPhrase) {
				GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) o;
				LinkingPhrase lp = (LinkingPhrase) glp.getLinkingPhraseRef();
				System.out.println("Linking label is " + lp.getLabel()
						+ " and URI is " + lp.get("uri"));
			}
		}
	}

	/**
	 * An event handler for new template event
	 */
	public void handleNewTemplate(MenuItemChosenEvt evt) {

		System.out.println("In TemplateMod::handleNewTemplate");

		try {

			RefactorMod refactor = RefactorMod.getRefactorMod();
			// SAVED_ONCE is removed from the new template's resource info, unlike imported maps,
			// which set it to 1.
			_gCmc = refactor.newCMap(MIMETYPE_TEMPLATE);
			_gCmc
					.getGraphicalConceptMapRef()
					.getConceptMapRef()
					.getResourceInfoRef()
					.removeTrans("SAVED_ONCE");

		} catch (Exception e) {
			System.out.println("Exception in TemplateMod::handleNewTemplate "
					+ e);
			e.printStackTrace();
		}

	}

	/**
	 * An event handler for the open template event. Does nothing.
	 */
	public void handleOpenTemplate(MenuItemChosenEvt evt) {

	}

	/**
	 * An event handler for the save template event
	 */
	public void handleSaveTemplate(MenuItemChosenEvt evt) {
		System.out.println("In Template Save...");
		// The menu container is cast to CMapComponentWndInterface. This handler therefore works
		// only from a window menu, not from a popup.
		CMapComponent cmc = ((CMapComponentWndInterface) (evt.menuContainer))
				.getCMapComponentInFocus();
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();

		// Before saving, every concept's and linking phrase's "uri" is overwritten with its
		// current label.
		Enumeration concepts = cm.getConceptRefs();
		while (concepts.hasMoreElements()) {
			Concept c = (Concept) concepts.nextElement();
			c.put("uri", c.getLabel());
		}

		Enumeration lps = cm.getLinkingPhraseRefs();
		while (lps.hasMoreElements()) {
			LinkingPhrase lp = (LinkingPhrase) lps.nextElement();
			lp.put("uri", lp.getLabel());
		}

		RefactorMod refactor = RefactorMod.getRefactorMod();

		boolean res = refactor.save(cmc, cmc.getName(), 0, false);
		if (res) {
			System.out.println("Save succeeded!");

		} else {
			System.out.println("Save failed!!");

		}

	}

	/**
	 * Returns the cmap window the menu event came from.
	 * 
	 * @param evt
	 *            the menu event
	 * @return the cmap window, or null if it can't be determined
	 */
	public CMapWnd getCMapWnd(MenuItemChosenEvt evt) {
		CMapComponent cmc = null;
		CMapWnd cw = null;
		// A popup gives its own component and window. A window menu gives the window and its
		// focused component. Any other container leaves both null.
		if (evt.menuContainer instanceof CorePopup) {
			CorePopup cpopup = (CorePopup) evt.menuContainer;
			cmc = (CMapComponent) cpopup.getPopupComponent();
			cw = (CMapWnd) cpopup.getComponentsWindow();
		} else if (evt.menuContainer instanceof CMapComponentWndInterface) {
			cw = (CMapWnd) evt.menuContainer;
			cmc = ((CMapComponentWndInterface) cw).getCMapComponentInFocus();
		}
		return cw;
	}

	/**
	 * Returns the cmap component the menu event applies to.
	 * 
	 * @param evt
	 *            the menu event
	 * @return the cmap component, or null if it can't be determined
	 */
	public CMapComponent getCMapComponent(MenuItemChosenEvt evt) {
		CMapComponent cmc = null;
		CMapWnd cw = null;
		if (evt.menuContainer instanceof CorePopup) {
			CorePopup cpopup = (CorePopup) evt.menuContainer;
			cmc = (CMapComponent) cpopup.getPopupComponent();
			cw = (CMapWnd) cpopup.getComponentsWindow();
		} else if (evt.menuContainer instanceof CMapComponentWndInterface) {
			cw = (CMapWnd) evt.menuContainer;
			cmc = ((CMapComponentWndInterface) cw).getCMapComponentInFocus();
		}
		return cmc;
	}

	public Hashtable getTemplates(String query) {

		Hashtable ht = new Hashtable();
		Vector templates = null;
		// The query is run locally. A failed query (a null result) gives an empty table.
		CMQuery.init();

		templates = CMQuery.submitLocal(query);

		if (templates == null)
			return ht;

		System.out.println("Found " + templates.size() + " templates");

		ht.clear();
		Vector templateNames = new Vector(templates.size());
		Enumeration e = templates.elements();
		while (e.hasMoreElements()) {
			SearchResult sr = (SearchResult) e.nextElement();
			String name = sr.getName();
			templateNames.add(name);

			// If two results share a name, the later one replaces the earlier, and only one entry
			// appears in the list.
			ht.put(name, sr);
		}

		return ht;
	}

	/**
	 * Keys are returned sorted in natural String order.
	 */
	public Vector getKeyVector(Hashtable ht) {
		Vector res = new Vector(ht.keySet());
		Collections.sort(res);
		return res;
	}

	public boolean makeTemplates(String query) {
		boolean res = false;
		// Clearing the flags here starts a new selection round for the waiting loop in
		// handleMiniBarClick.
		_templateSelected = _templateCancelled = false;

		_templateHt = getTemplates(query);
		Vector templateNames = getKeyVector(_templateHt);

		// The method returns true only if the query found at least one template. The box is still
		// filled and given its two control entries when none are found.
		if (templateNames.size() > 0)
			res = true;

		// The suggestion box is created once and then reused. This module registers as its
		// listener only on creation, so later calls refill it instead of adding the listener
		// again.
		if (_gSuggestedTemplates == null) {
			System.out
					.println("Creating suggestion box and adding new listener");
			_gSuggestedTemplates = new SuggestionBox(templateNames);
			_gSuggestedTemplates.addSuggestionListener(this);
		} else {
			System.out.println("Clearning suggestions and adding new ones");
			_gSuggestedTemplates.clearSuggestions();
			_gSuggestedTemplates.addAllSuggestions(templateNames);
		}

		// These two entries are added unsorted after the sorted names, so they always appear last.
		// suggestionChosen treats the strings "------" and "Cancel" as controls, not as template
		// names.
		_gSuggestedTemplates.addSuggestionNoSort("------");

		_gSuggestedTemplates.addSuggestionNoSort("Cancel");

		System.out.println("Returning");

		// If there are no suggestions then return false
		return res;
	}

	public boolean showTemplates(CMapComponent cmc, GraphicalNode gn) {
		ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef()
				.getResourceInfoRef();
		boolean res = false;

		ResourceReference ref = (ResourceReference) ri
				.get(SOURCE_ONTOLOGY_KEY);
		// A map with a source ontology lists only templates specialized for that ontology. Any
		// other map lists every template matching "template:x".
		if (ref != null) {
			res = makeTemplates(createQueryForSpecializedTemplates(ref));
		} else {

			res = makeTemplates("template:x");
		}
		if (res) {
			_gSuggestedTemplates.show((CMapWnd) cmc.getContainingCoreWnd(), gn);
			return true;
		}

		return false;
	}

	public boolean showTemplates(CMapWnd cw) {
		ResourceInfo ri = cw.getResourceInfo();
		boolean res = false;
		ResourceReference ref = (ResourceReference) ri
				.get(SOURCE_ONTOLOGY_KEY);

		if (ref != null) {
			res = makeTemplates(createQueryForSpecializedTemplates(ref));
		} else {

			res = makeTemplates("template:x");
		}
		if (res) {
			_gSuggestedTemplates.show(cw, null);
			return true;
		}

		return false;
	}

	public static String createQueryForSpecializedTemplates(
			ResourceReference myRef) {
		// A resource id R gives the query "specializedTemplate:x AND sourceOntology:R".
		return SPECIALIZED_TEMPLATE + ":x AND " + SOURCE_ONTOLOGY_KEY
				+ ":" + myRef.getResourceId().toString();

	}

	/**
	 * Handle applying the template.
	 * 
	 * @param evt
	 *            the menu event
	 */
	public void handleApplyTemplate(MenuItemChosenEvt evt) {
		// The component and window are kept in fields because the paste in copyTemplateToClipboard
		// happens later, when a template is chosen, and targets _gCmc.
		this._gCmc = this.getCMapComponent(evt);
		this._gCw = this.getCMapWnd(evt);

		// Show the template list
		showTemplates(_gCw);

	}

	public void handleAllDifferent(MenuItemChosenEvt evt) {
		handleDifferent(evt, _i18N.getString("AllDifferent"));
	}

	public void handleDisjointWith(MenuItemChosenEvt evt) {
		handleDifferent(evt, _i18N.getString("DisjointWith"));
	}

	public void handleSameAs(MenuItemChosenEvt evt) {
		handleDifferent(evt, _i18N.getString("SameAs"));
	}

	/**
	 * Handle connecting one node with the given label to all currently
	 * selected class and individual nodes
	 * 
	 * @param evt
	 *            the menu event
	 * @param differentLabel
	 *            the label of the predicate node
	 */
	private void handleDifferent(MenuItemChosenEvt evt, String differentLabel) {
		this._gCmc = this.getCMapComponent(evt);
		this._gCw = this.getCMapWnd(evt);

		Vector selectedIndividuals = new Vector();
		Enumeration e = _gCmc.getSelectedGraphicalEntitys();
		while (e.hasMoreElements()) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			// Only concepts whose node type includes "Class" or "individual" take part. If none
			// are selected, nothing happens.
			if (ge instanceof GraphicalConcept) {
				GraphicalConcept gc = (GraphicalConcept) ge;
				ExtVector originalType = Util.determineNodeType(gc);
				if (originalType.contains("Class")
						|| originalType.contains("individual")) {
					selectedIndividuals.add(gc);
				}
			}
		}
		if (selectedIndividuals.isEmpty())
			return;

		// Now, let's check all of them to see if they're already all part of an
		// All Different/Same As/Disjoint With construct by looking for nodes
		// that
		// with the 'All Different' etc. predicate coming in on the incoming
		// connection.
		// If none, then create that predicate; otherwise, just add the
		// particular selected nodes
		// to the existing predicate node.

		boolean differentNodeFound = false;
		GraphicalConcept differentNode = null;
		ObjectId contId = null;

		Vector siCopy = new Vector(selectedIndividuals);
		int gcx = 0;
		int gcy = 0;
		// These are sentinel starting values so the first node's coordinates always replace them.
		// The bounding box therefore covers exactly the selected nodes.
		int minx = 999999;
		int maxx = -999999;
		int miny = 999999;
		int maxy = -999999;

		try {
			e = siCopy.elements();
			// The loop walks siCopy rather than selectedIndividuals because nodes are removed from
			// selectedIndividuals inside it. Removing from the list being enumerated would skip
			// elements.
			while (e.hasMoreElements()) {
				GraphicalConcept gc = (GraphicalConcept) e.nextElement();
				gcx = gc.getX();
				gcy = gc.getY();
				if (gcx < minx)
					minx = gcx;
				if (gcx > maxx)
					maxx = gcx;
				if (gcy < miny)
					miny = gcy;
				if (gcy > maxy)
					maxy = gcy;
				if (contId == null)
					contId = gc.getGraphicalContainerId();
				// Any selected node that already has an incoming connection from a node labelled
				// differentLabel is dropped from the list, so it is not connected a second time.
				// If several such nodes exist, differentNode ends up as the last one found. It is
				// looked up in the graphical container of the first selected node.
				Enumeration en = gc.getConceptRef()
						.getIncomingConnectionRefs();
				while (en.hasMoreElements()) {
					Connection c = (Connection) en.nextElement();
					if (c.getFirstNodeRef().getLabel().equals(differentLabel)) {
						differentNodeFound = true;
						differentNode = (GraphicalConcept) c
								.getFirstNodeRef().getGraphicalRepRef(contId);
						selectedIndividuals.remove(gc);
					} else if (c.getSecondNodeRef().getLabel().equals(
							differentLabel)) {
						differentNodeFound = true;
						differentNode = (GraphicalConcept) c
								.getSecondNodeRef().getGraphicalRepRef(contId);
						selectedIndividuals.remove(gc);
					}
				}
			}

			// If we didn't find the different node already existing, let's
			// create one.
			if (!differentNodeFound) {
				// Post an evt to create an All Different node somewhere below
				// all the nodes
				differentNode = createGraphicalConcept(this._gCmc,
						differentLabel, new Point(minx + (maxx - minx) / 2,
								maxy + 100), new ObjectId());
				// The freshly created node is then given differentLabel through a text-change
				// event, under a separate action id.
				changeNodeText(differentNode, this._gCmc, differentLabel, new ObjectId());
			}

			e = selectedIndividuals.elements();
			while (e.hasMoreElements()) {
				GraphicalConcept gc = (GraphicalConcept) e.nextElement();
				// Connect the predicate node to the selected node.
				Connection conn1 = new Connection(differentNode
						.getConceptRef(), gc.getConceptRef());
				GraphicalConnection gConn1 = new GraphicalConnection(conn1);
				gConn1.setFirstGraphicalNodeRef(differentNode);
				gConn1.setSecondGraphicalNodeRef(gc);
				CMapAddConnectionEvt addConn1Evt = new CMapAddConnectionEvt(
						this);
				addConn1Evt._ge = gConn1;
				addConn1Evt._cmapComp = this._gCmc;
				_core.postModuleEvt(addConn1Evt);
			}

		} catch (ItemNotFoundXcp itemNotFoundXcp) {
			itemNotFoundXcp.printStackTrace();
		} catch (nlk.exception.InvalidParameterXcp invalidParameterXcp) {
			invalidParameterXcp.printStackTrace();
		} catch (InvalidParameterXcp invalidParameterXcp) {
			invalidParameterXcp.printStackTrace();
		} catch (EvtHandlersFailedXcp evtHandlersFailedXcp) {
			evtHandlersFailedXcp.printStackTrace();
		}

	}

	public void suggestionSelected(String str_sel) {

	}

	public void suggestionChosen(String str_sel) {
		System.out.println("You selected template " + str_sel);

		// The separator entry is ignored and the box stays open. Only "Cancel" hides the box
		// without choosing a template, and ends the wait in handleMiniBarClick.
		if (str_sel.equals("------"))
			return;

		if (str_sel.equals("Cancel")) {
			_gSuggestedTemplates.setVisible(false);
			_templateCancelled = true;
			return;
		}

		SearchResult selected = (SearchResult) _templateHt.get(str_sel);

		_gSuggestedTemplates.setVisible(false);

		// The flag must be set here, because handleMiniBarClick is waiting on it. Choosing
		// "------" or "Cancel" returns earlier and never sets it.
		_templateSelected = true;

		this.copyTemplateToClipboard(selected);

	}

	/**
	 * copy a template to the clipboard and paste it into the current component
	 */
	public boolean copyTemplateToClipboard(SearchResult sr) {

		// The search result must be a ResourceSearchResult. Its server, project and resource ids
		// locate the template to read.
		ResourceSearchResult rsr = (ResourceSearchResult) sr;
		ObjectId sid = new ObjectId(rsr.getSid());
		ObjectId pid = new ObjectId(rsr.getPid());
		ObjectId rid = new ObjectId(rsr.getRid());

		try {

			System.out.println("Reading template...");
			ResourceReader rr = PrivServer.getPrivServer().getResourceReader(
					pid, rid);
			if (rr == null) {
				System.out.println("Could not get resource reader for " + pid
						+ ", " + rid);
			}

			// If no reader was found, rr is null here. The resulting exception is caught below and
			// the method returns false.
			ConceptMap cm = (ConceptMap) rr.readResource();

			// from this, create cmap component...
			CMapComponent templateCMC = new CMapComponent(
					(GraphicalConceptMap) cm.getSelectedGraphicalRepRef());

			// draw the template map in a simple cmap component
			SimpleCMapComp scmc = new SimpleCMapComp((GraphicalConceptMap) cm
					.getSelectedGraphicalRepRef());
			scmc.redrawMap();

			System.out.println("Selecting all entities...");
			// now select everything in the template component
			CMapEvt sae = new CMapSelectAllEntitiesEvt();

			sae._cmapComp = templateCMC;
			try {
				_core.postModuleEvt(sae);
			} catch (Exception xcp) {
				System.out
						.println("stack trace in TemplateMod::selectAllEntities");
				xcp.printStackTrace();
			}

			// now copy the template to the clipboard
			System.out.println("Copying to clipboard...");
			CMapEvt cme = new CMapCopySelectedEvt(this);

			if (cme != null) {

				cme._cmapComp = templateCMC;

				try {
					_core.postModuleEvt(cme);
				} catch (Exception xcp) {
					System.out
							.println("stack trace in RefactorMod::copySelectedComponents");
					xcp.printStackTrace();
				}
			}

			System.out.println("Going to paste ");
			CMapEvt cme2 = null;
			// start a paste operation
			cme2 = new CMapPasteFromClipboardEvt(this);

			cme2._cmapComp = _gCmc;

			try {
				_core.postModuleEvt(cme2);
			} catch (Exception xcp) {
				System.out
						.println("stack trace in RefactorMod::copySelectedComponents");
				xcp.printStackTrace();
			}

			// This records whatever is selected in the target component after the paste.
			// handleMiniBarClick later reselects these entities.
			_copiedNodes = _gCmc.getSelectedGraphicalEntitys();

			return true;

		} catch (ResioXcp rxcp) {
			System.out.println("Error getting resource on builtin server "
					+ rxcp);
			System.out.println("Could not get resource reader for " + sid
					+ ", " + pid + ", " + rid);
			rxcp.printStackTrace();
		} catch (Exception jle) {
			System.out
					.println("CMIndex.addConceptMap: Caught an exception reading resource from  : "
							+ jle);
		} catch (Throwable e) {

		}

		return false;
	}

	/**
	 * The fields from here down are shared between menu handlers, the mini-bar handler and
	 * suggestion callbacks. They carry the target component and the selection handshake between
	 * those calls.
	 */
	Enumeration _copiedNodes = null;
	SuggestionBox _gSuggestedTemplates = null;
	volatile boolean _templateSelected = false;
	volatile boolean _templateCancelled = false;
	Hashtable _templateHt = new Hashtable();
	CMapComponent _gCmc = null;
	CMapWnd _gCw = null;

	/*****************************************************************************
	 * ********************************** Member Variables
	 ****************************************************************************/

	/** The Core interface */
	protected Core _core;

	/** The cached icon object */
	protected Image _icon = null;

	/** The internationalization (I18N) object for this module */
	private I18N _i18N;
}
