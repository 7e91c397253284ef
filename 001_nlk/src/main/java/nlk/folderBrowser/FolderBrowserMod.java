package nlk.folderBrowser;
import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuRadioButtonParams;
import core.base.MenuSeparatorParams;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;
import core.util.SysUtils;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.code.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.event.basic.UserInfoChangedEvt;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.SetUserHomeFolderEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.importResource.URLDialog;
import nlk.placeManager.PlaceManagerMod;
import nlk.placeManager.gui.GenericPKIConfigPanel;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.Mapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.HomeFolderEntry;
import nlk.util.resourceChoosers.HomeFoldersHelper;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ThumbnailEntry;
import nlk.util.resourceChoosers.ViewEntry;
import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * This module builds the menus for the "FolderBrowserWnd" window, the application Window menu, and
 * the "FolderBrowserWndPopup", "TabbedPanePopup" and "FavoritesTreePopup" popups.
 */
/**
 * Module that builds the folder browser window and wires its menus, popups and module events to
 * handle* methods named by string. Renaming such a method needs the matching name in
 * addEvtHandlers changed too.
 */
/**
 * Module behind the folder browser windows. All windows share the view nodes under _rootNodeMyView
 * and _rootNodePlacesView, so changes to those nodes must go through the models that wrap them.
 */
/**
 * This Module provides a folderbrowser given the information supplied by <code>fbHelper</code>.
 */
/**
 * A module that implements tree-style folder browsing.
 */
/** This class implements the Folder Browser module. */
public class FolderBrowserMod implements core.base.Module
{

  // Core Service
    // The Core that this Module uses
	private Core _core;
	/**
	 * This module is passed as the voter on every popup and window menu call.
	 */
    // This will help us if we need to reference "this" in an inner class
	private FolderBrowserMod _thisModule;
    /**
     * Kept in step with _folderBrowserWnds, so the helper for a window sits at the same index.
     */
	private Vector _fbHelpers;
    /**
     * Element 0 is treated as the main window by handleShowMainWindow and handleFBWndClosed.
     */
    /**
     * The first window in this vector is treated differently when a thumb is double-clicked.
     */
	/* <FolderBrowserWnd> */
	protected Vector _folderBrowserWnds;

	/** Information about this module */
	private String _moduleInfo, _version, _description, _authorEmailAddress;

  /**
   * Every label in this module is read from this bundle by key. The popup menus share keys with
   * the window menu, so one translation covers both.
   */
	/** Provides access to locale-sensitive textual info. */
	private I18N _i18N =
			new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	/** The data model behind the MyCmaps view. */
	protected SortableTreeModel _myViewModel;

	/** The data model behind the Places view. */
	protected SortableTreeModel _placesViewModel;

      /** The root of the MyView folder tree model */      
	/** The root node of the MyCmaps view. */
	protected ViewNode _rootNodeMyView;

	/** The root node of the Places view. */
	protected ViewNode _rootNodePlacesView;

  // id -> viewnode
    /**
     * Keys are ObjectId.toString(), so lookups must convert the id the same way.
     */
    // ObjectId -> ViewNode
    /**
     * Cache of view nodes, keyed by ObjectId.
     */
	/** Shared collection of tree nodes, keyed by node id. */
	private Hashtable _treeNodesCache;

      /** Maps the resourceId of a ResourceInfo to the node id */      
  // Maps resourceId to ViewNode node id
    // cache of serverId + resourceId string to node id
    // SvrId-ResId  -> ObjectId
	/** Maps resource ids to their tree nodes. */
	private Hashtable _resourceIdToNodeId;

      /** Maps the id of a ResourceInfo's folderId to the node id */      
  // Maps folderId to ViewNode id
    // cache of serverId + folderId string to node id
    // SvrId-FldrId -> ObjectId
	/** Maps folder ids to their tree nodes. */
	protected Hashtable _folderIdToNodeId;

	/** Models that share the MyCmaps view's changes. */
	protected Vector _myViewTreeModels;

	/** Models that share the Places view's changes. */
	protected Vector _placesViewTreeModels;

	protected CloudBrowserMod _cloudBrowserMod;

	private static ImageIcon
	_unknownPlaceIcon, _downPlaceIcon, _haventTriedPlaceIcon, _tryingPlaceIcon1, _tryingPlaceIcon2, _upPlaceIcon;
	private TryingPlaceIconsThread _tryingPlaceIconsThread;
	private static int
	FOLDER_BROWSER_WND_HEIGHT = 585,
	FOLDER_BROWSER_WND_POSX = 75,
	FOLDER_BROWSER_WND_POSY = 100;

	/**
	 * When set, postViewNodeSelectionEvt also prints the resource id of each selected node.
	 */
	private boolean _debug = false;

	public final static String
			KM_INFO_KEY = "knowledgeModelInfo",
			SLP_SERVICE_TYPE = "cmapV3",
			SLP_FILTER = "",
			ICONS_ONLY_KEY = "iconsOnly",
			HISTORY_LIST_KEY = "historyList";

	/** Keys of persisted module properties. */
	public final static String FAVORITES_KEY = "favorites",
			FBTREE_DEFAULT_SORT_MODE = "fbTreeDefaultSortMode";

    /**
     * Home Folder info
     */
  // Home Folders data
	/** Root node of the home folders model. */
	private ViewNode _homeFoldersRoot;
	private FBTree _homeFoldersTree;
	private SortableTreeModel _homeFoldersModel;
	private HomeFoldersHelper _homeFoldersHelper;

    private Vector _folderBrowserTabEvts = new Vector();

  /** Interface to core FolderBrowser dialogs common to every folder browser */
    // The helper that carries out the folder browsing work
    protected FBHelper _fbHelper = null;
  /** One of the folder browser windows.  All the folder browser windows share one set of menus.  The menus are accessed through _folderBrowserWnd */
    /**
     * Popups and the menu votes for the keyboard shortcuts are tied to this window.
     */
    protected FolderBrowserWnd _folderBrowserWnd;
    private Mapper _mapper;
    private ViewNode _selectedNode;
    protected SelectedNodeInfo _selectedNodeInfo;

    private String _moduleName;

    private int _maxWndIndex = 0;
    protected JTree _myViewTree;
    protected JTree _placesViewTree;

    private ResourceInfo _localRootResourceInfo = null;
    private TransferableViewNodes _tvn;
    /**
     * Static, so every instance of this module shares one private clipboard, kept apart from the
     * system clipboard.
     */
  /**
   * A private Clipboard instance, not the system clipboard. Being static, it is shared by every
   * FolderBrowserMod, so nodes cut or copied in one window can be pasted in another.
   */
	/**
	 * A private clipboard shared by all instances, separate from the system clipboard.
	 */
    /**
     * Static, so cut and paste state is shared by every instance of this module.
     */
	/**
	 * This is static, so every module instance and window shares one private clipboard rather than
	 * the system clipboard. The paste votes below look for TVN_FLAVOR or FAVORITES_FLAVOR in its
	 * contents.
	 */
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");
  /**
   * True when the clipboard content came from a cut. Paste then moves instead of copying, and
   * resets the flag.
   */
    private boolean _isCut = false;
    private boolean _enablePaste = false;

    private boolean _enablePasteFavorites = false;
    private boolean _enablePasteMyPlaces = false;
    // The popup's vote on New/New Home Folder, taken by voteOnMenuItems.
    private boolean _enableNewHomeFolder = false;

    // This is set on mousePressed and keyPressed.  This is how the class knows whether to clearSelection
    // in the mouseReleased handler or not
    private boolean _isSingleSelection = true;

    private FolderFetcher _folderFetcher;
    // Used to set or retrieve cloud account activation status from the Cmap profile.
    public static final String DEFAULT_CLOUD_ACCOUNT_ACTIVATION_ATTR = "activated";

    /**
     * Defines the child order used by every insertion path here.
     */
    private Collator _collator = new ViewNodeCollator();
    /**
     * Holds persistently-cached settings for the application.
     */
    private CMapSettings _cmapSettings;

    private HistoryList _historyList;

    /**
     * Resource windows tracked by this module. Entries are removed when a ResWnd, CMapWnd or
     * GenericResWnd closes.
     */
    // list of ResourceWnd's open in this session
    private Vector _resWnds = new Vector();

    /* Data for favorites */
  // Favorites data
    //
    // Favorites 
    //
    private DefaultTreeModel _favoritesTreeModel;
    //FB trees for Favorites view
    private Vector _favoritesTrees = new Vector();
    private String _favoritesFilename = "favorites.idx";

    private static int FOLDER_BROWSER_WND_BTNWIDTH = 90;
    private static int FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH = 30;
    private static int FOLDER_BROWSER_WND_WIDTH = 245;
    private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;

    /**
     * How far to offset the new window from the location of the
     * previous one. */
    private static final int NEW_WINDOW_OFFSET_X = 10;
    private static final int NEW_WINDOW_OFFSET_Y = 10;

    /**
     * Types of views
     */
    private final static int MY_VIEW = 1;
    private final static int PLACES_VIEW = 3;
    private final static int HISTORY_VIEW = 5;
    private final static int FAVORITES_VIEW = 4;    
    /*
     * Delay before showing the progress dialog
     * when expanding a very big or unavailable node.
     * Units are seconds.
     */
    private static final int PROGRESS_DIALOG_DELAY = 1;
  public static final String THUMBNAIL_VIEW = "thumbnailView";
  public static final String TREE_VIEW = "treeView";

  public static final String WINDOW_VIEW_KEY = "FolderBrowserMod_Window_View";

  // key is the requested view, value is the window's view index
  private Hashtable _tabViewMapping = new Hashtable();

  private static Icon _loadingIcon1;
  private static Icon _loadingIcon2;
    private ViewNode _noHomeFolderNode;
        /**
         * String literals are interned, so this monitor is shared with any other code that locks
         * the same literal.
         */
        private final String _accessHomeFolderSync = "accessHomeFolderSync";

        private boolean _accessingHomeFolder = false;

    private String mutex = "mutex";

	/**
	 * Initializes an instance of the Folder Browser Module.
	 */
	public FolderBrowserMod()
	{
		_thisModule = this;
		_moduleInfo = "Folder Browser Module";
		_version = "$Revision$";
		_description = "The folder browser enables users to browse folders " +
				"concept maps and other resources in any of the three views " +
				"called 'MyView', 'Places', and 'Category'";
		_authorEmailAddress = "devlist@mail.example";

		// Move and shrink the window when it does not fit on the screen.
		Dimension dSS = Toolkit.getDefaultToolkit().getScreenSize();
		// With the defaults the window spans 100 + 585 = 685 pixels; on a 600-pixel-high screen it
		// moves to (10, 10) and its height becomes 580. These fields are static, so the shrunk
		// values carry over to later instances.
		if ((FOLDER_BROWSER_WND_POSY + FOLDER_BROWSER_WND_HEIGHT) > dSS.height)
		{
			FOLDER_BROWSER_WND_POSX =
					FOLDER_BROWSER_WND_POSY = 10;
			FOLDER_BROWSER_WND_HEIGHT = dSS.height - 20;
		}

		// A missing icon is reported but does not stop start-up.
		try
		{
			_unknownPlaceIcon = ImageLoader.getImageAsImageIcon(this,
					"unknown_place.gif");
			_downPlaceIcon = ImageLoader.getImageAsImageIcon(this,
					"down_place.gif");
			_haventTriedPlaceIcon = ImageLoader.getImageAsImageIcon(this,
					"havent_tried_place.gif");
			_tryingPlaceIcon1 = ImageLoader.getImageAsImageIcon(this,
					"trying_place1.gif");
			_tryingPlaceIcon2 = ImageLoader.getImageAsImageIcon(this,
					"trying_place2.gif");
			_upPlaceIcon = ImageLoader.getImageAsImageIcon(this,
					"up_place.gif");
		}
		catch (Exception xcp)
		{
			// Icons assigned before the failing load keep their values. The rest stay null, or
			// keep values from an earlier instance, since the fields are static.
			xcp.printStackTrace();
		}

		// This is set in the constructor, so the static text source is in place before initialize
		// runs.
		HomeFolderNode._i18N = _i18N;
	}

	/**
	 * Initializes the module.
	 */
	public void initialize(Core core) throws Exception
	{
		// Null is rejected before any field is assigned, so a failed call leaves the module's
		// state untouched.
		if (core == null)
			throw new NullPointerException("core");

		_core = core;
		_folderBrowserWnds = new Vector();
		_fbHelpers = new Vector();
		_folderIdToNodeId = new Hashtable(200);
		_resourceIdToNodeId = new Hashtable(500);

		_rootNodeMyView = new ViewNode();
		_rootNodeMyView._label = _i18N.getString("MyCmapsRootNode");
		_rootNodeMyView.setIcon(ImageLoader.getImageAsImageIcon(_thisModule, "myView.gif"));


		_rootNodePlacesView = new ViewNode();
		_rootNodePlacesView._label = _i18N.getString("PlacesRootNode");
		_rootNodePlacesView.setIcon(ImageLoader.getImageAsImageIcon(_thisModule, "placesView.gif"));

		_treeNodesCache = new Hashtable(200);
		// The cache is keyed by the string form of the node id, so lookups must use toString as
		// well.
		_treeNodesCache.put(_rootNodeMyView.getId().toString(), _rootNodeMyView);
		_treeNodesCache.put(_rootNodePlacesView.getId().toString(), _rootNodePlacesView);


		_myViewModel = new SortableTreeModel(_rootNodeMyView, 0);
		_myViewTreeModels = new Vector();
		_myViewTreeModels.addElement(_myViewModel);
		// Each listener gets the vector of models that share one view.
		_myViewModel.addTreeModelListener
				(new PeerTreeModelListener(_myViewTreeModels));

		_placesViewModel = new SortableTreeModel(_rootNodePlacesView, 0);
		_placesViewTreeModels = new Vector();
		_placesViewTreeModels.addElement(_placesViewModel);
		_placesViewModel.addTreeModelListener
				(new PeerTreeModelListener(_placesViewTreeModels));


		_homeFoldersRoot = new ViewNode();
		// This static reference is set before the home folders model is constructed, so it is
		// already assigned while that constructor runs.
		HomeFoldersTreeModel._folderBrowserMod = this;
		_homeFoldersModel = new HomeFoldersTreeModel(_homeFoldersRoot, 0);
		// The home folders model joins the Places group, so it shares the Places view's changes.
		_placesViewTreeModels.addElement(_homeFoldersModel);
		_homeFoldersModel.addTreeModelListener
				(new PeerTreeModelListener(_placesViewTreeModels));


		// This thread animates the icons of the trying places.
		_tryingPlaceIconsThread = new TryingPlaceIconsThread();


		_cloudBrowserMod = new CloudBrowserMod(this);
	} // initialize(Core)

	public String getName()
	{
		return _moduleInfo;
	}

	public String getVersion()
	{
		return _version;
	}

	public String getDescription()
	{
		return _description;
	}

	public void registerDSTypes() throws Exception
	{
	}

	/**
	 * Registers the popup types using the Core's
	 * <code>registerPopupType</code> method.
	 *
	 * @exception Exception If the registration of a popup type fails, then
	 *                      an exception is thrown.
	 */
	public void registerPopupTypes() throws Exception
	{
		// This needs initialize to have run first, because the core is assigned only there.
		_core.registerPopupType("FolderBrowserWndPopup");
		_core.registerPopupType("TabbedPanePopup");
		_core.registerPopupType("FavoritesTreePopup");
	} // registerPopupTypes()

/**
 * Adds menu items to the menus.
 * Menu items can be added using Core.addWndMenuItem(), Core.addWndMenu(),
 * Core.addPopupMenuItem() or Core.addPopupMenu().
 * @see Core#addWndMenuItem
 * @see Core#addWndMenu
 * @see Core#addPopupMenuItem
 * @see Core#addPopupMenu
 */
public void addMenus() throws Exception {
  // Shortcuts
  KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_N, SysUtils.metaMask() + InputEvent.SHIFT_MASK);

  //FILE
  // File->New Folder
  MenuItemParams menuItemParams = new MenuItemParams(_i18N.getString("fileNewFolder"), 500, KeyEvent.VK_F, shortcut);
  // The New Folder shortcut adds SysUtils.metaMask() to SHIFT_MASK. This equals a bitwise OR only
  // while metaMask() does not itself include the Shift bit.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/New Folder", menuItemParams);
  // Each enable-voting call repeats the exact path given to addWndMenuItem, ellipsis included. The
  // path is the only link between the two calls. New Folder and Refresh pass true here, and the
  // other window items pass false.
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/New Folder", true);
  // File -----------------------------
  menuItemParams = new MenuSeparatorParams(2000);
  // Each separator in one menu gets its own path, with one more dash than the last ("File/-",
  // "File/--", "File/---"), so no two entries share a path. The number places it among its
  // siblings: 2000 falls between New Folder (500) and Open (2500).
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/-", menuItemParams);
  // File->Open
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
  // Open uses Enter with no modifier. Properties uses Alt+Enter, so the two bindings differ only
  // by the Alt mask.
  menuItemParams = new MenuItemParams(_i18N.getString("fileOpen"), 2500, KeyEvent.VK_O, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Open", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Open", false);
  // File->Close
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_W, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("fileClose"), 3000, KeyEvent.VK_C, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Close", menuItemParams);
  // File-------------------------------
  menuItemParams = new MenuSeparatorParams(4500);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/--", menuItemParams);
  // File----------------------------------
  menuItemParams = new MenuSeparatorParams(7000);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/---", menuItemParams);
  // File->Print
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_P, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("filePrint"), 9000, KeyEvent.VK_V, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Print...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Print...", false);

  //EDIT
  // Edit->Cut
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_X, SysUtils.metaMask());
  // Order numbers restart in each menu. Edit begins at 100 while File already reached 9000,
  // because the two menus are sorted separately.
  menuItemParams = new MenuItemParams(_i18N.getString("editCut"), 100, KeyEvent.VK_T, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Cut", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Cut", false);
  // Edit->Copy
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_C, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("editCopy"), 500, KeyEvent.VK_C, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Copy", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Copy", false);
  // Edit->Paste
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_V, SysUtils.metaMask());
  menuItemParams = new MenuItemParams(_i18N.getString("editPaste"), 1000, KeyEvent.VK_P, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Paste", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Paste", false);
  // Edit----
  menuItemParams = new MenuSeparatorParams(1100);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/-", menuItemParams);
  // Edit->Copy to
  menuItemParams = new MenuItemParams(_i18N.getString("editCopyTo"), 1200);
  // Copy To and Move To use the two-argument MenuItemParams constructor, so they get neither a
  // mnemonic nor a shortcut.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CopyTo", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CopyTo", false);
  // Edit->Move to
  menuItemParams = new MenuItemParams(_i18N.getString("editMoveTo"), 1300);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/MoveTo", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/MoveTo", false);
  // Edit-------------------------
  menuItemParams = new MenuSeparatorParams(2000);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/--", menuItemParams);
  // Edit->Rename
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editRename"), 2500, KeyEvent.VK_N, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Rename", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Rename", false);
  // Edit->Delete
  if (SysUtils.currentOS() == 4) {
    // When SysUtils.currentOS() returns 4, Delete is bound to meta+Backspace. Any other value gets
    // the plain Delete key.
    shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, SysUtils.metaMask());
  } else {
    shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
  }
  menuItemParams = new MenuItemParams(_i18N.getString("editDelete"), 3000, KeyEvent.VK_D, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Delete", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Delete", false);
  // Edit->Refresh
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editRefresh"), 3500, KeyEvent.VK_R, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Refresh", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Refresh", true);
  // Edit----
  menuItemParams = new MenuSeparatorParams(4000);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/---", menuItemParams);
  // Edit->Create shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("editCreateShortcut"), 4100, KeyEvent.VK_E);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CreateShortcut", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CreateShortcut", false);
  // Edit->Paste Shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("editPasteShortcut"), 4200, KeyEvent.VK_S);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/PasteShortcut", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/PasteShortcut", false);
  // Edit->Add to favorites
  menuItemParams = new MenuItemParams(_i18N.getString("editAddToFavorites"), 4300, KeyEvent.VK_A);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToFavorites", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToFavorites", false);
  // Edit->Add to my places
  menuItemParams = new MenuItemParams(_i18N.getString("addToMyPlaces"), 4400);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", false);
  // Edit----------
  menuItemParams = new MenuSeparatorParams(4500);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/----", menuItemParams);
  // Edit->Permissions
  menuItemParams = new MenuItemParams(_i18N.getString("editPermissions"), 6950, KeyEvent.VK_M);
  // Permissions uses 6950 so it lands just before Properties at 7000, after the separator at 4500.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Permissions...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Permissions...", false);
  // Edit->Properties
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
  menuItemParams = new MenuItemParams(_i18N.getString("editProperties"), 7000, KeyEvent.VK_I, shortcut);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Properties...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Properties...", false);

  //TOOLS
  MenuParams mp = new MenuParams(_i18N.getString("ToolsMenu"), Integer.parseInt(_i18N.getString("ToolsMenuOrder")), SysUtils.getKeyCode(_i18N.getString("ToolsMenuMnemonic")));
  // The Tools menu takes its label, position and mnemonic from resource strings. Integer.parseInt
  // throws NumberFormatException if "ToolsMenuOrder" is not a whole number, and that exception
  // leaves addMenus before any later menu is added.
  _core.addWndMenu(this, "FolderBrowserWnd", "Tools", mp);
  //Tools->Publish
  menuItemParams = new MenuItemParams(_i18N.getString("toolsPublish"), 500, KeyEvent.VK_P);
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Publish...", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Tools/Publish...", false);

  //WINDOW
  //Window->Show main window
  menuItemParams = new MenuItemParams(_i18N.getString("windowShowMainWindow"), 100, KeyEvent.VK_S);
  // This item goes into the application menu, so it takes no window id. Like New Folder and
  // Refresh, it registers for voting with true.
  _core.addApplicationMenuItem(this, "Window/Show main window", menuItemParams);
  _core.registerForApplicationMenuItemEnableVoting(this, "Window/Show main window", true);
  //Window->View
  mp = new MenuParams(_i18N.getString("windowView"), 125, KeyEvent.VK_V);
  // The View submenu is added before the Tree and Thumbnails items that are placed under its
  // "Window/View/" path.
  _core.addWndMenu(this, "FolderBrowserWnd", "Window/View", mp);
  // Window->View->Tree
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("viewTree"), 100, KeyEvent.VK_N, false, "View");
  // Entries that pass the same last argument ("View" here, "ArrangeIconsBy" below) belong to one
  // radio-button group.
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Tree", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Tree", false);
  // Window->View->Thumbnails
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("viewThumbnails"), 100, KeyEvent.VK_N, false, "View");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Thumbnails", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Thumbnails", false);
  //Window->Arrange icons by
  mp = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 150, KeyEvent.VK_A);
  _core.addWndMenu(this, "FolderBrowserWnd", "Window/ArrangeIconsBy", mp);
  // Window->Arrange icons by->Name
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"), 100, KeyEvent.VK_N, false, "ArrangeIconsBy");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", false);
  // Window->Arrange icons by->Type
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"), 200, KeyEvent.VK_T, false, "ArrangeIconsBy");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", false);
  // Window->Arrange icons by->Modified
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"), 300, KeyEvent.VK_M, false, "ArrangeIconsBy");
  _core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", menuItemParams);
  _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", false);
  
  //POPUP MENUS
  //New submenu
  mp = new MenuParams(_i18N.getString("popupNewMenu"), 100, KeyEvent.VK_N);
  _core.addPopupMenu(this, "FolderBrowserWndPopup", "New", mp);
  //New Folder
  menuItemParams = new MenuItemParams(_i18N.getString("popupNewFolder"), 500, KeyEvent.VK_F);
  // Popup items are only added. Unlike the window menu items, none of them registers for enable
  // voting.
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/New Folder", menuItemParams);
  //New Home Folder
  menuItemParams = new MenuItemParams(_i18N.getString("newHomeFolder"), 600, KeyEvent.VK_H);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/New Home Folder", menuItemParams);
  //Open
  menuItemParams = new MenuItemParams(_i18N.getString("fileOpen"), 500, KeyEvent.VK_O);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Open", menuItemParams);
  //Close
  menuItemParams = new MenuItemParams(_i18N.getString("fileClose"), 1000, KeyEvent.VK_C);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Close", menuItemParams);
  //Cut
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_CUT, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editCut"), 2500, KeyEvent.VK_T);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Cut", menuItemParams);
  //Copy
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editCopy"), 3000, KeyEvent.VK_Y);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Copy", menuItemParams);
  //Paste
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editPaste"), 3500, KeyEvent.VK_P);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Paste", menuItemParams);
  //--------------------
  menuItemParams = new MenuSeparatorParams(4000);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "--", menuItemParams);
  //Rename
  menuItemParams = new MenuItemParams(_i18N.getString("editRename"), 4500, KeyEvent.VK_R);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Rename", menuItemParams);
  //Delete
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
  menuItemParams = new MenuItemParams(_i18N.getString("editDelete"), 5000, KeyEvent.VK_D);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Delete", menuItemParams);
  //Shortcut submenu
  mp = new MenuParams(_i18N.getString("popupShortcutMenu"), 5500, KeyEvent.VK_H);
  _core.addPopupMenu(this, "FolderBrowserWndPopup", "Shortcut", mp);
  //Shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("popupCreateShortcut"), 100, KeyEvent.VK_C);
  // Orders inside the Shortcut submenu count from 100 again, even though the submenu itself sits
  // at 5500 in the popup.
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut", menuItemParams);
  //Paste shortcut
  menuItemParams = new MenuItemParams(_i18N.getString("popupPasteShortcut"), 500, KeyEvent.VK_P);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut", menuItemParams);
  //Add to favorites
  menuItemParams = new MenuItemParams(_i18N.getString("popupAddToFavorites"), 5600, KeyEvent.VK_A);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToFavorites", menuItemParams);
  //Add to My Places
  menuItemParams = new MenuItemParams(_i18N.getString("addToMyPlaces"), 5600, KeyEvent.VK_A);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToMyPlaces", menuItemParams);
  //--------------------
  menuItemParams = new MenuSeparatorParams(6000);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "---", menuItemParams);
  //--------------------
  menuItemParams = new MenuSeparatorParams(8000);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "----", menuItemParams);
  //Publish
  menuItemParams = new MenuItemParams(_i18N.getString("toolsPublish"), 9000, KeyEvent.VK_B);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Publish...", menuItemParams);
  //Arrange icons by
  mp = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 14500, KeyEvent.VK_A);
  // The Arrange Icons By submenu is placed at 14500 so that Permissions (14950) and Properties
  // (15000) follow it at the end of the popup.
  _core.addPopupMenu(this, "FolderBrowserWndPopup", "ArrangeIconsBy", mp);
  // Arrange icons by->Name
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"), 100, KeyEvent.VK_N, false, "ArrangeIconsBy");
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Name", menuItemParams);
  // Arrange icons by->Type
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"), 200, KeyEvent.VK_T, false, "ArrangeIconsBy");
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Type", menuItemParams);
  // Arrange icons by->Modified
  menuItemParams = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"), 300, KeyEvent.VK_M, false, "ArrangeIconsBy");
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Modified", menuItemParams);
  //Permissions
  menuItemParams = new MenuItemParams(_i18N.getString("editPermissions"), 14950, KeyEvent.VK_M);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Permissions...", menuItemParams);
  //Properties
  shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
  menuItemParams = new MenuItemParams(_i18N.getString("editProperties"), 15000, KeyEvent.VK_I);
  _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Properties...", menuItemParams);
  //TABBED PANE POPUP
  menuItemParams = new MenuItemParams(_i18N.getString("openInNewWindow"), 10);
  // The tabbed-pane popup and the favorites-tree popup are separate menu ids with their own order
  // sequences. Here the orders step by 10 from 10.
  _core.addPopupMenuItem(this, "TabbedPanePopup", "Open", menuItemParams);
  
  //FAVORITE TREE POPUP
  menuItemParams = new MenuItemParams(_i18N.getString("newFavoritesFolder"), 10);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "NewFolder", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("openFavorite"), 20);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Open", menuItemParams);
  // The favorites popup reuses the "fileClose", "editCut", "editCopy", "editPaste" and
  // "editRename" labels from the window menu. Only New Folder, Open and Delete have
  // favorites-specific keys.
  menuItemParams = new MenuItemParams(_i18N.getString("fileClose"), 30);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Close", menuItemParams);
  
  // The separators at 40 and 80 split the favorites popup into three groups: open and close,
  // clipboard, and rename and delete.
  menuItemParams = new MenuSeparatorParams(40);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "-", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editCut"), 50);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Cut", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editCopy"), 60);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Copy", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editPaste"), 70);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Paste", menuItemParams);
  menuItemParams = new MenuSeparatorParams(80);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "--", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("editRename"), 90);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Rename", menuItemParams);
  menuItemParams = new MenuItemParams(_i18N.getString("deleteFavorite"), 100);
  _core.addPopupMenuItem(this, "FavoritesTreePopup", "Delete", menuItemParams);
}

    //--------------------------------------------------------------
    // Module interface functions
    //--------------------------------------------------------------
    public void addEvtHandlers() throws Exception
    {
        //---------------------------------
        // System/Application Events
        //---------------------------------
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new WndActivatedEvt(), this,
                                "handleFBWndActivated", 9);
         // The same WndClosedEvt type is routed to different handlers depending on the window
         // name: FolderBrowserWnd here, resource windows below.
         _core.registerForWndEvt(this, "FolderBrowserWnd",
                                 new WndClosedEvt(), this,
                                 "handleFBWndClosed", 17);

        // ResWnd, CMapWnd and GenericResWnd closes all share one handler, so it must not assume
        // which of the three window kinds it is given.
        _core.registerForWndEvt(this, "ResWnd",
                                new WndClosedEvt(), this,
                                "handleResourceWndClosedEvt", 17);
        _core.registerForWndEvt(this, "CMapWnd",
                                new WndClosedEvt(), this,
                                "handleResourceWndClosedEvt", 17);
        _core.registerForWndEvt(this, "GenericResWnd",
                                new WndClosedEvt(), this,
                                "handleResourceWndClosedEvt", 17);
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new ChangeViewNodeLabelEvt(), this,
                                "handleChangeViewNodeLabelEvt", 17);
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new ChangedTabbedViewPaneEvt(), this,
                                "handleChangedTabbedViewPane", 9);
        _core.registerForWndEvt(this, "FolderBrowserWnd",
                                new DeleteViewNodesEvt(), this,
                                "handleDeleteViewNodesEvt", 17);

        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/Open", new MenuItemChosenEvt(), this,
                                        "handleFileOpen", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/New Folder", new MenuItemChosenEvt(), this,
                                        "handleNewFolder", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Cut", new MenuItemChosenEvt(), this,
                                        "handleEditCut", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Copy", new MenuItemChosenEvt(), this,
                                        "handleEditCopy", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Paste", new MenuItemChosenEvt(), this,
                                        "handleEditPaste", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/PasteShortcut", new MenuItemChosenEvt(), this,
                                        "handleEditPasteShortcut", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/CopyTo", new MenuItemChosenEvt(), this,
                                        "handleEditCopyTo", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/MoveTo", new MenuItemChosenEvt(), this,
                                        "handleEditMoveTo", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Refresh", new MenuItemChosenEvt(), this,
                                        "handleEditRefresh", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Delete", new MenuItemChosenEvt(), this,
                                        "handleEditDelete", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Permissions...", new MenuItemChosenEvt(), this,
                                        "handleEditPermissions", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Properties...", new MenuItemChosenEvt(), this,
                                        "handleEditProperties", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/CreateShortcut", new MenuItemChosenEvt(), this,
                                        "handleEditCreateShortcut", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/AddToFavorites", new MenuItemChosenEvt(), this,
                                        "handleEditAddToFavorites", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/AddToMyPlaces", new MenuItemChosenEvt(), this,
                                        "handleEditAddToMyPlaces", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Tools/Publish...", new MenuItemChosenEvt(), this,
                                        "handleToolsPublish", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Edit/Rename", new MenuItemChosenEvt(), this,
                                        "handleEditRename", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/Print...", new MenuItemChosenEvt(), this,
                                        "handleFilePrint", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "File/Close", new MenuItemChosenEvt(), this,
                                        "handleFileClose", 17);
        // Tree and Thumbnails share handleWindowView, so that handler must tell the views apart
        // from the chosen item.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/View/Tree", new MenuItemChosenEvt(), this,
                                        "handleWindowView", 9);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/View/Thumbnails", new MenuItemChosenEvt(), this,
                                        "handleWindowView", 9);
        // All three ArrangeIconsBy items share one handler, which must tell the sort key apart
        // from the chosen item.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/ArrangeIconsBy/Name", new MenuItemChosenEvt(), this,
                                        "handleArrangeIconsBy", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/ArrangeIconsBy/Type", new MenuItemChosenEvt(), this,
                                        "handleArrangeIconsBy", 17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                                        "Window/ArrangeIconsBy/Modified", new MenuItemChosenEvt(), this,
                                        "handleArrangeIconsBy", 17);

        // Registered on the application menu rather than on FolderBrowserWnd, so it does not
        // depend on that window.
        _core.registerForApplicationMenuItemEvt(this, "Window/Show main window",
                                                new MenuItemChosenEvt(), this, "handleShowMainWindow",
                                                17);
        //---------------------------------
        // Module Events
        //---------------------------------
        _core.registerForModuleEvt(this, new ResMngrReadyEvt(), this,
                                   "handleResMngrReadyEvt", 17);
        _core.registerForModuleEvt(this, new UserInfoChangedEvt(), this,
                                   "handleUserInfoChangedEvt", 17);
        _core.registerForModuleEvt(this, new GetViewNodeEvt(), this,
                                   "handleGetViewNodeEvt", 17);
        _core.registerForModuleEvt(this, new GetSelectedViewNodeEvt(), this,
                                   "handleGetSelectedViewNodeEvt", 17);
        _core.registerForModuleEvt(this, new SaveResourceRepEvt(), this,
                                   "handleSaveResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new RemoveResourceRepEvt(), this,
                                   "handleRemoveResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new CreateFolderRepEvt(), this,
                                   "handleCreateFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new SetResourceInfoRepEvt(), this,
                                   "handleSetResourceInfoRepEvt", 17);
        _core.registerForModuleEvt(this, new CopyResourceRepEvt(), this,
                                   "handleCopyResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new MoveResourceRepEvt(), this,
                                   "handleMoveResourceRepEvt", 17);
        _core.registerForModuleEvt(this, new CopyViewNodesEvt(), this,
                                   "handleCopyViewNodesEvt", 17);
        _core.registerForModuleEvt(this, new ChangeRootDirectoryEvt(), this,
                                   "handleChangeRootDirectoryEvt", 17);
        _core.registerForModuleEvt(this, new RootDirectoryChangedEvt(), this,
                                   "handleRootDirectoryChangedEvt", 17);
        _core.registerForModuleEvt(this, new ServerFoundEvt(), this,
                                   "handleServerFoundEvt", 17);
        _core.registerForModuleEvt(this, new ServerRemovedEvt(), this,
                                   "handleServerRemovedEvt", 17);
        _core.registerForModuleEvt(this, new ServerChangedEvt(), this,
                                   "handleServerChangedEvt", 17);
        _core.registerForModuleEvt(this, new NewFolderBrowserWndEvt(), this,
                                   "handleNewFolderBrowserWnd", 17);
        _core.registerForModuleEvt(this, new ShowContainingFolderEvt(), this,
                                   "handleShowContainingFolder", 17);
        _core.registerForModuleEvt(this, new SetProjectAclInfoRepEvt(), this,
                                   "handleSetProjectAclInfoRepEvt", 17);
        // This is the only module event registered with exec type 18; all others here use 17.
        _core.registerForModuleEvt(this, new ResourceWndShownEvt(), this,
                                   "handleResourceWndShownEvt", 18);
        _core.registerForModuleEvt(this, new AddFavoritesEvt(), this,
                                   "handleAddFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new CopyFavoritesEvt(), this,
                                   "handleCopyFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new MoveFavoritesEvt(), this,
                                   "handleMoveFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new DeleteFavoritesEvt(), this,
                                   "handleDeleteFavoritesEvt", 17);
        _core.registerForModuleEvt(this, new FixAndCopyResourcesEvt(), this,
                                   "handleFixAndCopyResourcesEvt", 17);
        _core.registerForModuleEvt(this, new AddFolderBrowserTabEvt(), this,
                                   "handleAddFolderBrowserTabEvt", 17);
        _core.registerForModuleEvt(this, new ChangeViewEvt(), this,
                                   "handleChangeViewEvt", 17);
        _core.registerForModuleEvt(this, new AddResourcesRepEvt(), this,
                                   "handleAddResourcesRepEvt", 17);
        _core.registerForModuleEvt(this, new SetUserHomeFolderRepEvt(), this,
                                   "handleSetUserHomeFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new CreateDefaultUserHomeFolderRepEvt(), this,
                                   "handleCreateDefaultUserHomeFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new UnsetUserHomeFolderRepEvt(), this,
                                   "handleUnsetUserHomeFolderRepEvt", 17);
        _core.registerForModuleEvt(this, new DirectoryUserInfoChangedEvt(), this,
                                   "handleDirectoryUserInfoChangedEvt", 17);
        //---------------------------------
        // Popup Menu Events
        //---------------------------------
        MenuItemChosenEvt mice =  new MenuItemChosenEvt();
        // One MenuItemChosenEvt instance and this one exec type are reused for every popup item
        // registration below.
        int execType = 17;
        // All three popups (FolderBrowserWndPopup, TabbedPanePopup, FavoritesTreePopup) send their
        // opening event to handlePopupOpenEvts with exec type 5, so that handler must tell the
        // popups apart.
        _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
                                  this, "handlePopupOpenEvts",
                                  5);
        // Every FolderBrowserWndPopup item goes to handlePopupMenuItemEvts, which must distinguish
        // the items by their path.
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Open", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Close", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "New/New Folder", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "New/New Home Folder", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Delete", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Cut", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Copy", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Paste", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Shortcut/PasteShortcut", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Permissions...", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Properties...", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Shortcut/CreateShortcut", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "AddToFavorites", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "AddToMyPlaces", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Publish...", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Rename", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "ArrangeIconsBy/Name", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "ArrangeIconsBy/Type", mice,
                                          this, "handlePopupMenuItemEvts", execType);
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "ArrangeIconsBy/Modified", mice,
                                          this, "handlePopupMenuItemEvts", execType);

        // Only the items listed in this block take part in enable voting for this popup. Close and
        // the ArrangeIconsBy items are not listed.
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Open", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "New/New Folder", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "New/New Home Folder", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Delete", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Cut", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Copy", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Paste", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Shortcut/PasteShortcut", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Permissions...", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Properties...", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Shortcut/CreateShortcut", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "AddToFavorites", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "AddToMyPlaces", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Publish...", false);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                                                   "Rename", false);

        // For the FolderBrowserWnd tabbed pane
        _core.registerForPopupEvt(this, "TabbedPanePopup", new PopupOpeningEvt(), this,
                                  "handlePopupOpenEvts", 5);
        // The tab popup's Open reuses handleNewFolderBrowserWnd, which is also the target of
        // NewFolderBrowserWndEvt. That handler therefore receives both a menu-item event and a
        // module event.
        _core.registerForPopupMenuItemEvt(this, "TabbedPanePopup", "Open", mice, this,
                                          "handleNewFolderBrowserWnd", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "TabbedPanePopup", "Open", false);

        // For the Favorites Tree
        _core.registerForPopupEvt(this, "FavoritesTreePopup", new PopupOpeningEvt(), this,
                                  "handlePopupOpenEvts", 5);
        // The favorites tree popup reuses the menu-bar handlers, so those handlers receive events
        // from both the FolderBrowserWnd menu and this popup. NewFolder and Close here have no
        // enable-voting registration.
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "NewFolder", mice, this,
                                          "handleNewFolder", execType);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Open", mice, this,
                                          "handleFileOpen", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Open", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Close", mice, this,
                                          "handleFileClose", execType);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Cut", mice, this,
                                          "handleEditCut", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Cut", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Copy", mice, this,
                                          "handleEditCopy", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Copy", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Paste", mice, this,
                                          "handleEditPaste", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Paste", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Delete", mice, this,
                                          "handleEditDelete", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Delete", false);
        _core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup", "Rename", mice, this,
                                          "handleEditRename", execType);
        _core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Rename", false);
    }

    // 2. module creates its data structures here if it has any
    public void addDSInstances() throws Exception
    {

    }

    // 3. module gets references to data structures from core here if it has any
    public void getFromCore() throws Exception
    {

    }

    // 4(Optional). exists in case more info have to be queried from other modules
    public void initCompleted()
    {
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        _historyList = (HistoryList) _cmapSettings.get("historyList");
        // No history list has been saved yet, so start from a new default one. A stored value of
        // another type would already have failed the cast above.
        if (_historyList == null) {
          // Only do this the first time.
          _historyList = new HistoryList();
        } else {
          // Force the stored history list to have at least the default length.
          int newMax = new HistoryList().getMaxEntries();
          // The stored maximum is only ever raised, never lowered. For example, a stored maximum
          // of 10 with a default of 20 becomes 20, while a stored 30 stays 30.
          if (_historyList.getMaxEntries() < newMax) {
            _historyList.setMaxEntries(newMax);
          }
        }

        // Every change to the list writes it back into the settings under "historyList". A freshly
        // created list is therefore not stored until its first change fires this listener.
        _historyList.addListDataListener(
          new HistoryList.ListDataListener() {
            public void listDataChanged() {
              _cmapSettings.put("historyList", _historyList);
            }
          }
        );

        // The helper must be obtained before initHomeFolders runs, and the home folders are
        // initialised before the browser window is built below.
        _homeFoldersHelper = HomeFoldersHelper.getInstance();

        // Force the initialization of the Home Folders (create it first if needed)
        initHomeFolders();

        // A missing "iconsOnly" setting means false.
        Boolean iconsOnlyB = (Boolean) _cmapSettings.get("iconsOnly");
        boolean iconsOnly = false;
        if (iconsOnlyB != null)
            iconsOnly = iconsOnlyB.booleanValue();

        // The window is built only after the history list, the home folders and the icons-only
        // flag are ready.
        constructFolderBrowserWnd(true,iconsOnly);

        // The id is written only when none is stored, so an existing "cloud.server.id" is never
        // overwritten here.
        String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
        if (cloudServerId == null) {
            _cmapSettings.put("cloud.server.id",CloudBrowserMod.ORIGINAL_CLOUD_SERVER_ID);
        }
    }

    // 5. prepare the module to terminate
    public boolean okToTerminate()
    {
        // Always true, so this module never blocks termination.
        return true;
    }

    public void preliminaryCleanup() throws Exception
    {

    }

    public void finalCleanup()
    {

    }

    public String getAuthorAddress()
    {
        return _authorEmailAddress;
    }

    //------------------------------------------------
    //  Event handlers
    //------------------------------------------------
    public void handleResourceWndClosedEvt(BaseEvt evt)
    {
        // This cast holds because every registration that routes to this handler (ResWnd, CMapWnd,
        // GenericResWnd) subscribes to WndClosedEvt only.
        WndClosedEvt closedEvt = (WndClosedEvt) evt;

        // removeElement drops only the first matching entry and does nothing if the window was
        // never added, so a close for an untracked window is harmless.
        _resWnds.removeElement(closedEvt._coreWnd);
    }

  public static class ChangedSortingRunnable implements Runnable {
    public ChangedSortingRunnable (DefaultTreeModel model) {
      _model = model;
    }
    private DefaultTreeModel _model;

    /**
     * Disables every PeerTreeModelListener on this model so nodeStructureChanged below does not
     * reach them, then re-enables them. The same listener array is reused for re-enabling, so
     * exactly the listeners disabled here are switched back on.
     */
    public void run () {
      // Disable my peer TreeModelListener for this master event.
      EventListener[] listeners = _model.getListeners(TreeModelListener.class);
      for (int i=0;i<listeners.length;i++) {
        if (listeners[i] instanceof PeerTreeModelListener) {
          ((PeerTreeModelListener)listeners[i]).setEnabled(false);
        }
      }

      _model.nodeStructureChanged((TreeNode)_model.getRoot());

      // Re-enable my peer TreeModelListener for this master event.
      for (int i=0;i<listeners.length;i++) {
        if (listeners[i] instanceof PeerTreeModelListener) {
          ((PeerTreeModelListener)listeners[i]).setEnabled(true);
        }
      }
    }
  }

  /**
   * Tree model that drops places whose server is not preferred before sorting. Nodes that are not
   * PlaceNodes are always kept.
   */
    // Tree model for My Places; leaves out place nodes of servers that are not preferred
  /**
   * Tree model for the My Places view. It lists only places whose ServerInfo is preferred; every
   * other node is kept and sorted as usual.
   */
    /**
     * We need to make sure that we only show PreferredServers.
     */
	/**
	 * A subclass of SortableTreeModel that renders only preferred places.
	 */
  /**
  Specialized SortableTreeModel that removes non-preferred servers
  from the places tab.
  */
  public static class MyPlacesTreeModel extends SortableTreeModel {
    public MyPlacesTreeModel (TreeNode root, int sortBy) {
      super(root, sortBy);
    }
    /**
     * Removes every PlaceNode whose server is not preferred from the caller's vector itself before
     * sorting. The caller therefore sees the filtered list, not only a sorted one.
     */
    protected void sortNodes (Vector nodes) {
      // remove all these nodes before calling sortNodes
      Iterator it = nodes.iterator();
      while (it.hasNext()) {
        TreeNode node = (TreeNode)it.next();
        if (node instanceof PlaceNode) {
          if (!((PlaceNode)node).getServerInfo().isPreferred()) {
            it.remove();
          }
        }
      }
      super.sortNodes(nodes);
    }
  }

  public void handleResourceWndShownEvt (BaseEvt evt) {
    ResourceWndShownEvt rwse = (ResourceWndShownEvt)evt;

    if (rwse._xcp != null) {
      return;
    }

    if (rwse.resInfo != null) {
      if (rwse.resInfo.getCachedServerId() != null) {
        ResourceInfo ri = rwse.resInfo;
        MIMEType mimeType = ri.getResourceMIMETypeRef();
        // For an alias, the MIME type recorded in history is the target's type. The alias is
        // resolved to its target's ResourceInfo unless the target is an external file; in that
        // case the path and reference below stay those of the alias itself.
        if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
          mimeType = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
          try {
            AliasResource alias = _folderFetcher.getAliasResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
            if (!alias.isTargetExternalFile()) {
              ri = _folderFetcher.getResourceInfo(alias.getTargetServerId(),
                                                  alias.getTargetProjectId(),
                                                  alias.getTargetResourceIdRef(),
                                                  "guest", "guest", null);
            }
          } catch (Exception xcp) {
            xcp.printStackTrace();
            return;
          }
        }

        Vector pathToResource;

        try {
          pathToResource = _folderFetcher.getFolderPath(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), false);
        } catch (Exception xcp) {
          // Error code 39 from getFolderPath queues the resource window on _resWnds instead of
          // printing the error. For any failure no history entry is added.
          if (xcp instanceof ResioXcp && ((ResioXcp)xcp).getCode() == 39) {
            // add to a pending list
            _resWnds.addElement(rwse.resWnd);
          } else {
            xcp.printStackTrace();
          }
          return;
        }

        ResourceReference rr = new ResourceReference(ri.getCachedServerId(),
                                                     ri.getCachedProjectId(),
                                                     ri.getResourceId());

        HistoryEntry entry = new HistoryEntry(rr,
                                              ri.getResourceName(),
                                              mimeType,
                                              pathToResource,
                                              new Date());
        _historyList.addEntry(entry);
      }
    }
  }

  public void handleChangeViewEvt (ChangeViewEvt evt) {
    // The requested view is translated through _tabViewMapping, and the change is always applied
    // to the first window.
    Integer realView = (Integer) _tabViewMapping.get(evt._view);
    if (realView == null) {
      System.err.println("handleChangeViewEvt: no view found for " + evt._view);
    } else {
      ((FolderBrowserWnd) _folderBrowserWnds.elementAt(0)).changeView(realView.intValue());
    }
  }

  public void handleAddFolderBrowserTabEvt (AddFolderBrowserTabEvt evt) {
    // synchronized so the event is either queued until a window
    // exists or added to the first window, never lost in between
    synchronized (_folderBrowserWnds) {
      if (_folderBrowserWnds.isEmpty()) {
        _folderBrowserTabEvts.add(evt);
      } else {
        addTab(evt._tab, evt._view);
      }
    }
  }

  /**
   * Precondition: at least one window exists. The window's returned index is stored under the
   * requested view so handleChangeViewEvt can translate it.
   */
  private void addTab (FolderBrowserTab tab, int view) {
    // maps the requested view to the index the window assigned to the tab
    int realView = ((FolderBrowserWnd) _folderBrowserWnds.elementAt(0)).addTab(tab);
    _tabViewMapping.put(view, realView);
  }

  public void handleAddResourcesRepEvt (BaseEvt evt) {
    AddResourcesRepEvt repEvt = (AddResourcesRepEvt) evt;
    AddResourcesEvt origEvt = (AddResourcesEvt) repEvt.getOriginatingEvt();
    // Only replies to requests this module sent are handled, and only the first returned identity
    // is selected.
    if (origEvt.getOriginatingModule() == this) {
      if (repEvt._resourceIdentities != null) {
        if (!repEvt._resourceIdentities.isEmpty()) {
          ResourceIdentity ident = (ResourceIdentity) repEvt._resourceIdentities.firstElement();

          ViewNode vn = getViewNodeForResource(ident._resourceInfo.getCachedServerId(),
                                               ident._resourceInfo.getResourceId());

          if (vn != null) {
            selectNodeInWindow(vn);
          }
        }
      }
    }
  }

  /**
  For all shortcuts/cmaps we need to figure out their destination.
  */
  public void handleFixAndCopyResourcesEvt (BaseEvt evt) {
    System.out.println("FBMod: handleFixAndCopyResourcesEvt");
    // create a couple of tables
    FixAndCopyResourcesEvt fixEvt = (FixAndCopyResourcesEvt)evt;

    // for resolving cmaps and shortcut destinations
    Hashtable riMap = new Hashtable();

    // collect the cmaps

    Hashtable cmapRefTable = new Hashtable();
    // riMap is keyed by resource id, and the cmap and shortcut tables by (server, project,
    // resource) reference. The path value comes from the event's map for that ResourceInfo.
    Iterator it = fixEvt._cmapsToCopy.keySet().iterator();
    while (it.hasNext()) {
      ResourceInfo ri = (ResourceInfo)it.next();
      riMap.put(ri.getResourceId(), ri);


      ResourceReference resRef = new ResourceReference(ri.getCachedServerId(),
                                                       ri.getCachedProjectId(),
                                                       ri.getResourceId());

      String path = (String)fixEvt._cmapsToCopy.get(ri);
      FBHelper.NameAndPath nap = new FBHelper.NameAndPath(ri.getResourceName(), null, ri.getResourceName(), path, ri.getResourceMIMETypeRef());
      cmapRefTable.put(resRef, nap);
    }

    Hashtable shortcutRefTable = new Hashtable();
    it = fixEvt._shortcutsToCopy.keySet().iterator();
    while (it.hasNext()) {
      ResourceInfo ri = (ResourceInfo)it.next();

      riMap.put(ri.getResourceId(), ri);

      ResourceReference resRef = new ResourceReference(ri.getCachedServerId(),
                                                       ri.getCachedProjectId(),
                                                       ri.getResourceId());

      String path = (String)fixEvt._shortcutsToCopy.get(ri);
      FBHelper.NameAndPath nap = new FBHelper.NameAndPath(ri.getResourceName(), null, ri.getResourceName(), path, ri.getResourceMIMETypeRef());
      shortcutRefTable.put(resRef, nap);
    }

    Vector exceptions = new Vector();
    Vector successfullyCopiedRIs = new Vector();
    FixAndCopyResourcesRepEvt repEvt = new FixAndCopyResourcesRepEvt(_thisModule, successfullyCopiedRIs, exceptions);


    // then we create our mapping tables and fix

    Hashtable shortcutsToCmaps = new Hashtable();
    Hashtable shortcutsToFixLater = new Hashtable();
    try {
      // first copy the shortcuts
      Hashtable successfullyCopiedShortcuts = new Hashtable();

      if (shortcutRefTable.size() > 0) {
        // Shortcuts are copied first. fixAndCopyShortcuts fills shortcutsToFixLater, and those
        // entries are copied in a second pass after the cmaps, with empty cmap tables.
        successfullyCopiedShortcuts = _fbHelper.fixAndCopyShortcuts(shortcutRefTable, cmapRefTable,
                                                                  shortcutsToCmaps, shortcutsToFixLater,
                                                                  fixEvt._idMap,
                                                                  riMap,
                                                                  fixEvt._dstServerId, fixEvt._dstFolderId,
                                                                  false, (CoreProgressDialog)fixEvt._pr, false);
        System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied shortcuts");
      }

      // then do all the cmaps
      Hashtable successfullyCopiedCMaps = new Hashtable();

      if (cmapRefTable.size() > 0) {
        successfullyCopiedCMaps = _fbHelper.fixAndCopyCMaps(cmapRefTable,
                                                          fixEvt._idMap,
                                                          riMap,
                                                          fixEvt._dstServerId, fixEvt._dstFolderId,
                                                          false, (CoreProgressDialog)fixEvt._pr, false, fixEvt._origSaveEvts);
       System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied cmaps");
      }


      // then put the shortcuts that were deferred above
      if (shortcutsToFixLater.size() > 0) {
        // successfullyCopiedShortcuts starts as an empty table, so putAll works even when the
        // first shortcut pass was skipped.
        successfullyCopiedShortcuts.putAll(_fbHelper.fixAndCopyShortcuts(shortcutsToFixLater, new Hashtable(),
                                                                         new Hashtable(), new Hashtable(),
                                                                         fixEvt._idMap,
                                                                         riMap,
                                                                         fixEvt._dstServerId, fixEvt._dstFolderId,
                                                                         false, (CoreProgressDialog)fixEvt._pr, false));
      }

      // lastly fix the folder references
      if (fixEvt._foldersToFix.size() > 0) {
        _fbHelper.fixFolderRefs(fixEvt._foldersToFix, fixEvt._idMap,
                               fixEvt._dstServerId, fixEvt._dstFolderId,
                               (CoreProgressDialog)fixEvt._pr, false);
       System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied folder refs");
      }


      // create successfullyCopiedRIs from successfullyCopiedShortcuts and successfullyCopiedCMaps

      Vector successfullyCopiedRefs = new Vector();
      successfullyCopiedRefs.addAll(successfullyCopiedShortcuts.keySet());
      successfullyCopiedRefs.addAll(successfullyCopiedCMaps.keySet());

      it = successfullyCopiedRefs.iterator();
      while (it.hasNext()) {
        ResourceReference ref = (ResourceReference)it.next();
        // Copied references are mapped through _idMap to their destination id, and riMap is then
        // looked up by that destination id. A reference with no mapping or no ResourceInfo is
        // logged and left out of the reply.
        ObjectId dstResourceId = (ObjectId)fixEvt._idMap.get(ref.getResourceId());
        if (dstResourceId != null) {
          ResourceInfo ri = (ResourceInfo)riMap.get(dstResourceId);
          if (ri != null) {
            successfullyCopiedRIs.add(ri);
          } else {
            System.err.println("handleFixAndCopyResources: could not find RI for " + dstResourceId);
          }
        } else {
          System.err.println("handleFixAndCopyResources: could not find destination rid for " + ref.getResourceId());
        }
      }
    } catch (Exception xcp) {
      // Any failure stops the remaining steps and is recorded in the reply, which is posted in
      // every case, so the requester always gets an answer.
      exceptions.add(xcp);
      xcp.printStackTrace();
    }

    System.out.println("FBMod: handleFixAndCopyResourcesEvt, about to post reply");
    fixEvt.reply(repEvt);
  }

  /**
  Just do a soft update on the viewnode
  */
  public void handleSetProjectAclInfoRepEvt(BaseEvt evt) {
    SetProjectAclInfoRepEvt repEvt = (SetProjectAclInfoRepEvt)evt;

    // Failed ACL updates leave the view untouched.
    if (repEvt._exception != null) {
      return;
    }

    SetProjectAclInfoEvt origEvt = (SetProjectAclInfoEvt)repEvt.getOriginatingEvt();

    // got id of node representing folder id
    ObjectId nodeId = (ObjectId)_folderIdToNodeId.get(origEvt._serverId.toString() + origEvt._folderId.toString());

    if (nodeId != null) {
      // should grab node from treenodescache and then refresh.
      ViewNode vn = (ViewNode)_treeNodesCache.get(nodeId.toString());

      if (vn != null) {
        _fbHelper.refreshFolder(vn, null);
      }
    }
  }

  public void handleDeleteViewNodesEvt (BaseEvt evt) {
    DeleteViewNodesEvt dvne = (DeleteViewNodesEvt) (Object) evt;
    if (dvne._nodeIds != null) {
      Vector nodes = new Vector(dvne._nodeIds.size());

      Iterator it = dvne._nodeIds.iterator();
      while (it.hasNext()) {
        ObjectId id = (ObjectId) it.next();
        ViewNode vn = (ViewNode) getViewNode(id);
        nodes.addElement(vn);
      }

      // The node list is pruned by removeDescendants before any deletion, so each remaining node
      // is removed through removeViewNode exactly once.
      removeDescendants(nodes);

      CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("deleteProgressTitle"), "", null,
                          1, _folderBrowserWnd, true);
      // A single-step progress dialog; only its upper message changes per node, and it is disposed
      // after the last removal.
      dlg.showDialog(0, true, 1);

      Iterator nodesIt = nodes.iterator();
      while (nodesIt.hasNext()) {
        ViewNode vn = (ViewNode)nodesIt.next();

        String arguments[] = {vn._label};
        dlg.updateUpperMessage(_i18N.getString("deleteProgressText", arguments));

        ResourceInfo ri;
        // Any node that is not a FolderNode is cast to ResourceNode, so another ViewNode type here
        // throws ClassCastException.
        if (vn instanceof FolderNode) {
          ri = ((FolderNode)vn).getResourceInfo();
        } else {
          ri = ((ResourceNode)vn).getResourceInfo();
        }

        _fbHelper.removeViewNode(vn.getId(), ri);
      }

      dlg.dispose();

    }
  }

  /**
  Re-sorts the currently showing trees, or the view models when
  thumbnails are showing.
  */
  public void handleArrangeIconsBy(MenuItemChosenEvt evt) {
    // Get the currently showing trees.
    HashSet trees = new HashSet(3);
    trees.addAll(_folderBrowserWnd.getTrees(1));
    trees.addAll(_folderBrowserWnd.getTrees(3));

    // Set up a map of models->trees so that we get rid of duplicates.
    HashMap modelMap = new HashMap();
    if (!trees.isEmpty()) {
      Iterator it = trees.iterator();
      while (it.hasNext()) {
        JTree t = (JTree)it.next();
        modelMap.put(t.getModel(), t);
      }
    } else {
      // this happens if the views are thumbnails
      HashSet models = new HashSet(3);
      models.addAll(_folderBrowserWnd.getViewModels(1));
      models.addAll(_folderBrowserWnd.getViewModels(3));
      Iterator it = models.iterator();
      while (it.hasNext()) {
        modelMap.put(it.next(), null);
      }
    }

    int sort = -1;
    if (evt.menuSpec.indexOf("ArrangeIconsBy/Name") >= 0) {
      sort = 0;
    } else if (evt.menuSpec.indexOf("ArrangeIconsBy/Type") >= 0) {
      sort = 1;
    } else if (evt.menuSpec.indexOf("ArrangeIconsBy/Modified") >= 0) {
      sort = 2;
    }
    // A menu spec matching none of the three options changes no model.
    if (sort < 0) {
      System.err.println("unsupported menu option: " + evt.menuSpec);
      return;
    }

    Iterator it = modelMap.keySet().iterator();
    while (it.hasNext()) {
      SortableTreeModel model = (SortableTreeModel)it.next();
      JTree t = (JTree)modelMap.get(model);

      // Choosing the metric already in use toggles the direction instead of re-sorting. Choosing
      // Name, Type or Modified maps to sort codes 0, 1 and 2.
      if (model.getSortBy() != sort) {
        model.sortBy(sort);
      } else {
        // the same metric was used for sorting; toggle sort dir.
        model.toggleSortDirection();
      }

      // Expanded paths and selection are captured before the structure change, so they can be
      // reapplied to the tree afterwards.
      Vector expandedPaths = null;
      TreePath[] selectionPaths = null;
      if (t != null) {
        expandedPaths = _fbHelper.getExpandedPaths(t);
        selectionPaths = t.getSelectionPaths();
      }

      try {
        // notify listeners of the new structure on the event thread
        SwingUtilities.invokeAndWait(new ChangedSortingRunnable(model));

        if (t != null) {
          _fbHelper.setExpandedPaths(expandedPaths, t);
          t.addSelectionPaths(selectionPaths);
        }
      } catch (Exception xcp) {
        xcp.printStackTrace();
      }
    }
  }

  public void handleWindowView (MenuItemChosenEvt evt) {
    // Only the first window saves its view type to _cmapSettings. It is saved even when nothing
    // changed; secondary windows switch without saving.
    if (_folderBrowserWnd == (FolderBrowserWnd) _folderBrowserWnds.elementAt(0)) {
      // special code for first window

      Vector myViewTrees = _folderBrowserWnd.getTrees(1);
      String viewType;

      if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) {

        // An empty tree list for this view means thumbnails are already showing.
        if (myViewTrees.size() > 0) {
          // trees showing at the moment
          setPlacesViewThumbs(true);
          _folderBrowserWnd.setMyViewComponent(createThumbTable((DefaultTreeModel) _myViewTree.getModel(), _fbHelper));
          _fbHelper.startGetThumbnails(_rootNodeMyView.getChildRIs(), 1);
        } else {
          // thumbnails are showing, do nothing
          System.out.println("handleWindowView: no change");
        }
        viewType = THUMBNAIL_VIEW;

      } else {
        // tree view
        if (myViewTrees.size() == 0) {
          // thumbnails showing, switch to trees
          setPlacesViewThumbs(false);
          // The root is expanded before the tree is shown again.
          _myViewTree.expandPath(new TreePath(_myViewModel.getRoot()));
          _folderBrowserWnd.setMyViewComponent(_myViewTree);
        } else {
          System.out.println("handleWindowView: no change");
        }
        viewType = TREE_VIEW;
      }

      _cmapSettings.put(WINDOW_VIEW_KEY, viewType);

    } else {
      // secondary window
      JComponent c = _folderBrowserWnd.getComponentShowing();
      if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) {
        if (c instanceof FBTree) {
          FBTree tree = (FBTree)c;
          DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
          ViewNode rootNode = (ViewNode) treeModel.getRoot();
          // rootNode may be a subtree root, so getRoot climbs to the top node to decide whether
          // this component shows the my-view tree or places.
          ViewNode realRoot = (ViewNode) rootNode.getRoot();
          if (realRoot == _rootNodeMyView) {
            _folderBrowserWnd.setMyViewComponent(createThumbTable(treeModel, _fbHelper));
            _folderBrowserWnd.setThumbnailView(true);

            _fbHelper.startGetThumbnails(rootNode.getChildRIs(), 1);
          } else {
            // make thumbnails for places
            setPlacesViewThumbs(true);
          }

        } else {
          // thumbnails are showing, do nothing
          System.out.println("handleWindowView: no change");
        }
      } else {

        // tree view
        if (c instanceof FBThumbTable) {
          FBThumbTable table = (FBThumbTable)c;
          DefaultTreeModel treeModel = (DefaultTreeModel) table.getTreeModel();
          ViewNode rootNode = (ViewNode) treeModel.getRoot();
          ViewNode realRoot = (ViewNode) rootNode.getRoot();
          if (realRoot == _rootNodeMyView) {
            FBTree tree = createFBTree(treeModel, _fbHelper);
            _folderBrowserWnd.setMyViewComponent(tree);
            _folderBrowserWnd.setThumbnailView(false);
          } else {
            // trees showing for places, set em back
            setPlacesViewThumbs(false);
          }
        } else {
          System.out.println("handleWindowView: no change");
        }
      }
    }
  }

  /**
  * Switches the places views between thumbnails and trees and starts
  * fetching thumbnails for the places and home folder nodes.
  */
  private void setPlacesViewThumbs (boolean thumbs) {
    Vector models = _folderBrowserWnd.getViewModels(3);

    // Exactly two places models are expected, one of them a MyPlacesTreeModel; otherwise nothing
    // changes. The home folders model is handled separately as the third component.
    if (models.size() != 2) {
      System.err.println("setPlacesViewThumbs: Unexpected number of places models " + models.size());
      return;
    }

    DefaultTreeModel model1 = (DefaultTreeModel)models.elementAt(0);
    DefaultTreeModel model2 = (DefaultTreeModel)models.elementAt(1);

    DefaultTreeModel myPlacesModel, allPlacesModel;

    if (model1 instanceof MyPlacesTreeModel) {
      myPlacesModel = model1;
      allPlacesModel = model2;
    } else {
      if (model2 instanceof MyPlacesTreeModel) {
        myPlacesModel = model2;
        allPlacesModel = model1;
      } else {
        System.err.println("setPlacesViewThumbs: did not find MyPlacesTreeModel");
        return;
      }
    }

    if (thumbs) {
      _folderBrowserWnd.setPlacesComponents(createThumbTable(myPlacesModel, _fbHelper),
                                            createThumbTable(allPlacesModel, _fbHelper),
                                            createThumbTable(_folderBrowserWnd.getHomeFoldersModel(), _fbHelper));
      _folderBrowserWnd.setThumbnailView(true);
    } else {
      _folderBrowserWnd.setPlacesComponents(createFBTree(myPlacesModel, _fbHelper),
                                            createFBTree(allPlacesModel, _fbHelper),
                                            createFBTree(_folderBrowserWnd.getHomeFoldersModel(), _fbHelper));
      _folderBrowserWnd.setThumbnailView(false);
    }

    ViewNode modelRoot = (ViewNode)myPlacesModel.getRoot();
    // Thumbnails are fetched from the my-places root unless it is a root node; then the all-places
    // root is tried, and nothing is fetched if that is a root node too. This runs when switching
    // either way.
    if (modelRoot.isRoot()) {
      modelRoot = (ViewNode)allPlacesModel.getRoot();
    }

    if (!modelRoot.isRoot()) {
      _fbHelper.startGetThumbnails(modelRoot.getChildRIs(), 3);
    }

    // if there's a folder in the home folders tab, get its thumbnails too
    ViewNode homeFolderRoot = (ViewNode)_folderBrowserWnd.getHomeFoldersModel().getRoot();
    // Home folder thumbnails are fetched only when the home folders root is a HomeFolderNode with
    // a folder peer.
    if (homeFolderRoot instanceof HomeFolderNode) {
      FolderNode folderNode = ((HomeFolderNode)homeFolderRoot).getFolderNodePeer();
      if (folderNode != null) {
        _fbHelper.startGetThumbnails(folderNode.getChildRIs(), 3);
       }
    }
  }

    private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener {
	private FBThumbTable _table;

	/*--------------------------------------------------------------------------
	// ctor
	//------------------------------------------------------------------------*/
	public ThumbTableSelListener(FBThumbTable table) {
	    _table = table;
	}

	/*--------------------------------------------------------------------------
	// selectionChanged
	//------------------------------------------------------------------------*/
	public void selectionChanged() {
	    // Only the thumbnail table currently showing in the active window reports its selection.
	    if (_table == _folderBrowserWnd.getComponentShowing()) {
		ViewNode vn = _table.getSelectedViewNode();
		if (vn == _noHomeFolderNode) {
			// The placeholder node starts home folder access instead of being selected.
		    new Thread() {
			public void run() {
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    _table.clearSelection();
				}});

			    handleAccessHomeFolderNodeClicked();
			}}.start();		    
		} else {
		    postViewNodeSelectionEvt(vn);
		}
	    }
	}
    }

  /*--------------------------------------------------------------------------
  // createThumbTable
  //------------------------------------------------------------------------*/
  private FBThumbTable createThumbTable(DefaultTreeModel treeModel, FBHelper fbHelper) {
      ThumbTableModel tableModel = new ThumbTableModel();
      FBThumbTable table = new FBThumbTable(tableModel, treeModel, fbHelper);
      ThumbTreeModelListener listener = new ThumbTreeModelListener(tableModel, table);
      tableModel.setViewEntries(listener.getViewEntries(treeModel, table));
      treeModel.addTreeModelListener(listener);
      table.getThumbSelectionModel().addThumbSelectionListener(new ThumbTableSelListener(table));
      table.addMouseListener(new ThumbTableMouseListener());
      table.addKeyListener(new MyKeyListener());

      return table;
  }

    /*--------------------------------------------------------------------------
  // handleFBWndActivated
  //------------------------------------------------------------------------*/
    public void handleFBWndActivated(BaseEvt evt) throws Exception {
	int index;
	
	WndActivatedEvt wae = (WndActivatedEvt)evt;
	_folderBrowserWnd = (FolderBrowserWnd)wae._coreWnd;
	System.out.println("HandleFBWndActivated:: window title = " + _folderBrowserWnd.getTitle());
	
	// If the window is not registered, _fbHelper keeps the previous window's helper.
	index = _folderBrowserWnds.indexOf(_folderBrowserWnd);
	if (index > -1) {
	    _fbHelper = (FBHelper)_fbHelpers.elementAt(index);
	} else {
	    System.out.println("FBMod::handleFBWndActivated:window not found in vector!");
	}
	
	// Re-posts the selection so the menus reflect the newly active window.
	handleChangedTabbedViewPane(new BaseEvt());
    }

    /* ------------------------------------------------------------------------
     * -- handleFBWndClosed ------------------------------------------------------------*/
    public void handleFBWndClosed(BaseEvt evt) throws Exception {
        int index;

        WndClosedEvt wce = (WndClosedEvt) evt;
        FolderBrowserWnd wnd = (FolderBrowserWnd) wce._coreWnd;

        // Fall back to the main window when the active window is closed.
        if (wnd == _folderBrowserWnd) {
            _folderBrowserWnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(0);
        }

        index = _folderBrowserWnds.indexOf(wnd);
        if (index > -1) {
            JComponent comp = wnd.getComponentShowing();
            TreeModel tm = null;

            if (comp instanceof FBTree) {
                tm = ((JTree) comp).getModel();
            } else if (comp instanceof FBThumbTable) {
                tm = ((FBThumbTable) comp).getTreeModel();
            }

            // The closing window's model is dropped from whichever list holds it.
            if (tm != null) {
                if (_myViewTreeModels.contains(tm)) {
                    _myViewTreeModels.removeElement(tm);
                                    } else if (_placesViewTreeModels.contains(tm)) {
                    _placesViewTreeModels.removeElement(tm);
                }
            }

            // Both vectors lose the same index, which keeps windows and helpers aligned.
            _folderBrowserWnds.removeElementAt(index);
            _fbHelpers.removeElementAt(index);
        } else {
            System.out.println("FBMod::handleFBWndClosed:window not found in vector!");
        }
    }

  /*--------------------------------------------------------------------------
  // handleChangedTabbedViewPane
  //------------------------------------------------------------------------*/
    public void handleChangedTabbedViewPane(BaseEvt evt) throws Exception {
	ViewNode vn = null;
	JTree t = null;
	JComponent component;
	boolean fbView = false;
	
	System.out.println("View pane changed");
	
	component = _folderBrowserWnd.getComponentShowing();
	if (component instanceof FBTree) {
	    fbView = true;
	    t = (JTree)_folderBrowserWnd.getComponentShowing();
	    if (t != null) {
              // An empty tree selection stands for the tree's root.
              if (t.isSelectionEmpty()) {
		  vn = (ViewNode)((JTree)t).getModel().getRoot();
	      } else  {
	            TreePath[] tp = t.getSelectionPaths();
	            vn = (ViewNode) tp[tp.length - 1].getLastPathComponent();
	            
	            // now get lead select path:
	              
	        vn = (ViewNode) t.getLeadSelectionPath().getLastPathComponent();
	            System.out.println("lead selection path = " + vn);
	            System.out.println("plain selection path = " + t.getSelectionPath());
	            for (int i = 0; i < tp.length; i++) System.out.println("selected path: " + tp[i]);
	      }
	    }
	} else if (component instanceof FBThumbTable) {
	    fbView = true;
	    vn = ((FBThumbTable)component).getSelectedViewNode();
	}

	// The thumbnail button is enabled only for tree or thumbnail views. Other views post a null
	// selection.
	_folderBrowserWnd.setThumbnailBtnEnabled(fbView);
	postViewNodeSelectionEvt(vn);
  }

    /* -- handleShowMainWindow ------------------------------------------------------------
     * brings main window of folder browser to front.
     */
    public void handleShowMainWindow(BaseEvt evt) throws Exception {
        FolderBrowserWnd mainWnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(0);
        if (mainWnd.isShowing()) {
            mainWnd.toFront();
        } else {
            mainWnd.setVisible(true);
        }
    }

  /*--------------------------------------------------------------------------
  // handleFileOpen
  //------------------------------------------------------------------------*/
    public void handleFileOpen(BaseEvt evt) throws Exception {
	ViewNode selection;
	Component component;
	
	// Without a selected node, the action depends on the kind of component showing: a tree or
	// thumbnail table, a history table, or a favorites tree.
	if (_selectedNodeInfo == null) {
	    component = _folderBrowserWnd.getComponentShowing();
	    if(component instanceof FBTree || component instanceof FBThumbTable){
		if (component instanceof FBTree) {
		    selection = (ViewNode) ((FBTree) component).getLastSelectedPathComponent();
		} else {
		    selection = ((FBThumbTable) component).getSelectedViewNode();
		}
		
		// The not-reachable placeholder acts for its parent home folder.
		if (selection != null && selection.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ) {
		    selection = (HomeFolderNode)selection.getParent();
		}
		
		if (selection != null && selection instanceof PlaceNode && 
                    //place is not up											
                    !((( PlaceNode )selection ).getServerInfo() ).getStatus().equals( "up" )) { 
                    PlaceNode pn = (PlaceNode)selection;
                    // While the status is "trying" a retry thread is already running, so no second
                    // one is started.
                    if ( !pn.getServerInfo().getStatus().equals( "trying" ) ) {
                        // place is not up, haven't started retry thread yet
                        TryDownPlaceThread tryDownThread = new TryDownPlaceThread( pn );
                        tryDownThread.start();
                    }                    
                    // status is "trying": a retry is already running
		} else if (selection instanceof HomeFolderNode) {
                    CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("getHomeFolderInfoTitle"), 
                        _i18N.getString("getHomeFolderInfoText", new String[] {selection.getLabel()}), null,
                        1, _folderBrowserWnd, true);
                    dlg.showDialog(0, true, 1);

                    // The progress dialog is disposed on both the success path and the failure
                    // path.
                    try {
                        initHomeFolderNode((HomeFolderNode)selection, dlg, true);
                        dlg.dispose();
                    } catch (Exception xcp) {
                        dlg.dispose();

                        _fbHelper.showException(_i18N.getString("getHomeFolderInfoErrorTitle"),
                        _i18N.getString("getHomeFolderInfoErrorText", new String[] {selection.getLabel()}),
                            xcp, false);
                    }
		} else {
		    handleNewFolderBrowserWnd(new MenuItemChosenEvt("Open", null));
		}
	    } else {
		if (component instanceof JTable) {
		    JTable historyTable = (JTable)component;
		    
		    int row = historyTable.getSelectedRow();
		    // With no row selected, this falls back to opening a new window.
		    if (row >= 0) {
			HistoryTableModel model = (HistoryTableModel)historyTable.getModel();
			HistoryEntry entry = model.getEntryForRow(row);
			_fbHelper.openResource(entry._resourceName, entry._ref.getServerId(), 
			    entry._ref.getProjectId(), entry._ref.getResourceId());
		    }  else {
			MenuItemChosenEvt mice = new MenuItemChosenEvt();
			mice.menuSpec = "Open";
			handleNewFolderBrowserWnd(mice);
		    }
		} else if (component instanceof FavoritesTree) {
		    FavoritesTree t = (FavoritesTree)component;

		    Object obj = t.getLastSelectedPathComponent();
		    if (obj instanceof FavoritesEntryNode) {
			FavoritesEntryNode entry = (FavoritesEntryNode)obj;
			if (entry._mimeType.getMajorType().equals("x-nlk-project")) {
			    NewFolderBrowserWndEvt fbWndEvt = new NewFolderBrowserWndEvt(_thisModule, entry._ref.getServerId(),
			        entry._ref.getProjectId(), entry._ref.getResourceId());
			    // Posts the event and waits for the single expected reply. A non-null _xcp in the
			    // reply means the window could not be opened.
			    EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
			    eventSync.addEventToPost(fbWndEvt);
			    eventSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
			    eventSync.setNrExpectedReplies(1);
			    eventSync.setTimeout(-1);
			    eventSync.go(0, 0x11);

			    NewFolderBrowserWndRepEvt repEvt =(NewFolderBrowserWndRepEvt) eventSync.getReplyEvent();
			    if (repEvt._xcp != null) {
			        String[] args = new String[1];
				args[0] = entry.getName();
				
				_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
				_i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
			    }
			} else {
			    _fbHelper.openResource(entry.getName(), entry._ref.getServerId(), entry._ref.getProjectId(),
			        entry._ref.getResourceId());
			}
		    } else if (obj instanceof FavoritesPlaceNode) {
		        FavoritesPlaceNode fpn = (FavoritesPlaceNode)obj;
			NewFolderBrowserWndEvt fbWndEvt = new NewFolderBrowserWndEvt(_thisModule, fpn.getServerInfo());
			EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
			eventSync.addEventToPost(fbWndEvt);
			eventSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0, 0x11);

			NewFolderBrowserWndRepEvt repEvt =(NewFolderBrowserWndRepEvt) eventSync.getReplyEvent();
			if (repEvt._xcp != null) {
			    String[] args = new String[1];
			    args[0] = fpn.getName();
				
			_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
			    _i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
			}
		    } else {
			MenuItemChosenEvt mice = new MenuItemChosenEvt();
			mice.menuSpec = "Open";
			handleNewFolderBrowserWnd(mice);
		    }
		}
	    }
	} else {
	    ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (vn instanceof ResourceNode) {
		_fbHelper.openNode(vn);
	    } else {
		// A plain BaseEvt takes the final branch of handleNewFolderBrowserWnd, which uses
		// _selectedNodeInfo and the Arrange Icons menu state.
		this.handleNewFolderBrowserWnd(new BaseEvt());
	    }
	}
  }

    /*--------------------------------------------------------------------------
     * handleShowContainingFolder
     *------------------------------------------------------------------------*/
    public void handleShowContainingFolder(BaseEvt evt) {
        ShowContainingFolderRepEvt repEvt = new ShowContainingFolderRepEvt(_thisModule, null);

        ObjectId serverId, folderId, resourceId;
        // Ids come from the event when there is one. Otherwise they come from the current
        // selection. With neither, nothing happens and nothing is replied.
        if (evt instanceof ShowContainingFolderEvt) {
            ShowContainingFolderEvt showEvt = (ShowContainingFolderEvt)evt;
            serverId = showEvt._serverId;  folderId = showEvt._folderId; resourceId = showEvt._resourceId;
        } else {
            if (_selectedNodeInfo == null) {
                return;
            }

            ResourceInfo ri = _selectedNodeInfo._resourceInfo;
            serverId = ri.getCachedServerId();  folderId = ri.getCachedProjectId(); resourceId = ri.getResourceId(); 
        }
        
        Iterator it = _folderBrowserWnds.iterator();
        FolderBrowserWnd fbWnd = null;  ViewNode parent = null; FBTree tree = null;
        while (it.hasNext()) {
            FolderBrowserWnd wnd = (FolderBrowserWnd)it.next();
            if (!(wnd.getComponentShowing() instanceof FBTree)) {
                continue;
            }
            
            FBTree t = (FBTree)wnd.getComponentShowing();
            ViewNode root = (ViewNode)((DefaultTreeModel)t.getModel()).getRoot();
            ResourceInfo rootRI = null;
            if (root instanceof PlaceNode) {
                rootRI = ((PlaceNode)root).getPlaceInfo().getRootFolderInfo();
            } else if (root instanceof FolderNode) {
                rootRI = ((FolderNode)root).getResourceInfo();
            } else if (root == _rootNodeMyView) {
                rootRI = _localRootResourceInfo;
            }

            // A window qualifies only if it shows a tree whose root is the containing folder
            // itself on the same server. The first such window wins.
            if (rootRI != null) {
                if (serverId.equals(rootRI.getCachedServerId()) && 
                        folderId.equals(rootRI.getResourceId())) {
                    fbWnd = wnd;  tree = t; parent = root;
                    break;
                }
            }
        }

        try {
            if (fbWnd != null) {
                fbWnd.toFront();
                _fbHelper.openNode(parent);

                // Both lookup maps use the server id string followed by the resource or folder id
                // string as key, with no separator.
                ObjectId viewNodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
                if (viewNodeId == null) {
                    throw new Exception("showContainingFolder: can't find viewNode for resourceId " + resourceId);
                }

                ViewNode vn = getViewNode(viewNodeId);
                DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
                TreeNode[] tp = dtm.getPathToRoot(vn);
                if (tp != null && tp.length > 0) {
                    TreePath path = new TreePath(tp);
                    tree.scrollPathToVisible(path);
                    tree.setSelectionPath(path);
                }
            } else {
                boolean newNode = false;
                int view;
                // View 1 is used for the local server and view 3 for any other server.
                if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
                    view = 1;
                } else {
                    view = 3;
                }

                ObjectId vnId = (ObjectId)_folderIdToNodeId.get(serverId.toString() + folderId.toString());
                ViewNode vn; 
                if (vnId != null) {
                    vn = getViewNode(vnId);
                } else {
                    vn = constructFolderNode(serverId, folderId, view);
                    newNode = true;
                }

                this.constructFolderBrowserWnd(vn, newNode, view, 0, false,
                        _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), resourceId);
            }
        } catch (Exception xcp) {
            repEvt = new ShowContainingFolderRepEvt(_thisModule, xcp);
        }

        // Only a ShowContainingFolderEvt receives the outcome. For other callers an exception
        // caught above goes unreported.
        if (evt instanceof ShowContainingFolderEvt) {
            ((ShowContainingFolderEvt)evt).reply(repEvt);
        }
    }

  /*--------------------------------------------------------------------------
  // handleNewFolderBrowserWnd
  //------------------------------------------------------------------------*/
    public void handleNewFolderBrowserWnd(BaseEvt evt) throws Exception {
	ViewNode vn = null;
	String menuSpec;
	int sortBy, view = -1;
	boolean newNode = false, showAllPlaces = false;
	Integer i;
	
	sortBy = 0;
	i = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
	if (i != null) {
	    sortBy = i.intValue();
	}
	
	if (evt instanceof MenuItemChosenEvt) {
	    MenuItemChosenEvt mice = (MenuItemChosenEvt)evt;
	    if (!mice.menuSpec.equals("Open")) {
		return;
	    }

	    Component component = _folderBrowserWnd.getComponentShowing();
	    if (component instanceof FBTree || component instanceof FBThumbTable) {
		SortableTreeModel model;
		if (component instanceof FBTree) {
		    FBTree t = (FBTree)component;
		    model = (SortableTreeModel)t.getModel();
		} else {
		    model = (SortableTreeModel)(((FBThumbTable)component).getTreeModel());
		}
		
		sortBy = model.getSortBy();
		vn = (ViewNode)model.getRoot();
		TreeNode realRoot = vn.getRoot();
		// Compares the tree's real root, not the model root. A model rooted at a folder inside My
		// View therefore still opens in view 1.
		if (realRoot.equals(_rootNodeMyView)) {
		    view = 1;
		} else {
		    view = 3;
		    // Only a MyPlacesTreeModel hides non-preferred places, so every other model opens with
		    // all places shown.
		    if (!(model instanceof MyPlacesTreeModel)) {
			showAllPlaces = true;
		    }

                    // A home folders tree model opens in the home folders view.
                    if (model instanceof HomeFoldersTreeModel) {
                        view = 2;
                        showAllPlaces = false;
                    }
		}
	    } else if (component instanceof FavoritesTree) {
		view = 4;
	    } else if (component instanceof JTable) {
	        view = 5;
	    } else {
		return;
	    }
	} else if (evt instanceof NewFolderBrowserWndEvt) {
	    NewFolderBrowserWndEvt fbwEvt = (NewFolderBrowserWndEvt)evt;

	    if (fbwEvt._serverInfo != null) {
		PlaceNode pn = getPlaceNode(fbwEvt._serverInfo.getServerId());
		if (pn == null) {
		    // An unknown place is created and cached so that later lookups find it.
		    pn = new PlaceNode(fbwEvt._serverInfo, _upPlaceIcon, new ObjectId());
		    addViewNodeToCache(pn);
		}
		
		vn = pn;
		view = 3;
	    } else {
		if (fbwEvt._serverId.equals(_localRootResourceInfo.getCachedServerId())) {
		    view = 1;
		} else {
		    view = 3;
		}
		ObjectId vnId = (ObjectId)_folderIdToNodeId.get(fbwEvt._serverId.toString() + fbwEvt._resourceId.toString());
		if (vnId != null) {
		    vn = getViewNode(vnId);
                    if (vn != null) {
                        // A folder lying under a home folder opens in view 2.
                        if (isDescendantOfHomeFolder(vn)) {
                            view = 2;
                        }
                    }
		} else {
		    try {
			vn = constructFolderNode(fbwEvt._serverId, fbwEvt._resourceId, view);
			newNode = true;
		    } catch (Exception xcp) {
			NewFolderBrowserWndRepEvt repEvt = new NewFolderBrowserWndRepEvt(_thisModule, xcp);
			// Construction failed, so the exception goes back to the sender and no window is
			// opened.
			fbwEvt.reply(repEvt);
			return;
		    }
		}
	    }

	    // Success is replied before the window is built. Failures in constructFolderBrowserWnd
	    // never reach the sender.
	    NewFolderBrowserWndRepEvt repEvt = new NewFolderBrowserWndRepEvt(_thisModule, null);
	    fbwEvt.reply(repEvt);
	} else {
	    menuSpec = "Window/ArrangeIconsBy/";
	    // The first checked item wins: Name gives 0, Type gives 1, Modified gives 2. If none is
	    // checked, the settings default stays.
	    if (_folderBrowserWnd.getMenuItemState(this, menuSpec + "Name")) {
		sortBy = 0;
	    } else if (_folderBrowserWnd.getMenuItemState(this, menuSpec + "Type")) {
		sortBy = 1;
	    } else if (_folderBrowserWnd.getMenuItemState(this, menuSpec + "Modified")) {
		sortBy = 2;
	    } 

	    vn = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (_selectedNodeInfo._isLocal) {
		view = 1;
	    } else {
                if (isDescendantOfHomeFolder(vn)) {
                    view = 2;
                } else {
                    view = 3;
                }
	    }
	}

	this.constructFolderBrowserWnd(vn, newNode, view, sortBy, showAllPlaces, 
                    _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), null);
    }

    /**
     * Only HomeFolderNode children that already have a folder node peer are checked.
     */
    private boolean isDescendantOfHomeFolder(ViewNode vn) {
      for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
        TreeNode node = (TreeNode)_homeFoldersRoot.getChildAt(i);
        if (node instanceof HomeFolderNode) {
          HomeFolderNode hfn = (HomeFolderNode)node;
          if (hfn.getFolderNodePeer() != null) {
            if (hfn.getFolderNodePeer().isNodeDescendant(vn)) {
              return true;
            }
          }
        }
      }

      return false;
    }

    /**
     * Builds the chain of view nodes from the folder up to the first ancestor already in the
     * cache. The fetched list starts with the folder itself and runs toward the root. Each entry
     * is either a ResourceInfo or a PlaceInfo. Returns the node for the folder, not the top of the
     * chain.
     */
    private FolderNode constructFolderNode(ObjectId serverId, ObjectId folderId, int view) throws Exception {
	Object o; ViewNode parent, child;
	boolean foundParent = false;
	
	Vector resourceInfos = _folderFetcher.getParentResourceInfos(serverId, null, folderId);

	Iterator it = resourceInfos.iterator();
	// The first element is taken as the folder itself and must be a ResourceInfo. An empty list
	// makes next() throw NoSuchElementException.
	ResourceInfo ri = (ResourceInfo)it.next();
	FolderNode fn = new FolderNode(ri, null, new ObjectId(), null);
	addViewNodeToCache(fn);
	child = fn;
	
	while (it.hasNext() && !foundParent) {
	    o = it.next();
	    if (o instanceof ResourceInfo) {
		ResourceInfo parentRI = (ResourceInfo)o;
		ObjectId parentId = (ObjectId)_folderIdToNodeId.get(parentRI.getCachedServerId().toString() + parentRI.getResourceId().toString());
		if (parentId == null) {
		    parent = new FolderNode(parentRI, null, new ObjectId(), null);
		} else {
		    parent = getViewNode(parentId);
		    foundParent = true;
		}
	    } else {
		PlaceInfo pi = (PlaceInfo)o;
		parent = getPlaceNode(pi.getServerInfoRef().getServerId());
		if (parent == null) {
		    parent = new PlaceNode(pi, _upPlaceIcon, new ObjectId());
		} else {
		    foundParent = true;
		}
	    }

	    // A found ancestor is already cached, so only newly created nodes are added.
	    if (!foundParent) {
		addViewNodeToCache(parent);
	    }
	    // The found ancestor is still linked as the parent of the topmost new node, and then the
	    // loop stops.
	    child.setParent(parent);
	    child._parentId = parent.getId();
	    child = parent;
	}

	// A chain with no cached ancestor is attached to the My View root in the My View view.
	if (view == 1 && !foundParent) {
	    child.setParent(_rootNodeMyView);
	    child._parentId = _rootNodeMyView.getId();
	}

	return fn;
    }

    ///// NLK SECTION
    /**
     * Runnable that inserts a node into a tree model. Callers hand it to
     * SwingUtilities.invokeAndWait, so the insert runs on the event thread and the caller blocks
     * until the node is in the model.
     */
    /**
     * The index must lie between 0 and the parent's current child count.
     */
	public static class InsertNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;

		public InsertNodeRunnable(
			DefaultTreeModel model,
			DefaultMutableTreeNode node,
			DefaultMutableTreeNode parent,
			int index) {
			_model = model;
			_node = node;
			_parent = parent;
			_index = index;
		}
		@Override
        public void run() {
			// Locking on the tree root serialises this insert with other code that locks the same
			// root, and insertNodeInto fires the insert event so every view on the model updates.
			synchronized (_parent.getRoot()) {
				_model.insertNodeInto(_node, _parent, _index);
			}
		}
	}

    /**
     * Passes an expansion event to the helper off the event thread.
     */
	/**
	 * A <code>Thread</code> subclass used by the
	 * module to handle tree expansion events off
	 * the calling thread.
	 */
	private class HandleNodeExpandedThread extends Thread {
		private TreeExpansionEvent _evt;
		public HandleNodeExpandedThread(TreeExpansionEvent evt) {
			_evt = evt;
		}
		@Override
        public void run() {
			System.out.println("calling fbHelper.handleNodeExpanded");
			_fbHelper.handleNodeExpanded(_evt);
		}
	}

	/**
	 * Builds, registers, shows and activates a browser window for vn in one of views 1 to 5; any
	 * other view logs an error and returns null before a window is created.
	 */
	private FolderBrowserWnd constructFolderBrowserWnd(ViewNode vn, boolean newNode, int view,
			int sortBy, boolean showAllPlaces, boolean thumbnailMode, ObjectId selectResourceId) throws Exception {

		if (view != 1
			&& view != 3
			&& view != 5 
			&& view != 4 
			&& view != 2) {

			System.err.println("constructFolderBrowserWnd: unknown view: " + view);
			return null;
		}

		FolderBrowserWnd folderBrowserWnd =
			(FolderBrowserWnd) _core.createWnd("FolderBrowserWnd", false);

		// Views 5 and 4 get no File/Open, File/Print... or ArrangeIconsBy menu state.
		if (view != 5 && view != 4) {
			
			folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Open", true);
			folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", true);

			String menuSpec = "Window/ArrangeIconsBy/";
			// sortBy 0, 1 and 2 map to Name, Type and Modified; any other value leaves the spec as
			// "Window/ArrangeIconsBy/" alone.
			if (sortBy == 0) menuSpec += "Name";
			else if (sortBy == 1) menuSpec += "Type";
			else if (sortBy == 2) menuSpec += "Modified";
			
			folderBrowserWnd.setMenuItemState(_thisModule, menuSpec, true);
		}

		FBHelper fbHelper = new FBHelper(_core, _thisModule, folderBrowserWnd, _mapper, _cmapSettings);
		// Copies local info from the current helper, so _fbHelper must already be set before this
		// is first called.
		fbHelper.setLocalInfo(_fbHelper.getLocalInfo());

		JTree tree = null;

		boolean isExpanded = true;  // default

		// hierarchy view
		if (view == 1) {
			DefaultTreeModel treeModel = new SortableTreeModel(vn, sortBy);
			treeModel.addTreeModelListener(new RootNodeChangedListener(treeModel));
			_myViewTreeModels.addElement(treeModel);

			treeModel.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));

			tree = new FBTree(treeModel, fbHelper);

			if (vn instanceof FolderNode) {
				isExpanded = ((FolderNode) vn).isExpanded();
			}
			else if (vn instanceof PlaceNode) {
				isExpanded = ((PlaceNode) vn).isExpanded();
			}
			
			// A new node, or a collapsed one with no children yet, gets a placeholder child at
			// index 0 so the tree still offers to expand it.
			if (newNode || (!isExpanded && vn.getChildCount() == 0)) {
				// Bogus node to force the "[+]" indicator
				LoadingNode ln = new LoadingNode(treeModel);
				SwingUtilities.invokeAndWait(new InsertNodeRunnable(treeModel, ln, vn, 0));
			}

			addListenersToTree(tree);

			tree.setShowsRootHandles(true);
			tree.setRootVisible(false);

			if(thumbnailMode) {
				folderBrowserWnd.buildScrollPane(createThumbTable(treeModel, fbHelper), treeModel, view);

				folderBrowserWnd.setThumbnailView(true);
				folderBrowserWnd.setMenuItemState(this,
					"Window/View/Thumbnails", true);

			} else {
				folderBrowserWnd.buildScrollPane(tree, view);

				folderBrowserWnd.setMenuItemState(this, "Window/View/Tree", true);
			}

		// places view or home folders view
		} else if (view == 3 || view == 2) {
			// My-places filtering hides non-preferred servers, so a node on such a server would
			// not appear there; the all-places view is forced instead.
			if (!showAllPlaces) {
				ServerInfo serverInfo = null;
				
				if (vn instanceof FolderNode) {
					ObjectId serverId = ((FolderNode) vn).getResourceInfo().getCachedServerId();
					serverInfo =
						ServerList.getServerList().getServerInfo(serverId);
				}
				else if (vn instanceof PlaceNode) {
					serverInfo = ((PlaceNode) vn).getServerInfo();
				}
				
				if (serverInfo != null && !serverInfo.isPreferred()) {
					showAllPlaces = true;  // override by non-user choice
				}
			}
			MyPlacesTreeModel myPlacesModel;
			SortableTreeModel allPlacesModel;
			
			if (showAllPlaces) {
				myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sortBy);

				if (view == 3) {
					allPlacesModel = new SortableTreeModel(vn, sortBy);
				} else {
					allPlacesModel = new SortableTreeModel(_rootNodePlacesView, sortBy);
				}
			} else {
				if (view == 3) {
					myPlacesModel = new MyPlacesTreeModel(vn, sortBy);
				} else {
					myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sortBy);
				}
	
				allPlacesModel = new SortableTreeModel(_rootNodePlacesView, sortBy);	
			}
			
			SortableTreeModel homeFoldersModel;
			
			// In the home folders view a FolderNode is swapped for its matching HomeFolderNode
			// when one exists, so the tree roots at the node held under _homeFoldersRoot.
			if (view == 2) {
				if (vn instanceof FolderNode) {
					FolderNode fn = (FolderNode) vn;
					HomeFolderNode hfn = getHomeFolderNode(fn.getResourceInfo().getCachedServerId(),
						fn.getResourceInfo().getResourceId());
					
					if (hfn != null) {
						vn = hfn;
					}
				}
				homeFoldersModel = new HomeFoldersTreeModel(vn, sortBy);
			}
			else {
				homeFoldersModel = new HomeFoldersTreeModel(
					(ViewNode) _homeFoldersModel.getRoot(), sortBy);
			}
			
			myPlacesModel.addTreeModelListener(new RootNodeChangedListener(myPlacesModel));
			allPlacesModel.addTreeModelListener(new RootNodeChangedListener(allPlacesModel));
			
			// All three models join one peer list, so a change made through any of them reaches
			// the others.
			_placesViewTreeModels.addElement(myPlacesModel);
			_placesViewTreeModels.addElement(allPlacesModel);
			_placesViewTreeModels.addElement(homeFoldersModel);

			myPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
			allPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
			homeFoldersModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));

			JTree myPlacesTree = new FBTree(myPlacesModel, fbHelper);
			JTree allPlacesTree = new FBTree(allPlacesModel, fbHelper);
			JTree homeFoldersTree = new FBTree(homeFoldersModel, fbHelper);
			
			if (view == 2) {
				tree = homeFoldersTree;
			}
			else if (showAllPlaces) {
				tree = allPlacesTree;
			}
			else {
				tree = myPlacesTree;
			}
			
			if (vn instanceof FolderNode) {
				isExpanded = ((FolderNode) vn).isExpanded();
			}
			else if (vn instanceof PlaceNode) {
				isExpanded = ((PlaceNode) vn).isExpanded();
			}
			
			if (newNode || (!isExpanded && vn.getChildCount() == 0)) {
				// Bogus node to force the "[+]" indicator
				LoadingNode ln = new LoadingNode(allPlacesModel);
				SwingUtilities.invokeAndWait(new InsertNodeRunnable(allPlacesModel, ln, vn, 0));
			}

			addListenersToTree(myPlacesTree);
			addListenersToTree(allPlacesTree);
			addListenersToTree(homeFoldersTree);

			myPlacesTree.setShowsRootHandles(true);
			allPlacesTree.setShowsRootHandles(true);
			homeFoldersTree.setShowsRootHandles(true);
			myPlacesTree.setRootVisible(false);
			allPlacesTree.setRootVisible(false);
			homeFoldersTree.setRootVisible(false);

			folderBrowserWnd.buildPlacesView(myPlacesTree, allPlacesTree, homeFoldersTree, view, !showAllPlaces);
			
			if (thumbnailMode) {
				folderBrowserWnd.setPlacesComponents(
					createThumbTable(myPlacesModel, fbHelper),
					createThumbTable(allPlacesModel, fbHelper),
					createThumbTable(homeFoldersModel, fbHelper));

				folderBrowserWnd.setThumbnailView(true);

				folderBrowserWnd.setMenuItemState(this,
					"Window/View/Thumbnails", true);

			} else {
				folderBrowserWnd.setMenuItemState(this, "Window/View/Tree", true);
			}
	    // recent files view
		} else if (view == 5) {
			JTable historyTable = createHistoryTable(folderBrowserWnd);
			
			folderBrowserWnd.buildScrollPane(historyTable);
	   	// favorites view
	   	} else if (view == 4) {
			JTree favoritesTree = createFavoritesTree();
			folderBrowserWnd.buildScrollPane(favoritesTree, 4);
		}
		// The window list, the helper list and the index change under one lock, so the two vectors
		// stay in step.
		synchronized (_folderBrowserWnds) {
			_folderBrowserWnds.addElement(folderBrowserWnd);
			_fbHelpers.addElement(fbHelper);
			_maxWndIndex++;
		}
		
		// isExpanded stays true for views 4 and 5, so the vn null check is what keeps thumbnails
		// from starting there without a node.
		if (thumbnailMode && isExpanded && vn != null) {
			fbHelper.startGetThumbnails(vn.getChildRIs(), view);
		}
		
		folderBrowserWnd.pack();
		
		if (thumbnailMode) {
			folderBrowserWnd.setSize(
				FOLDER_BROWSER_WND_THUMBWIDTH, FOLDER_BROWSER_WND_HEIGHT);
		} else {
			folderBrowserWnd.setSize(
				FOLDER_BROWSER_WND_WIDTH, FOLDER_BROWSER_WND_HEIGHT);
		}

		// Each new window is cascaded by 10 pixels; with _maxWndIndex at 3 it sits at (105, 130).
		folderBrowserWnd.setLocation(
			FOLDER_BROWSER_WND_POSX + (_maxWndIndex * 10),
			FOLDER_BROWSER_WND_POSY + (_maxWndIndex * 10));

		folderBrowserWnd.setVisible(true);

		// From here on the newest window's helper is the module's current one.
		_fbHelper = fbHelper;
		BasicMod.setActiveCoreWnd(folderBrowserWnd);

		if (tree != null) {
			final JTree t = tree;
			final ViewNode node = vn;
			final ObjectId selResourceId = selectResourceId;
			final boolean isExpandedF = isExpanded; 
			SwingUtilities.invokeAndWait
				(new Runnable() {
					@Override
                    public void run() {
						DefaultTreeModel dtm = (DefaultTreeModel)t.getModel();
						TreeNode[] nodePath = dtm.getPathToRoot(node);
	
						// If the model finds no path to vn, both a single-node path and vn's own
						// path are tried.
						if (nodePath == null || nodePath.length <= 0) {
							System.err.println("Problem expanding nodePath the correct way, trying alternatives");
							t.expandPath(new TreePath(node));
							TreePath tp = new TreePath(node.getPath());
							t.expandPath(tp);
						}
						else {
							TreePath tp = new TreePath(nodePath);
						
							if (!t.isExpanded(tp)) {
								t.expandPath(tp);
							}
							else if (!isExpandedF) {
								// Collapsed node was already expanded, so call handleNodeExpanded:
								TreeExpansionEvent evt = new TreeExpansionEvent(t, tp);
								new HandleNodeExpandedThread(evt).start();
							}
						}
					}
				}
			);
			
			// The window is already shown and registered by this point; a missing node for
			// selectResourceId throws without undoing that.
			if (selectResourceId != null) {
				_fbHelper.openNode(node);

				ObjectId serverId;

				if (node instanceof PlaceNode) {
					serverId = new ObjectId(((PlaceNode) node).getServerInfo().getServerId());
				}
				else if (node instanceof FolderNode) {
					serverId = ((FolderNode) node).getResourceInfo().getCachedServerId();
				}
				else {
					// Nodes that are neither places nor folders take the local root's server id.
					serverId = _localRootResourceInfo.getCachedServerId();
				}
				
				// The lookup key is the server id string directly followed by the resource id
				// string.
				ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(
					serverId.toString() + selResourceId.toString());

				if (viewNodeId == null) {
					throw new Exception("constructFolderBrowserWnd: can't find viewNode for resourceId " + selResourceId);
				}

				ViewNode nodeToSelect = getViewNode(viewNodeId);

				DefaultTreeModel dtm = (DefaultTreeModel)t.getModel();
				TreeNode[] tp = dtm.getPathToRoot(nodeToSelect);

				// Selection is skipped when the model has no path to the node.
				if (tp != null && tp.length > 0) {
					TreePath path = new TreePath((Object[]) tp);
					t.scrollPathToVisible(path);
					t.setSelectionPath(path);
				}
			}
		}
		return folderBrowserWnd;
	}

	private class RootNodeChangedListener implements TreeModelListener {
		private DefaultTreeModel _dtm;

		public RootNodeChangedListener(DefaultTreeModel dtm) {
			_dtm = dtm;
		}

		@Override
        public void treeNodesChanged(TreeModelEvent e) {		}
		@Override
        public void treeNodesInserted(TreeModelEvent e) {		}
		@Override
        public void treeNodesRemoved(TreeModelEvent e) {		}

		/**
		 * A structure change with a one-element path and no child list is the case this listener
		 * acts on; it posts a selection of the root only when this model belongs to the component
		 * the window is showing.
		 */
		@Override
        public void treeStructureChanged(TreeModelEvent e) {
			if (e.getPath().length == 1 && e.getChildren() == null) {
			
				Component c = _folderBrowserWnd.getComponentShowing();
				TreeModel model = null;

				if (c instanceof FBTree) {
					model = ((FBTree) c).getModel();
				} else if (c instanceof FBThumbTable) {
					model = ((FBThumbTable) c).getTreeModel();
				}

				// ignore model change if it isn't for the currently-showing view
				if (_dtm != model)
					return;
	
				ViewNode vn = (ViewNode) _dtm.getRoot();
				
				postViewNodeSelectionEvt(vn);
			}
		}
	}

	/**
	 * Same setup as the inline trees: listeners added, root handles shown, root hidden.
	 */
	private FBTree createFBTree(TreeModel treeModel, FBHelper fbHelper) {
        FBTree tree = new FBTree(treeModel, fbHelper);
        addListenersToTree(tree);

        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
				
		return tree;
    }

	public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId) {
		return getViewNodeForResource(serverId, resourceId, false);
	}

	/**
	 * Returns null when no node is mapped to the resource; ignoreError only suppresses the log
	 * line.
	 */
	public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId, boolean ignoreError) {
		ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(
			serverId.toString() + resourceId.toString());

		if (viewNodeId == null) {
			if (!ignoreError) {
				System.err.println("No ViewNode found for resource (" + resourceId + ")");
			}
			return null;
		}
		return getViewNode(viewNodeId);
	}

	/**
	 * Looks only at direct children of _homeFoldersRoot and returns the first match on both ids,
	 * or null.
	 */
	public HomeFolderNode getHomeFolderNode(ObjectId serverId, ObjectId folderId) {
		Enumeration children = _homeFoldersRoot.children();

		while (children.hasMoreElements()) {
			ViewNode vn = (ViewNode) children.nextElement();

			if (vn instanceof HomeFolderNode) {
				HomeFolderNode hfn = (HomeFolderNode) vn;

				if (hfn._serverId.equals(serverId)
					&& hfn._folderId.equals(folderId)) {
					return hfn;
				}
			}
		}
		return null;
	}

	public static class ViewNodeEntry extends ViewEntry
		implements ThumbnailEntry {
	
		public ViewNode vn;
	
		/**
		 * The entry's name is the node's label at the time the entry is built.
		 */
		public ViewNodeEntry(ViewNode node, ImageIcon thumbnailIcon) {
			vn = node;
			_name = vn.getLabel();
			_icon = thumbnailIcon;
		}
	}

    /**
     * Inner class that adds listeners to a ThumbTableModel so that the table view will sync
     * up whenever the nodes in the corresponding tree are manipulated
     */
    private class ThumbTreeModelListener implements TreeModelListener {

        ThumbTableModel _model;
        FBThumbTable _table;

        public ThumbTreeModelListener(ThumbTableModel model, FBThumbTable table) {
            this._model = model;
            this._table = table;
        }

        /**
         * This method is kind of a kludge to get the tree and the thumbnail
         * views to sync up with each other properly. It works, but we're only
         * updating the specific entries in the thumb view that correspond to
         * objects that have changed in the tree view.
         */
        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            // Swing passes null children when the event describes the node at the path itself
            // rather than its children, and there is then nothing to update in the table.
            Object[] changedNodes = e.getChildren();

            if (changedNodes == null)
                return;

            for (int i = 0; i < changedNodes.length; i++) {
                ViewNode vn = (ViewNode) changedNodes[i];
                ViewEntry ve = null;
                boolean enabled = vn.isValid();
                ObjectId objectId = null;

                // Each node kind is looked up by a different key. Resources and folders use their
                // resource id, home folders use their server id, and places use their server id
                // wrapped in a new ObjectId.
                if (vn instanceof ResourceNode rn) {
                    objectId = rn.getResourceInfo().getResourceId();
                    ve = _model.getViewEntry(objectId);

                    if (ve == null)
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // viewEntry

                    ve.setResourceInfo(rn.getResourceInfo());
                } else if (vn instanceof HomeFolderNode) {
                    HomeFolderNode node = (HomeFolderNode) vn;
                    objectId = node._serverId;
                    ve = _model.getViewEntry(objectId);

                    if (!(ve instanceof HomeFolderEntry))
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // HomeFolderEntry

                    ve.setResourceInfo(node.getResourceInfo());
                    // For a home folder, the entry's enabled state comes from isEnabled() rather
                    // than isValid().
                    enabled = node.isEnabled();
                } else if (vn instanceof FolderNode fn) {
                    objectId = fn.getResourceInfo().getResourceId();
                    ve = _model.getViewEntry(objectId);

                    if (ve == null)
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // viewEntry

                    ve.setResourceInfo(fn.getResourceInfo());
                } else if (vn instanceof PlaceNode) {
                    objectId = new ObjectId(((PlaceNode) vn).getServerInfo().getServerId());
                    ve = _model.getViewEntry(objectId);

                    if (ve == null || !ve.isPlace())
                        return; // This means that the node being "changed" isn't currently shown in the table as a
                                // PlaceEntry

                    ve.setServerInfo(((PlaceNode) vn).getServerInfo());
                    ve.setIcon(vn.getIcon(false));
                }

                // objectId stays null for node kinds not matched above, so those nodes never touch
                // the table.
                if (objectId != null) {
                    if (ve == null) {
                        ve = _model.getViewEntry(objectId);

                        if (ve == null)
                            return;
                    }
                    ve.setEnabled(enabled); // update the enabled status of the entry
                    _model.viewEntryChanged(objectId);
                }
            }
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
            updateTableEntries(e);
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
            updateTableEntries(e);
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
            updateTableEntries(e);
        }

        private void updateTableEntries(TreeModelEvent e) {
            // see whether the treepath has the root node as its last path component
            DefaultTreeModel dtm = (DefaultTreeModel) e.getSource();

            // Only inserts, removals and structure changes whose parent is the root rebuild the
            // table, because the thumb view shows only the root's direct children.
            if (!dtm.getRoot().equals(e.getTreePath().getLastPathComponent()))
                return; // Bail out, because this path would never be represented in the thumb view anyway, and we
                        // shouldn't touch the selection.

            List selItems = _table.getSelectedItems(); // Save selected items, serverInfos, entries
            ViewEntry focusItem = _table.getFocusItem();

            _model.setViewEntries(getViewEntries((DefaultTreeModel) e.getSource(), _table));

            // Restore selected items, serverInfos, entries if possible
            _table.setSelectedItems(selItems);

            if (focusItem != null)
                _table.setFocusItem(focusItem);
        }

        /**
         * Reads all the child nodes of the root node in a JTree and returns
         * them as a vector of ViewEntries. This method is used to automatically
         * sync up the thumbnail views of the browser with the tree.
         */
        public Vector getViewEntries(DefaultTreeModel dtm, JComponent displayComp) {
            // Entries follow the root's child order. Children of kinds not matched below add no
            // entry, so the table can hold fewer entries than the root has children.
            Vector entries = new Vector();

            ViewNode vn = (ViewNode) dtm.getRoot();
            int max = dtm.getChildCount(vn);

            for (int i = 0; i < max; i++) {
                ViewNode child = (ViewNode) dtm.getChild(vn, i);

                if (child instanceof HomeFolderNode) {
                    HomeFolderNode node = (HomeFolderNode) child;
                    HomeFolderEntry entry = new HomeFolderEntry(node._serverId, node._folderId, node._label);

                    if (node._resourceInfo != null)
                        entry.setResourceInfo(node._resourceInfo);

                    entry.setEnabled(node.isEnabled());
                    entries.add(entry);
                } else if (child instanceof FolderNode) {
                    ViewEntry ve = new ViewEntry(((FolderNode) child).getResourceInfo());
                    ve.setEnabled(child.isValid());
                    entries.add(ve);
                } else if (child instanceof ResourceNode) {
                    ViewEntry ve = new ViewEntry(((ResourceNode) child).getResourceInfo());
                    ve.setEnabled(child.isValid());
                    entries.add(ve);
                } else if (child instanceof PlaceNode) {
                    PlaceNode pn = (PlaceNode) child;
                    // A place with PlaceInfo is shown from that info, and otherwise from its
                    // server info. In both cases the icon is cleared.
                    PlaceInfo pi = pn.getPlaceInfo();

                    if (pi != null) {
                        ViewEntry ve = new ViewEntry(pi);
                        ve.setEnabled(child.isValid());

                        // Don't set custom icons for PlaceInfo items
                        ve.setIcon(null);

                        entries.add(ve);
                    } else {
                        ViewEntry ve = new ViewEntry(pn.getServerInfo());
                        ve.setEnabled(child.isValid());

                        // Don't set custom icons for PlaceInfo items
                        ve.setIcon(null);

                        entries.add(ve);
                    }
                } else if (child instanceof LoadingNode) {
                    // The loading entry starts its own label thread as soon as it is created.
                    LoadingEntry le = new ThumbLoadingEntry(displayComp);
                    le.startLoadingLabelThread();
                    entries.add(le);
                } else if (child == _noHomeFolderNode) {
                    ViewNodeEntry entry = new ViewNodeEntry(child, IconMapper.getHomeFolderThumbnail());
                    entries.add(entry);
                } else if (child.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ) {
                    ViewNodeEntry entry = new ViewNodeEntry(child, IconMapper.getHomeFolderThumbnail());
                    entry.setEnabled(false);
                    entries.add(entry);
                }
            }

            return entries;
        }
    }

    private class ThumbLoadingEntry extends LoadingEntry {
        /**
         * Saves the first icon returned by super. When getIcon() is called
         * again, if the current icon of super matches this icon, then we'll
         * display the first loading icon; otherwise we'll display the second.
         */
        private Icon _firstIcon = super.getIcon();

        public ThumbLoadingEntry(JComponent comp) {
            super(comp);

            // The first instance loads the shared icons. If loading throws, for example because
            // getResource returns null and ImageIcon rejects it, the fields stay null and a later
            // instance tries again.
            if (_loadingIcon1 == null) {
                try {
                    // These icons are created only once and shared by all instances of this class
                    _loadingIcon1 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading1.png"));
                    _loadingIcon2 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading2.png"));
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }

        @Override
        public Icon getIcon() {
            // The superclass alternates between two icons. Its first icon is mapped to the first
            // thumbnail image, and any other icon is mapped to the second.
            if (super.getIcon() == _firstIcon)
                return _loadingIcon1;
            else
                return _loadingIcon2;
        }
    }

    private void initNoHomeFolderNode() {
        // The node is created lazily and reused, so getViewEntries can recognise it by identity.
        if (_noHomeFolderNode == null) {
            _noHomeFolderNode = new ViewNode(IconMapper.getHomeFolderIcon(), _i18N.getString("noHomeFolderNode"));
        }
    }

    private void initHomeFolders() {
        List<HomeFoldersHelper.HomeFolderInfo> homeFolderInfos = _homeFoldersHelper.getHomeFolders();
        ArrayList<ViewNode> nodes = new ArrayList<ViewNode>();
        for (HomeFoldersHelper.HomeFolderInfo info : homeFolderInfos) {
            String label = _i18N.getString("homeFolderNodeLabel",
                    new String[] { info.cachedFolderName, info.cachedServerName });
            // Every home folder node gets a fresh id and has the home-folders root as its parent.
            // The unreachable label is passed in for use when the folder cannot be reached.
            HomeFolderNode node = new HomeFolderNode(new ObjectId(), _homeFoldersRoot.getId(), label, info.serverId,
                    info.folderId, _i18N.getString("unreachableHomeFolder"));
            // Initially, they are not enabled.
            node.setEnabled(false);
            nodes.add(node);
        }
        // The sort mode is read from "fbTreeDefaultSortMode" and falls back to 0 when that setting
        // is absent.
        int sortBy = 0; // default
        Integer i = (Integer) _cmapSettings.get("fbTreeDefaultSortMode");
        if (i != null)
            sortBy = i.intValue();
        Collections.sort(nodes, new ViewNodeCollator(sortBy));
        // The placeholder is added only when there are no home folders, and it is added after
        // sorting so it never takes part in the sort.
        if (nodes.isEmpty()) {
            initNoHomeFolderNode();
            nodes.add(_noHomeFolderNode);
        }
        for (ViewNode node : nodes) {
            _homeFoldersRoot.add(node);
        }
    }

    public void handleNewHomeFolder(BaseEvt evt) throws Exception {
        if (_selectedNodeInfo == null)
            return;

        // This only proceeds for a selected PlaceNode whose server reports support for a
        // default home folders directory.
        ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
        if (!(vn instanceof PlaceNode))
            return;

        if (!_selectedNodeInfo._serverInfo.supportsDefaultHomeFoldersDirectory())
            return;

        addHomeFolder(new ObjectId(_selectedNodeInfo._serverInfo.getServerId()), ((PlaceNode) vn).getLabel());
    }

    public CloudBrowserMod getCloudBrowserMod() {
        return _cloudBrowserMod;
    }

    //********************************************************************************
    // Begin methods to delegate to CloudBrowserMod
    //********************************************************************************
    public ObjectId getCloudServerId() {
        // getCloudServerId and setCloudServerId tolerate a missing cloud module. The other
        // delegates below call it directly.
        return (_cloudBrowserMod != null ? _cloudBrowserMod.getCloudServerId() : null);
    }

    public void setCloudServerId(ObjectId id) {
        if (_cloudBrowserMod != null) {
            _cloudBrowserMod.setCloudServerId(id);
        }
    }

    public void checkIfCloudFolderExists(final String email, final String password) {
        _cloudBrowserMod.checkIfCloudFolderExists(email, password);
    }

    public boolean accessCloudFolder(final String firstName, final String lastName, final String organization,
            final String email, final String password, final boolean createAccount) throws Exception {
        return _cloudBrowserMod.accessCloudFolder(firstName, lastName, organization, email, password, createAccount);
    }

    public boolean accessCloudFolder(final String firstName, final String lastName, final String organization,
            final String email, final String password, final boolean createAccount,
            final boolean promptForCredentials) throws Exception {
        return _cloudBrowserMod.accessCloudFolder(firstName, lastName, organization, email, password, createAccount,
                promptForCredentials);
    }

    public boolean accessCloudFolder(Principal p, String email) throws Exception {
        return _cloudBrowserMod.accessCloudFolder(p, email);
    }

    public Principal createCloudAccount(final String firstName, final String lastName, final String organization,
            final String email, final String password) throws Exception {
        return _cloudBrowserMod.createCloudAccount(firstName, lastName, organization, email, password);
    }

    public boolean createCloudFolderNew(final String principalName, final String email) throws Exception {
        return _cloudBrowserMod.createCloudFolderNew(principalName, email);
    }

    public void showCloudServerNotFound() {
        _cloudBrowserMod.showCloudServerNotFound();
    }

    public void showCloudServerNotFound(String reason, Throwable cause) {
        _cloudBrowserMod.showCloudServerNotFound(reason, cause);
    }

    //********************************************************************************
    // End methods to delegate to CloudBrowserMod
    //********************************************************************************

    /**
     * Creates a new home folder for the user in the server's default home
     * folders directory, after letting the user edit its name and permissions.
     */
    public void addHomeFolder(ObjectId serverId, String serverName) throws Exception {
        CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("newFolderTitle"), "", null,
                1, _folderBrowserWnd, true);
        cpd.showDialog(0, true, 1);

        EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
        eventSync.addEventToPost(new GetServerDefaultHomeFoldersDirectoryIdEvt(_thisModule, serverId, "guest", "guest",
                cpd));
        eventSync.addExpectedReplyEvent(new GetServerDefaultHomeFoldersDirectoryIdRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);
        GetServerDefaultHomeFoldersDirectoryIdRepEvt defaultFolderIdRepEvt = (GetServerDefaultHomeFoldersDirectoryIdRepEvt) eventSync
                .getReplyEvent();
        // The progress dialog is disposed before each error is shown and before returning, so it
        // is never left open after an early exit.
        if (defaultFolderIdRepEvt._exception != null) {
            cpd.dispose();
            _fbHelper.showException(_i18N.getString("getDefaultHomeFolderIdErrorTitle"),
                    _i18N.getString("getDefaultHomeFolderIdErrorText", new String[] { serverName }),
                    defaultFolderIdRepEvt._exception, false);
            return;
        }

        ObjectId folderId = defaultFolderIdRepEvt._homeFoldersDirectoryId;

        cpd.updateUpperMessage(_i18N.getString("getDefaultPermsText"));
        GetDefaultProjectAclInfoEvt evt = new GetDefaultProjectAclInfoEvt(_thisModule, serverId, folderId, "guest",
                "guest", null);
        // One synchronizer is reused for every request. reset() must come before the next event
        // and expected reply are configured.
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1); // Timeout completely disabled
        eventSync.go(0L, 17);
        GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt) eventSync.getReplyEvent();
        if (repEvt._exception != null) {
            cpd.dispose();
            _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                    _i18N.getString("getDefaultPermsErrorText"), repEvt._exception, false);
            return;
        }
        ProjectAclInfo projectAclInfo = repEvt._defaultProjectAclInfo;
        final UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        // A "dummy_owner" placeholder in the default ACL is replaced by the current user. A
        // principal from the server's user directory is used when one is available, and otherwise
        // the stored account and password. If the server has a user directory but no principal is
        // found and standard auth is unsupported, the placeholder stays.
        if (projectAclInfo.getPermissions().containsKey("dummy_owner")) {
            if (ACLDialog.supportsUserDirectory(serverId)) {
                cpd.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
                Principal p = getUserPrincipal(serverId);
                if (p != null) {
                    // The placeholder's permissions are read before its entry is removed, so the
                    // principal receives the same rights.
                    Vector v = projectAclInfo.getPermissionsForEntry("dummy_owner");
                    projectAclInfo.removeEntry("dummy_owner");
                    projectAclInfo.addEntry(p, v);
                } else if (ACLDialog.supportsStandardAuth(serverId)) {
                    // We tried to get a User Manager associated with the server but we were unable to,
                    // so we fall back on Standard Authentication.
                    projectAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(),
                            userInfo.getPassword());
                }
            } else {
                projectAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(),
                        userInfo.getPassword());
            }
        }

        final FolderFetcher ff = new FolderFetcher(_core, _thisModule);
        ResourceReference parentRef = new ResourceReference(serverId, folderId, folderId);
        String defaultFolderName = userInfo.getAccount();
        // Only names of x-nlk-project resources in the home folders directory count as taken. If
        // listing them fails, the bare account name is offered, and a clash then shows up as the
        // duplicate-name case when creating.
        try {
            Vector toc = ff.getFolderTOC(serverId, folderId, "guest", "guest", cpd);
            Iterator it = toc.iterator();
            HashSet<String> existingNames = new HashSet<String>();
            while (it.hasNext()) {
                ResourceInfo ri = (ResourceInfo) it.next();
                if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
                    existingNames.add(ri.getResourceName());
            }
            // Suffixes start at 1. If "jdoe" and "jdoe (1)" already exist, the suggested name is
            // "jdoe (2)".
            int i = 1;
            while (existingNames.contains(defaultFolderName)) {
                defaultFolderName = userInfo.getAccount() + " (" + (i++) + ")";
            }
        } catch (Exception xcp) {
            System.err.println("Exception getting home folder directory table of contents for server " + serverName
                    + ", will not try to ensure unique folder name");
            xcp.printStackTrace();
        }
        // The progress dialog is closed before the edit dialog opens, and a new progress dialog is
        // created for each creation attempt.
        cpd.dispose();

        EditLinkDialog eld = new EditLinkDialog(defaultFolderName, "x-nlk-project/x-binary", null, "",
                new Vector(), (String) null, (Date) null, (Date) null, 0L, ff, projectAclInfo, parentRef,
                true/* administrator */, _folderBrowserWnd);
        eld.setTitle(_i18N.getString("newHomeFolder"));
        SysUtils.centerDialog(eld);
        // The edit dialog is shown again only when creation reports a duplicate name. Cancelling,
        // success or any other error ends the loop.
        boolean duplicateName = true;
        while (duplicateName) {
            duplicateName = false;
            if (eld.showDlg() == 1) {
                EditLinkDialog.Properties props = eld.getInput();

                updateAccountManagerInfo(new ProjectAclInfo(), props._projectAclInfo);

                String creator = "";
                String owner = "";
                if (userInfo != null) {
                    creator = userInfo.getName();
                    owner = userInfo.getName();
                }
                String email = props._email;
                UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
                // The email entered in the dialog is saved to the settings only when the stored
                // email is missing or invalid. A valid stored email is kept.
                if (ui.getEmail() == null || !UserInfo.isEmailAddressValid(ui.getEmail())) {
                    ui.setEmail(email);
                    UserInfo.setUserInfo(ui, _cmapSettings);
                }

                cpd = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                        _i18N.getString("creatingFolderText", new String[] { props._resourceName }), null,
                        1, _folderBrowserWnd, true);
                cpd.showDialog(0, true, 1);
                try {
                    // The knowledge-model flag is true only when the chosen MIME type is
                    // "x-nlk-project/x-nlk-knowledgemodel".
                    CreateDefaultUserHomeFolderEvt createHomeFolderEvt = new CreateDefaultUserHomeFolderEvt(this,
                            serverId, folderId, props._resourceName, props._description, props._keywords, creator, owner,
                            props._projectAclInfo, "guest", "guest", cpd,
                            props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel"), email,
                            false /* createHomeFolderTable */);
                    eventSync.reset();
                    eventSync.addEventToPost(createHomeFolderEvt);
                    eventSync.addExpectedReplyEvent(new CreateDefaultUserHomeFolderRepEvt());
                    eventSync.setNrExpectedReplies(1);
                    eventSync.setTimeout(-1); // Timeout completely disabled
                    eventSync.go(0L, 17);
                    CreateDefaultUserHomeFolderRepEvt createHomeFolderRepEvt = (CreateDefaultUserHomeFolderRepEvt) eventSync
                            .getReplyEvent();
                    if (createHomeFolderRepEvt._exception != null) {
                        // The reply's exception is rethrown so the ResioXcp cases below handle it.
                        // Other exception types propagate to the caller.
                        throw createHomeFolderRepEvt._exception;
                    }

                    cpd.dispose();

                    // When the admin is to be cached, the account and password from the admin's
                    // ACL entry are recorded with this server id in the profile in the working
                    // directory.
                    if (props._cacheAdmin) {
                        XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                        AccountPassword ap = props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                        xph.addPrincipal(ap._account, ap._password, serverId);
                    }
                } catch (ResioXcp xcp) {
                    cpd.dispose();
                    // Only this branch sets duplicateName, so only a name clash brings the dialog
                    // back. The existing user input is kept for the retry.
                    if (xcp.getCode() == 26) {
                        // A resource with the same name already exists. Present the dialog again.
                        duplicateName = true;
                        CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"),
                                _i18N.getString("renameDuplicateFolderText", new String[] { props._resourceName }),
                                2);
                    } else if (xcp.getCode() == 117) {
                        // The home folder already exists; make sure its node is shown.
                        ensureHomeFolderNodeExists(serverId, new ObjectId(xcp.getMessage()));
                        // The exception message is taken as the id of the existing home folder.
                        // After the message, the loop ends without reopening the dialog.
                        CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("newHomeFolderExistsTitle"),
                                _i18N.getString("newHomeFolderExistsText", new String[] { serverName }),
                                2);
                    } else {
                        _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                _i18N.getString("errorCreatingFolderText", new String[] { props._resourceName }), xcp,
                                false);
                    }
                }
            }
        }
    }

    /**
     * Handles a "New Folder" event.
     */
    public void handleNewFolder(BaseEvt evt) throws Exception {
        // Are we dealing with favorites?
        if (_folderBrowserWnd.getComponentShowing() instanceof FavoritesTree) {
            FavoritesTree t = (FavoritesTree) _folderBrowserWnd.getComponentShowing();
            FavoritesNode parent, node = (FavoritesNode) t.getLastSelectedPathComponent();
            // No node selected? Add folder to root then.
            if (node == null) {
                parent = (FavoritesNode) _favoritesTreeModel.getRoot();
            } else {
                // Selected node allows children? Add folder there; otherwise,
                // add folder to the node's parent.
                if (node.getAllowsChildren()) {
                    parent = node;
                } else {
                    parent = (FavoritesNode) node.getParent();
                }
            }

            // Determine default new folder name
            Enumeration children = parent.children();
            Vector     childNames = new Vector();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
                if (child instanceof FavoritesFolderNode) {
                    childNames.addElement(((FavoritesFolderNode) child).getName());
                }
            }
            // The plain localized name is tried first, then the numbered form with 1, 2, 3, and so
            // on. If "new folder" and number 1 exist among the sibling folders, number 2 is used.
            // Only folder children are compared, so a link of the same name does not count.
            int    duplicates    = 0;
            String duplicateName = _i18N.getString("newFavoritesFolder");
            while (childNames.contains(duplicateName)) {
                duplicates++;
                String   dupStr          = "" + duplicates;
                Object[] args            = new Object[] {dupStr};
                duplicateName            = _i18N.getString("newFavoritesFolderNum", args);
            }
            FavoritesFolderNode newFolder = new FavoritesFolderNode(duplicateName);
            // invokeAndWait rather than invokeLater, so the new folder is already in the model
            // when editing starts on its path below; with an asynchronous insert the path could
            // point at a node the tree does not show yet.
            SwingUtilities.invokeAndWait(new InsertNodeRunnable(_favoritesTreeModel, newFolder, parent, newFolder.getInsertionIndex(parent)));
            t.startEditingAtPath(new TreePath(newFolder.getPath()));
        } else {
            UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
            String creator = "";
            if (userInfo != null) {
                creator = userInfo.getName();
            }
            ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
            System.out.println("FBMod.handleNewFolder: selected node = " + (vn == null ? "null" : vn.getLabel()));

            CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("newFolderTitle"), "",
                                                            null, 1,
                                                            _folderBrowserWnd, true);
            cpd.showDialog(0, true, 1);

            // A place node has only server info, so the place info is fetched before the resource
            // info is read below. A null result ends the command.
            if (_selectedNodeInfo._resourceInfo == null && _selectedNodeInfo._serverInfo != null) {
                // Only server info is available, so fetch the place info first
                cpd.updateUpperMessage(_i18N.getString("getPlaceInfoText",
                                                        new String[] { vn.getLabel() }));
                PlaceInfo pi = getPlaceInfoNoXcp((PlaceNode)vn, cpd);
                if (pi == null) return;
            }
            ObjectId serverId = _selectedNodeInfo._resourceInfo.getCachedServerId();
            ObjectId folderId;
            // A selected folder becomes the parent. For any other resource the new folder goes
            // into the project that holds it.
            if (_selectedNodeInfo._isFolder) {
                folderId = _selectedNodeInfo._resourceInfo.getResourceId();
            } else {
                folderId = _selectedNodeInfo._resourceInfo.getCachedProjectId();
            }

            // Get the default project acl info
            cpd.updateUpperMessage(_i18N.getString("getDefaultPermsText"));
            GetDefaultProjectAclInfoEvt evt2 = new GetDefaultProjectAclInfoEvt(_thisModule,
                                                                                serverId,
                                                                                folderId,
                                                                                "guest",
                                                                                "guest",
                                                                                null);
            // Posts one request and blocks until its single reply arrives. A timeout of -1 is
            // passed, so the shown code sets no time limit here.
            EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
            eventSync.addEventToPost(evt2);
            eventSync.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);

            eventSync.go(0L, 17);
            GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt) eventSync.getReplyEvent();
            // The progress dialog is disposed before the error is shown, so it does not stay open
            // behind the error window.
            if (repEvt._exception != null) {
                cpd.dispose();
                _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                                        _i18N.getString("getDefaultPermsErrorText"),
                                        repEvt._exception, false);
                return;
            }

            ProjectAclInfo projectAclInfo = repEvt._defaultProjectAclInfo;

            // If the acl contains a dummy owner entry, replace it
            if (projectAclInfo.getPermissions().containsKey("dummy_owner")) {
                if (ACLDialog.supportsUserDirectory(serverId)) {
                    cpd.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
                    Principal p = getUserPrincipal(serverId);
                    if (p != null) {
                        Vector perms = projectAclInfo.getPermissionsForEntry("dummy_owner");
                        projectAclInfo.removeEntry("dummy_owner");
                        projectAclInfo.addEntry(p, perms);
                    } else {
                        // no principal; fall back to standard authentication if supported
                        if (ACLDialog.supportsStandardAuth(serverId)) {
                            projectAclInfo.replaceEntry("dummy_owner",
                                                        userInfo.getAccount(),
                                                        userInfo.getPassword());
                        }
                    }
                } else {
                    // no user directory
                    projectAclInfo.replaceEntry("dummy_owner",
                                                userInfo.getAccount(),
                                                userInfo.getPassword());
                }
            }
            cpd.dispose();
            FolderFetcher ff = new FolderFetcher(_core, _thisModule);
            // The folder id is passed twice, as both the resource and its project.
            ResourceReference parentRef = new ResourceReference(serverId, folderId, folderId);

            EditLinkDialog eld = new EditLinkDialog("", "x-nlk-project/x-binary", null, "", new Vector(), (String) null, (Date) null, (Date) null, 0L, ff, projectAclInfo, parentRef, false, _folderBrowserWnd);
            eld.setTitle(_i18N.getString("newFolder"));
            SysUtils.centerDialog(eld);

            // Only a name clash (code 26) sets the flag again, so the same dialog is shown once
            // more. Cancel, success or any other error ends the loop.
            boolean duplicateName = true; // force loop to run again and again until we get a nonduplicate name or the user cancels
            while (duplicateName) {
                duplicateName = false;
                if (eld.showDlg() == 1) {
                    EditLinkDialog.Properties props = eld.getInput();

                    // A new, empty ProjectAclInfo is passed as the first argument, with the ACL
                    // from the dialog as the second.
                    updateAccountManagerInfo(new ProjectAclInfo(), props._projectAclInfo);

                    // Now create the folder
                    cpd = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                                                 _i18N.getString("creatingFolderText", new String[] { props._resourceName }),
                                                 null, 1,
                                                 _folderBrowserWnd, true);
                    cpd.showDialog(0, true, 1);
                    try {
                        ResourceInfo folderRI = _fbHelper.createFolder(props._resourceName,
                                                                       props._description,
                                                                       props._keywords,
                                                                       props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel"),
                                                       serverId, folderId, props._projectAclInfo);
                        folderRI.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
                        cpd.dispose();
                        // Cache the admin
                        if (props._cacheAdmin) {
                            XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                            AccountPassword ap = props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                            xph.addPrincipal(ap._account, ap._password, serverId);
                        }
                    } catch (ResioXcp xcp) {
                        cpd.dispose();
                        // Code 26 means the parent already holds a resource of this name. It is
                        // reported as a message, not as an exception, so the user can pick another
                        // name.
                        if (xcp.getCode() == 26) {
                            // There's already a resource with this name in the parent folder
                            duplicateName = true;
                            CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"),
                                                       _i18N.getString("renameDuplicateFolderText",
                                                                       new String[] { props._resourceName }
                                                       ),
                                                       2);
                        } else {
                            _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                                    _i18N.getString("errorCreatingFolderText", new String[] {props._resourceName}),
                                                    xcp, false);
                        }
                    }
                } // else cancelled
            }
        }
    }

    // Returns the principal for the current user, to be used as admin of a new folder.
    // If a cloud e-mail address is set and the server is the cloud server, the cloud account
    // is tried first; otherwise, the login account is used.
    private Principal getUserPrincipal(ObjectId serverId) {
        String  cloudEmail = (String) _cmapSettings.get("cloud.email.address");
        ObjectId cloudId = getCloudServerId();
        // The cloud account is tried only when a cloud e-mail is set and this server is the cloud
        // server. It is tried with an empty password. A failure with code 57 is silent, other
        // failures are printed, and either way the login account is tried next.
        if ((cloudId != null) && (cloudEmail != null) && getCloudServerId().equals(serverId)) {
            // Try the cloud account first
            try {
                return _folderFetcher.authenticateUser(serverId, cloudEmail, "", null, true, true);
            } catch (ResioXcp xcp) {
                if (xcp.getCode() != 57) {
                    System.err.println("getUserPrincipal: problem getting principal for cloud account");
                    xcp.printStackTrace();
                }
                // Fall through
            }
        }
        // Use regular account
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        try {
            return _folderFetcher.authenticateUser(serverId, ui.getAccount(), ui.getPassword(), null);
        } catch (ResioXcp xcp) {
            if (xcp.getCode() != 57) {
                xcp.printStackTrace();
            }
        }
        // Reached when both attempts failed, which makes the caller fall back to standard
        // authentication.
        return null;
    }

    public void handleEditCut(BaseEvt evt) {
        System.out.println("FBMod: handleEditCut");
        _enablePasteMyPlaces = false;
        _enablePasteFavorites = false;
        _enablePaste = false;
        // A new cut first marks the nodes of the previous cut valid again. Otherwise they would
        // stay greyed out once the clipboard is overwritten.
        if (_isCut) {
            // undo last cut
            Transferable t = _clipboard.getContents(this);
            if (t != null) {
                if (t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
                    // Map nodes
                    try {
                        Vector nodeIds = (Vector) t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
                        unCut(nodeIds);
                    } catch (Exception xcp) {
                        System.out.println("Stack trace #1 in FBMod::handleEditCopy");
                        xcp.printStackTrace();
                    }
                } else if (t.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)) {
                    // Favorites nodes
                    try {
                        Vector nodes = (Vector) t.getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                        Iterator it = nodes.iterator();
                        while (it.hasNext()) {
                            FavoritesNode fn = (FavoritesNode) it.next();
                            fn.setValid(true);
                            _favoritesTreeModel.nodeChanged(fn);
                        }
                    } catch (Exception xcp) {
                        System.out.println("FBMod: trouble getting favorites nodes to un-cut");
                        xcp.printStackTrace();
                    }
                }
            }
        }
        Component component = _folderBrowserWnd.getComponentShowing();
        Vector selNodes = null;
        if (component instanceof JTree) {
            TreePath[] tp = ((JTree) component).getSelectionPaths();
            // if no path is selected, return
            if (tp == null) return;
            // For the Favorites tree the clipboard is filled in place and selNodes stays null, so
            // the view-node block below is skipped.
            if (component instanceof FBTree) {
                selNodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    selNodes.add(tp[i].getLastPathComponent());
                }
            } else if (component instanceof FavoritesTree) {
                Vector nodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    FavoritesNode fn = (FavoritesNode) tp[i].getLastPathComponent();
                    fn.setValid(false);
                    nodes.addElement(fn);
                    _favoritesTreeModel.nodeChanged(fn);
                }
                FavoritesTree.TransferableFavoritesNodes tfn = new FavoritesTree.TransferableFavoritesNodes(nodes);
                _clipboard.setContents(tfn, tfn);
                _isCut = true;
                _enablePaste = true;
                updateMenuItems();
            }
        } else if (component instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable) component;
            selNodes = new Vector(table.getSelectedViewNodes());
        }
        if (selNodes != null) {
            Vector viewNodes = new Vector();
            Iterator it = selNodes.iterator();
            int i = 0;
            DefaultTreeModel treeModel = null;

            while (it.hasNext()) {
                ViewNode vn = (ViewNode) it.next();
                if (vn != null) {
                    // The target model is chosen from the first node only. All selected nodes are
                    // assumed to sit in the same tree, My View or My Places.
                    if (i == 0) {
                        /* Get the root of the tree in which this view node resides
                           (could be my places or my view). */
                        ViewNode root = (ViewNode) vn.getRoot();
                        // Roots are compared by id. Any root other than the My View root is
                        // treated as My Places.
                        if (root.getId().equals(_rootNodeMyView.getId())) {
                            treeModel = _myViewModel;
                        } else {
                            treeModel = _placesViewModel;
                        }
                    }
                    // Only resources and folders can be cut. Place nodes in the selection are
                    // neither greyed out nor put on the clipboard.
                    if (vn instanceof ResourceNode ||
                            vn instanceof FolderNode) {
                        // The node is marked invalid and the model is told it changed, so the tree
                        // repaints it as cut until it is pasted or un-cut.
                        vn.setValid(false);
                        treeModel.nodeChanged(vn);
                        viewNodes.addElement(vn);
                    }
                }
                i++;
            }
            TransferableViewNodes tvn = new TransferableViewNodes(null, viewNodes, _fbHelper, false, false);
            _clipboard.setContents(tvn, tvn);
            _isCut = true;
            _enablePaste = true;
            updateMenuItems();
        }
    }

    /**
     * Carries the dragged entries. getTransferData returns the same Vector given to the
     * constructor, and only FOLDER_ENTRIES_FLAVOR yields data; any other flavor throws.
     */
    public static class FolderEntriesTransferable implements Transferable, ClipboardOwner {

        private Vector _entries;

        public FolderEntriesTransferable(Vector entries) {
            _entries = entries;
        }

        /**
         * Only the folder-entries flavor is reported as supported.
         */
        public boolean isDataFlavorSupported(DataFlavor df) {
            return df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR);
        }

        public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
            if (df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
                // Returns the vector passed to the constructor, so later changes to it show up in
                // the pasted data.
                return _entries;
            } else {
                throw new UnsupportedFlavorException(df);
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{FolderEntry.FOLDER_ENTRIES_FLAVOR,
                                    DataFlavor.stringFlavor};
        }

        /**
         * Nothing is held that needs releasing when another transferable replaces this one.
         */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }

    }

    public void handleEditCopy(BaseEvt evt) {
        System.out.println("FBMod: handleEditCopy");
        _enablePasteMyPlaces = false;
        _enablePasteFavorites = false;
        _enablePaste = false;
        // A copy ends any pending cut, so the cut nodes are restored to valid before the clipboard
        // is replaced.
        if (_isCut) {
            // undo last cut
            Transferable t = _clipboard.getContents(this);
            if (t != null) {
                if (t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
                // Map nodes
                {
                    try {
                        Vector nodeIds = (Vector) t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
                        unCut(nodeIds);
                    } catch (Exception xcp) {
                        System.out.println("Stack trace #1 in FBMod::handleEditCopy");
                        xcp.printStackTrace();
                    }
                } else if (t.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)) {
                    // Favorites nodes
                    try {
                        Vector nodes = (Vector) t.getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                        Iterator it = nodes.iterator();
                        while (it.hasNext()) {
                            FavoritesNode fn = (FavoritesNode) it.next();
                            fn.setValid(true);
                            _favoritesTreeModel.nodeChanged(fn);
                        }
                    } catch (Exception xcp) {
                        System.out.println("Problem un-cutting favorites nodes");
                        xcp.printStackTrace();
                    }
                }
            }
        }
        Component component = _folderBrowserWnd.getComponentShowing();
        if (component instanceof JTree) {
            TreePath[] tp = ((JTree) component).getSelectionPaths();
            // Gotta watch out when nothing at all is selected
            if (tp == null) return;

            if (component instanceof FBTree) {
                Vector viewNodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    ViewNode vn = (ViewNode) tp[i].getLastPathComponent();
                    // Unlike cut, copy also takes place nodes.
                    if (vn instanceof ResourceNode ||
                            vn instanceof FolderNode ||
                            vn instanceof PlaceNode)
                        viewNodes.addElement(vn);
                }
                copyViewNodes(viewNodes, ((FBTree) component).getModel() instanceof MyPlacesTreeModel);
            } else if (component instanceof FavoritesTree) {
                Vector nodes = new Vector();
                for (int i = 0; i < tp.length; i++) {
                    FavoritesNode fn = (FavoritesNode) tp[i].getLastPathComponent();
                    nodes.addElement(fn);
                }
                FavoritesTree.TransferableFavoritesNodes tfn = new FavoritesTree.TransferableFavoritesNodes(nodes);
                _clipboard.setContents(tfn, tfn);
                _isCut = false;
                // Paste targets follow the flavors the favorites transferable offers. Favorites
                // nodes can always be pasted back into Favorites.
                _enablePaste = tfn.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR);
                _enablePasteFavorites = true; // Favorites nodes can be pasted into Favorites tab
                _enablePasteMyPlaces = tfn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR);
                updateMenuItems();
            }
        } else if (component instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable) component;
            Vector viewNodes = new Vector(table.getSelectedViewNodes());
            // An empty thumbnail selection leaves the clipboard and menu state untouched.
            if (viewNodes.isEmpty()) return;
            copyViewNodes(viewNodes, table.getTreeModel() instanceof MyPlacesTreeModel);
        } else if (component instanceof JTable) {
            JTable histTable = (JTable) component;
            int [] rows = histTable.getSelectedRows();
            HistoryTableModel model = (HistoryTableModel) histTable.getModel();

            // Construct a folder entry vector from the selected rows
            Vector entries = new Vector(rows.length);
            for (int i = 0; i < rows.length; i++) {
                HistoryEntry entry = model.getEntryForRow(rows[i]);
                ResourceLink rl = new ResourceLink(entry._ref,entry._resourceName,"",entry._resourceName,entry._mimeType, entry._pathToResource);
                LinkEntry linkEntry = new LinkEntry(rl, null);
                entries.addElement(linkEntry);
            }
            FolderEntriesTransferable fet = new FolderEntriesTransferable(entries);
            _clipboard.setContents(fet, fet);
            _isCut = false;
            _enablePaste = true;
            updateMenuItems();
        }
    }

    /**
     * The myPlaces flag tells the transferable that the nodes were copied from the My Places tree.
     */
    private void copyViewNodes(Vector viewNodes, boolean myPlaces) {
        TransferableViewNodes tvn = new TransferableViewNodes(null, viewNodes, _fbHelper, false, myPlaces);
        _clipboard.setContents(tvn, tvn);
        _isCut = false;
        // Paste into folder views needs the view-node flavor, Favorites needs the server-infos
        // flavor, and My Places needs server infos without the My Places flavor.
        _enablePaste = tvn.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR);
        _enablePasteFavorites = tvn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR); // favorites nodes can be pasted into Favorites tab
        // A copy from My Places can be pasted into Favorites but not back into My Places: the My
        // Places flavor turns off paste there while the server-infos flavor still allows it for
        // Favorites.
        _enablePasteMyPlaces = tvn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR) &&
                               !tvn.isDataFlavorSupported(TransferableViewNodes.MY_PLACES_FLAVOR);
        updateMenuItems();
    }

  /**
   * Synchronized, and re-entered from handleEditPasteShortcut on the same monitor. A non-null
   * _selectedNodeInfo means tree mode, where view nodes or folder entries are pasted under a
   * folder. Otherwise the showing component decides between My Places and Favorites. Any paste
   * clears _isCut.
   */
  public synchronized void handleEditPaste (BaseEvt evt) throws Exception
  {
    System.out.println ("FBMod: handleEditPaste");

    Transferable t = _clipboard.getContents (this);

    // we should only have a SelectedNode if our tree version is showing
    if (_selectedNodeInfo != null)
    {
      ViewNode parent = getViewNode (_selectedNodeInfo._viewNodeId);
      // Pasting onto a resource targets the folder that contains it.
      if (parent instanceof ResourceNode)
        parent = (ViewNode) parent.getParent ();

      if (t.isDataFlavorSupported (TransferableViewNodes.TVN_FLAVOR))
      {
        Vector nodeIds = null;
        try
        {
          nodeIds = (Vector) t.getTransferData (TransferableViewNodes.TVN_FLAVOR);
        }
        catch (Exception xcp)
        {
          System.out.println ("Stack trace #1 in FBMod::handleEditPaste");
          xcp.printStackTrace ();
          return;
        }

        CopyViewNodesEvt cvne = new CopyViewNodesEvt (_thisModule, nodeIds, parent.getId (), _isCut);

        // Blocks until exactly one CopyViewNodesRepEvt comes back, so the error check below sees
        // the outcome of this copy.
        EventSynchronizer eventSync = new EventSynchronizer (_core, _thisModule);
        eventSync.addEventToPost (cvne);
        eventSync.addExpectedReplyEvent (new CopyViewNodesRepEvt ());
        eventSync.setNrExpectedReplies (1);
        eventSync.setTimeout (-1);
        eventSync.go (0L, 17);

        CopyViewNodesRepEvt repEvt = (CopyViewNodesRepEvt) eventSync.getReplyEvent ();

        // unCut runs whether or not the copy failed, and before any error is shown.
        if (_isCut)
          unCut (nodeIds);

        if (repEvt._xcp != null)
        {
          String title, text;
          if (_isCut)
          {
            title = _i18N.getString ("moveError");
            text = _i18N.getString ("errorMovingResourcesTo", new String[]{parent.getLabel ()});
          }
          else
          {
            title = _i18N.getString ("copyError");
            text = _i18N.getString ("errorCopyingResourcesTo", new String[]{parent.getLabel ()});
          }

          try
          {
            _fbHelper.showException (title, text, repEvt._xcp, false);
          }
          catch (Exception xcp)
          {
            // A "cancelSelected" message means the user cancelled, so no trace is printed.
            if (xcp.getMessage () == null || !xcp.getMessage ().equals ("cancelSelected"))
              xcp.printStackTrace ();
          }
        }
      }
      else if (t.isDataFlavorSupported (FolderEntry.FOLDER_ENTRIES_FLAVOR))
      {
        ResourceInfo ri;
        // Resolves the destination folder. A place uses its root folder; returning on null is fine
        // because getPlaceInfoNoXcp has already shown the error. A folder is used as it is, and
        // anything else falls back to the local root.
        if (parent instanceof PlaceNode)
        {
          PlaceInfo pi = getPlaceInfoNoXcp ((PlaceNode) parent, null);
          if (pi == null)
            return;
          ri = pi.getRootFolderInfo ();
        }
        else if (parent instanceof FolderNode)
        {
          ri = ((FolderNode) parent).getResourceInfo ();
        }
        else
        {
          ri = _localRootResourceInfo;
        }

        Vector entries = (Vector) t.getTransferData (FolderEntry.FOLDER_ENTRIES_FLAVOR);

        Vector saveResourceEvts = new Vector ();
        Iterator it = entries.iterator ();
        while (it.hasNext ())
        {
          FolderEntry entry = (FolderEntry) it.next ();
          // Only LinkEntry items are pasted, each as an alias that keeps the original reference
          // and link name inside ri. Other entry types are skipped.
          if (entry instanceof LinkEntry)
          {
            LinkEntry linkEntry = (LinkEntry) entry;
            ResourceLink link = linkEntry.getResourceLink ();
            ResourceReference ref = link.getResourceReferenceRef ();

            SaveResourceEvt sre = _fbHelper.createAliasResourceSRE (ref.getServerId (),
                                                                    ref.getProjectId (),
                                                                    ref.getResourceId (),
                                                                    link.getCachedResourceName (),
                                                                    link.getCachedPathToResource (),
                                                                    link.getCachedResourceMIMEType (),
                                                                    null,
                                                                    ri.getCachedServerId (),
                                                                    ri.getResourceId (),
                                                                    link.getResourceName ());
            saveResourceEvts.addElement (sre);
          } // end if
        } // end while

        // No save is requested when the clipboard held no links.
        if (!saveResourceEvts.isEmpty ())
          _fbHelper.saveShortcuts (saveResourceEvts);
      } // end else if
    } // end if we're in tree mode
    else
    {
      // find out which MyPlaces preferred mode we are in and if we have pasted
      // preferred places

      Component c = _folderBrowserWnd.getComponentShowing ();
      // && binds tighter than ||, so this reads as (tree with a MyPlaces model) or (thumb table
      // with a MyPlaces model).
      if (c instanceof FBTree && ((FBTree) c).getModel () instanceof MyPlacesTreeModel ||
          c instanceof FBThumbTable && ((FBThumbTable) c).getTreeModel () instanceof MyPlacesTreeModel)
      {

        if (t.isDataFlavorSupported (TransferableViewNodes.SERVER_INFOS_FLAVOR))
        {
          List serverInfos = (List) t.getTransferData (TransferableViewNodes.SERVER_INFOS_FLAVOR);
          Iterator it = serverInfos.iterator ();
          while (it.hasNext ())
          {
            ServerInfo si = (ServerInfo) it.next ();
            // Marking a pasted place preferred is what makes it pass the MyPlacesTreeModel filter.
            PlaceManagerMod.getPlaceManager ().setPreferred (si.getServerId (), true);
          }
        }

      } // end if
      else if (c instanceof FavoritesTree)
      {
        FavoritesTree tree = (FavoritesTree) _folderBrowserWnd.getComponentShowing ();
        TreePath [] tp;
        FavoritesNode destinationNode;
        // With no selection the paste goes to the favorites root. Otherwise the last selected path
        // is used, and an entry or place leaf is replaced by its parent, so the target is always a
        // folder-like node.
        if (tree.isSelectionEmpty ())
        {
          destinationNode = (FavoritesNode) _favoritesTreeModel.getRoot ();
        }
        else
        {
          tp = tree.getSelectionPaths ();
          destinationNode = (FavoritesNode) tp [tp.length - 1].getLastPathComponent ();
          if (destinationNode instanceof FavoritesEntryNode || destinationNode instanceof FavoritesPlaceNode)
            destinationNode = (FavoritesNode) destinationNode.getParent ();
        }
        if (t.isDataFlavorSupported (FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
        {
          Vector nodes = (Vector) t.getTransferData (FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
          if (_isCut)
          {
            handleMoveFavoritesEvt (new MoveFavoritesEvt (_thisModule, destinationNode, nodes));
            Iterator it = nodes.iterator ();
            while (it.hasNext ())
            {
              FavoritesNode fn = (FavoritesNode) it.next ();
              // Moved nodes are set valid again, and nodeChanged makes the tree repaint them.
              fn.setValid (true);
              _favoritesTreeModel.nodeChanged (fn);
            }
          }
          else
          {
            handleCopyFavoritesEvt (new CopyFavoritesEvt (_thisModule, destinationNode, nodes));
          }
        }
        else
        {
          if (t.isDataFlavorSupported (FolderEntry.FOLDER_ENTRIES_FLAVOR))
          {
            Vector entriesToAdd = new Vector ();
            List folderEntries = (List) t.getTransferData (FolderEntry.FOLDER_ENTRIES_FLAVOR);
            if (!folderEntries.isEmpty ())
            {
              handleAddFavoritesEvt (new AddFavoritesEvt (_thisModule, destinationNode, folderEntries));
            }
          }
          // Checked independently of folder entries, so content carrying both flavors adds both
          // kinds of favorites.
          if (t.isDataFlavorSupported (TransferableViewNodes.SERVER_INFOS_FLAVOR))
          {
            Vector entriesToAdd = new Vector ();
            List serverInfos = (List) t.getTransferData (TransferableViewNodes.SERVER_INFOS_FLAVOR);
            Iterator it = serverInfos.iterator ();
            while (it.hasNext ())
            {
              ServerInfo si = (ServerInfo) it.next ();
              entriesToAdd.addElement (new ViewEntry (si));
            }
            if (!entriesToAdd.isEmpty ())
            {
              handleAddFavoritesEvt (new AddFavoritesEvt (_thisModule, destinationNode, entriesToAdd));
            }
          }
        }
      } // end else if showing favorites tree
    }

    // Cut content is used up by one paste, so all three paste targets are disabled until something
    // new is cut or copied.
    if (_isCut)
    {
      _enablePaste = false;
      _enablePasteFavorites = false;
      _enablePasteMyPlaces = false;
      updateMenuItems ();
    }

    _isCut = false;
  } // end handleEditPaste ()

  public void handleEditCopyTo (BaseEvt baseEvt)
  {
    copyTo (false);
  } // end handleEditCopyTo ()

  public void handleEditMoveTo (BaseEvt baseEvt)
  {
    copyTo (true);
  } // end handleEditMoveTo ()

  /**
   * Shared by Copy To and Move To. Only resources and folders take part. The source server is
   * taken from the first of them, which the dialog receives. Nothing is shown when the selection
   * holds none.
   */
  private void copyTo (boolean isMove)
  {
    Vector viewNodeIds = new Vector ();
    ObjectId srcServerId = null;
    
    Component component = _folderBrowserWnd.getComponentShowing ();
    
    Vector selNodes = new Vector ();
    
    if (component instanceof FBTree)
    {
      JTree tree = (JTree) component;
      TreePath [] tp = tree.getSelectionPaths ();
      // getSelectionPaths returns null when nothing is selected.
      if (tp == null)
        return;
      for (int i = 0; i < tp.length; i++)
        selNodes.add (tp [i].getLastPathComponent ());
    }
    else if (component instanceof FBThumbTable)
    {
      FBThumbTable table = (FBThumbTable) component;
      selNodes.addAll (table.getSelectedViewNodes ());
    }

    Iterator it = selNodes.iterator ();
    while (it.hasNext ())
    {
      ViewNode vn = (ViewNode) it.next ();
      if (!(vn instanceof ResourceNode) && !(vn instanceof FolderNode))
        continue;
      viewNodeIds.addElement (vn.getId ());

      if (srcServerId == null)
      {
        if (vn instanceof ResourceNode)
          srcServerId = ((ResourceNode) vn).getResourceInfo ().getCachedServerId ();
        else
          srcServerId = ((FolderNode) vn).getResourceInfo ().getCachedServerId ();
      }
    }
    
    if (viewNodeIds.isEmpty ())
      return;
    
    CopyToDialog dlg = new CopyToDialog (srcServerId, _folderFetcher, _folderBrowserWnd, isMove);
    SysUtils.centerDialog (dlg);
    // The copy is issued only when showDlg returns 1. It runs directly rather than through an
    // EventSynchronizer, and failures are only printed.
    if (dlg.showDlg () == 1)
    {
      ResourceInfo ri = dlg.getSelectedItem ();
      CopyViewNodesEvt cvne = new CopyViewNodesEvt (_thisModule, viewNodeIds, ri, isMove, dlg.getCopyPerms ());
      try
      {
        handleCopyViewNodesEvt (cvne);
      }
      catch (Exception xcp)
      {
        xcp.printStackTrace ();
      }
    }
  } // end copyTo ()

  /**
   * In tree mode, view nodes get one shortcut each under the selected node. Unlike
   * handleEditPaste, a resource parent is not replaced by its folder. Folder entries, and any
   * paste outside tree mode, fall back to an ordinary paste.
   */
  public synchronized void handleEditPasteShortcut (BaseEvt evt) throws Exception
  {
    if (_selectedNodeInfo != null)
    {
      ViewNode parent = getViewNode (_selectedNodeInfo._viewNodeId);
      
      Transferable t = _clipboard.getContents (this);

      if (t.isDataFlavorSupported (TransferableViewNodes.TVN_FLAVOR))
      {
        Vector nodeIds = null;
        try
        {
          nodeIds = (Vector) t.getTransferData (TransferableViewNodes.TVN_FLAVOR);
        }
        catch (Exception xcp)
        {
          System.out.println ("Stack trace #1 in FBMod::handleEditPaste");
          xcp.printStackTrace ();
          return;
        }

        Iterator it = nodeIds.iterator ();
        while (it.hasNext ())
        {
          ViewNode vn = getViewNode ((ObjectId) it.next ());
          _fbHelper.createShortcut (parent, vn);
        } // end while
      }
      else if (t.isDataFlavorSupported (FolderEntry.FOLDER_ENTRIES_FLAVOR))
      {
        handleEditPaste (new BaseEvt ());
      }
    }
    else
    {
      handleEditPaste (new BaseEvt ());
    }
  } // end handleEditPasteShortcut ()

  public synchronized void handleEditCreateShortcut (BaseEvt evt)
  {
    Component component = _folderBrowserWnd.getComponentShowing ();
    Vector viewNodes = new Vector ();

    if (component instanceof FBTree)
    {
      FBTree tree = (FBTree) component;
      TreePath [] tp = tree.getSelectionPaths ();
      for (int i = 0; i < tp.length; i++)
        viewNodes.add (tp [i].getLastPathComponent ());
    }
    else if (component instanceof FBThumbTable)
    {
      FBThumbTable table = (FBThumbTable) component;
      viewNodes.addAll (table.getSelectedViewNodes ());
    }

    Iterator it = viewNodes.iterator ();
    while (it.hasNext ())
    {
      ViewNode vn = (ViewNode) it.next ();
      // Each selected node is passed as both the location and the target of its shortcut.
      _fbHelper.createShortcut (vn, vn);
    } // end while
  } // end handleEditCreateShortcut ()

  /**
   * Builds favorites from the current selection. Resources and folders become entry nodes holding
   * a reference, places become place nodes, and history table rows become entry nodes with a path.
   * Everything is added at the favorites root.
   */
  public void handleEditAddToFavorites (BaseEvt evt)
  {
    Vector nodes = new Vector ();
    
    Component component = _folderBrowserWnd.getComponentShowing ();
    if (component instanceof FBTree || component instanceof FBThumbTable)
    {
      Vector viewNodes = new Vector ();

      if (component instanceof FBTree)
      {
        FBTree tree = (FBTree) component;
        TreePath [] tp = tree.getSelectionPaths ();
        for (int i = 0; i < tp.length; i++)
          viewNodes.add (tp [i].getLastPathComponent ());
      }
      else
      {
        FBThumbTable table = (FBThumbTable) component;
        viewNodes.addAll (table.getSelectedViewNodes ());
      }

      Iterator it = viewNodes.iterator ();
      while (it.hasNext ())
      {
        ViewNode vn = (ViewNode) it.next ();
        ResourceInfo ri = null;
        
        if (vn instanceof ResourceNode)
          ri = ((ResourceNode) vn).getResourceInfo ();
        else if (vn instanceof FolderNode)
          ri = ((FolderNode) vn).getResourceInfo ();
        
        if (ri != null)
        {
          FavoritesEntryNode entry =
            new FavoritesEntryNode (ri.getResourceName (),
                                    ri.getResourceMIMETypeRef (),
                                    new ResourceReference (ri.getCachedServerId (),
                                                           ri.getCachedProjectId (),
                                                           ri.getResourceId ()),
                                    null);
          nodes.addElement (entry);
        }
        else if (vn instanceof PlaceNode)
        {
          FavoritesPlaceNode entry = new FavoritesPlaceNode (((PlaceNode) vn).getServerInfo ());
          nodes.addElement (entry);
        }
      } // end while
    } // end if
    else if (component instanceof JTable)
    {
      JTable historyTable = (JTable) component;
      HistoryTableModel model = (HistoryTableModel) historyTable.getModel ();
      int [] rows = historyTable.getSelectedRows ();
      for (int i = 0; i < rows.length; i++)
      {
        HistoryEntry entry = model.getEntryForRow (rows [i]);
        // Copies the history path, so the entry's own Vector is left unchanged. The name is then
        // put first, e.g. path [a, b] with name "x" gives [x, a, b].
        Vector pathToResource = new Vector (entry._pathToResource);
        pathToResource.insertElementAt (entry._resourceName, 0);
        FavoritesEntryNode node = new FavoritesEntryNode (entry._resourceName, entry._mimeType, entry._ref, pathToResource);
        nodes.addElement (node);
      }
    } // end else if

    if (!nodes.isEmpty ())
      addFavorites ((FavoritesNode) _favoritesTreeModel.getRoot (), nodes);
  } // end handleEditAddToFavorites ()

  public void handleChangeViewNodeLabelEvt (ChangeViewNodeLabelEvt evt) throws Exception
  {
    ResourceInfo ri = null;
    boolean isFolder = false;
    if (evt._viewNode instanceof ResourceNode)
    {
      ri = ((ResourceNode) evt._viewNode).getResourceInfo ();
    }
    else if (evt._viewNode instanceof FolderNode)
    {
      isFolder = true;
      ri = ((FolderNode) evt._viewNode).getResourceInfo ();
    }

    if (ri != null)
    {
      String oldName = ri.getResourceName ();
      
      // file extension shown next to the old and new names in the messages
      String ext = Mapper.getFileExtension (ri.getResourceMIMETypeRef ());
      
      try
      {
        // Works on a clone so the displayed ResourceInfo keeps its old name unless the server
        // accepts the change. If cloning throws, the trace is printed and the node's own
        // ResourceInfo is used.
        ri = (ResourceInfo) ri.clone ();
      }
      catch (Exception xcp)
      {
        xcp.printStackTrace ();
      }
      ri.setResourceName (evt._newLabel);
      
      CoreProgressDialog dlg = new CoreProgressDialog (_i18N.getString ("renameTitle"),
                                                       _i18N.getString ("renameText", new String[]{oldName + ext, evt._newLabel + ext}),
                                                       "",
                                                       1,
                                                       _folderBrowserWnd,
                                                       true);
      dlg.showDialog (1, true, 1);
      
      try
      {
        _fbHelper.setResourceInfo (ri);
        // The progress dialog is disposed on both paths before any message appears.
        dlg.dispose ();
      }
      catch (Exception xcp)
      {
        dlg.dispose ();
        if (xcp instanceof ResioXcp)
        {
          int code = ((ResioXcp) xcp).getCode ();
          // Code 37 gets the renameDuplicate* messages instead of the generic rename error, and
          // returns early. A folder's name is shown without the extension.
          if (code == 37)
          {
            String text;
            if (isFolder)
              text = _i18N.getString ("renameDuplicateFolderText", new String [] {evt._newLabel});
            else
              text = _i18N.getString ("renameDuplicateResourceText", new String [] {evt._newLabel + ext});
            
            CoreOptionPane.showMessage (_folderBrowserWnd, 
                                        _i18N.getString ("renameDuplicateTitle"), 
                                        text, 
                                        2);
            return;
          }
        }
        _fbHelper.showException (_i18N.getString ("renameErrorTitle"),
                                 _i18N.getString ("renameErrorText", new String[]{oldName + ext, evt._newLabel + ext}),
                                 xcp,
                                 false);
        return;
      }
    }
  } // end handleChangeViewNodeLabelEvt ()

  public void handleEditRefresh (BaseEvt evt) throws Exception
  {
    // Only the tree and thumb views are refreshed, always from the root of their model. Other
    // components leave model null, so nothing happens.
    JComponent c = _folderBrowserWnd.getComponentShowing ();
    TreeModel model = null;
    if (c instanceof FBTree)
      model = ((FBTree) c).getModel ();
    else if (c instanceof FBThumbTable)
      model = ((FBThumbTable) c).getTreeModel ();
    
    if (model != null)
    {
      ViewNode root = (ViewNode) model.getRoot ();
      _fbHelper.refreshFolder (root, null);
    }
  } // end handleEditRefresh ()

  /**
   * Requires a non-null _selectedNodeInfo. The progress dialog is opened first and passed on, so
   * each failure path disposes it before showing an error.
   */
  public void handleEditPermissions (BaseEvt evt) throws Exception
  {
    CoreProgressDialog dlg = new CoreProgressDialog (_i18N.getString ("getACLTitle"),
                                                     "",
                                                     "",
                                                     1,
                                                     _folderBrowserWnd,
                                                     true);
    dlg.showDialog (0, true, 1);
    
    // for a place, fetch its PlaceInfo first
    if (_selectedNodeInfo._resourceInfo == null && _selectedNodeInfo._serverInfo != null)
    {
      PlaceNode pn = (PlaceNode) getViewNode (_selectedNodeInfo._viewNodeId);
      
      PlaceInfo pi = getPlaceInfoNoXcp (pn, dlg);
      // On failure, getPlaceInfoNoXcp has already disposed dlg and shown the error.
      if (pi == null)
        return;
    }
    ResourceInfo ri = (ResourceInfo) _selectedNodeInfo._resourceInfo.clone ();
    ProjectAclInfo aclInfo = null;

    dlg.updateUpperMessage (_i18N.getString ("getACLText", new String[]{ri.getResourceName ()}));

    try
    {
      aclInfo = _folderFetcher.getProjectAclInfo (ri.getCachedServerId (),
                                                  ri.getResourceId (),
                                                  dlg);
      dlg.dispose ();
    }
    catch (ResioXcp xcp)
    {
      dlg.dispose ();
      _fbHelper.showException (_i18N.getString ("projectACLErrorTitle"),
                               _i18N.getString ("projectACLErrorText", new String[]{ri.getResourceName ()}),
                               xcp,
                               false);
      return;
    }

    ResourceReference folderRef = new ResourceReference (ri.getCachedServerId (),
                                                         ri.getCachedProjectId (),
                                                         ri.getResourceId ());
    ACLDialog dialog = new ACLDialog (ri.getResourceName (),
                                      aclInfo,
                                      _folderFetcher,
                                      folderRef,
                                      _selectedNodeInfo._serverInfo != null,
                                      false,
                                      _folderBrowserWnd);

    dialog.centerOnScreen ();
    if (dialog.showDlg () == 1)
    {
      ProjectAclInfo newAclInfo = dialog.getResult ();

      System.out.println ("new projectAclInfo:\n" + newAclInfo.toString ());

      // The ACL is written back only when the dialog returned something different from what was
      // fetched.
      if (!aclInfo.equals (newAclInfo))
      {
        dlg =
          new CoreProgressDialog (_i18N.getString ("setResourceInfoTitle"),
                                  _i18N.getString ("setResourceInfoText", new String[]{ri.getResourceName ()}),
                                  _i18N.getString ("setProjectACL"),
                                  1,
                                  _folderBrowserWnd,
                                  true);
        CoreProgressDialog setAclDlg = dlg;
        dlg.showDialog (1, true, 1);

        // keep the account manager's info in step with the new ACL
        updateAccountManagerInfo (aclInfo, newAclInfo);

        try
        {
          _fbHelper.setProjectAclInfo (newAclInfo, ri.getCachedServerId (), ri.getResourceId (), "guest", "guest", dlg);
          dlg.dispose ();
        }
        catch (Exception xcp)
        {
          dlg.dispose ();
          _fbHelper.showException (_i18N.getString ("setProjectACLErrorTitle"),
                                   _i18N.getString ("setProjectACLErrorText", new String[]{ri.getResourceName ()}),
                                   xcp,
                                   false);
        }
      }
    }

  } // end handleEditPermissions ()

  /**
   * This will get the PlaceInfo and then any exception will be displayed to the
   * user
   */
  public PlaceInfo getPlaceInfoNoXcp (PlaceNode pn, CoreProgressDialog cpd)
  {
    return getPlaceInfoNoXcp (pn, cpd, true);
  }

  /**
   * This will get the PlaceInfo and then any exception will be displayed to the
   * user
   */
  public PlaceInfo getPlaceInfoNoXcp (PlaceNode pn, CoreProgressDialog cpd, boolean promptUser)
  {
    // Returns null on any failure after disposing cpd, when one was given, and showing the error.
    // Callers must check for null and must not dispose cpd again. A failure while showing the
    // error is only printed.
    boolean disposeCPD = cpd != null;
    try
    {
      return getPlaceInfo (pn, cpd, promptUser);
    }
    catch (Exception xcp)
    {
      if (disposeCPD)
        cpd.dispose ();
      try
      {
        _fbHelper.showException (_i18N.getString ("getPlaceInfoErrorTitle"),
                                 _i18N.getString ("getPlaceInfoErrorText", new String[]{pn.getLabel ()}),
                                 xcp,
                                 false);
      }
      catch (Exception xcp2)
      {
        xcp2.printStackTrace ();
      }
    }
    return null;
  }

  /**
   * Returns the node's cached PlaceInfo without showing any dialog. Otherwise it fetches it. A
   * progress dialog passed in by the caller only gets its upper message changed and is never
   * disposed here. A dialog is created, and always disposed on success or failure, only when none
   * was passed and promptUser is true.
   */
  public PlaceInfo getPlaceInfo(PlaceNode pn, CoreProgressDialog cpd, boolean promptUser) throws Exception
  {
    PlaceInfo placeInfo = pn.getPlaceInfo();
    // Records whether this method owns the dialog, so that a caller's dialog is never disposed.
    boolean createdCPD = false;

    if (placeInfo == null) {
      if (cpd != null) {
        cpd.updateUpperMessage(_i18N.getString("getPlaceInfoText", new String [] {pn.getLabel()}));
      }
      else if (promptUser) {
        // create our own cpd
        createdCPD = true;
        cpd = new CoreProgressDialog(_i18N.getString("getPlaceInfoTitle"), _i18N.getString("getPlaceInfoText", new String [] {pn.getLabel()}), "", 1, _folderBrowserWnd, true);
        cpd.showDialog(1, true, 1);
      }

      try {
        placeInfo = getPlaceInfo(pn, promptUser);
        if (createdCPD) {
          cpd.dispose();
        }
      }
      catch (Exception xcp) {
        if (createdCPD) {
          cpd.dispose();
        }
        // The exception is rethrown after the owned dialog is closed. The node keeps a null
        // PlaceInfo, so a later call tries the server again.
        throw(xcp);
      }
    }

    return placeInfo;
  }

  /**
   * Asks the server for the place info and waits for the reply. The result is stored in the node,
   * so each place node contacts the server only until one fetch succeeds.
   */
  public PlaceInfo getPlaceInfo(PlaceNode pn, boolean promptUser) throws Exception
  {
    PlaceInfo placeInfo = pn.getPlaceInfo();

    // contact the server if we don't already have a PlaceInfo
    if (placeInfo == null) {

      EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
      GetPlaceInfoEvt evt = new GetPlaceInfoEvt(_thisModule, pn.getServerInfo(), "guest", "guest", null);

      // The ACL exception helper is attached only when the user is not to be prompted.
      if (promptUser == false) {
        evt.putTrans("acl.xcp.helper", new ACLXcpHelper(false));
      }
      eventSync.reset();
      eventSync.addEventToPost(evt);
      eventSync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
      // Exactly one GetPlaceInfoRepEvt reply is expected for the single posted event.
      eventSync.setNrExpectedReplies(1);
      eventSync.setTimeout(-1);
      eventSync.go(0L, 17);

      GetPlaceInfoRepEvt repEvt = (GetPlaceInfoRepEvt)eventSync.getReplyEvent();

      // A server-side failure arrives inside the reply, not as a thrown exception. It is rethrown
      // here before anything is cached.
      if (repEvt._xcp != null) {
        throw(repEvt._xcp);
      }
      else {
        placeInfo = repEvt._placeInfo;
        // set the place info in the place node
        pn.setPlaceInfo(placeInfo);
        // add the root folder of this place to the folderIdToNodeId hashtable
        ResourceInfo ri = placeInfo.getRootFolderInfo();
        // Both tables use the same key: the cached server id string followed by the resource id
        // string, so server "S1" with resource "R7" gives "S1R7". Lookups elsewhere must build the
        // key the same way.
        _folderIdToNodeId.put(ri.getCachedServerId().toString() + ri.getResourceId().toString(), pn._id);
        // add the root folder of this place to the resourceIdToNodeId hashtable
        _resourceIdToNodeId.put(ri.getCachedServerId().toString() + ri.getResourceId().toString(), pn.getId());
        // refresh the cached place info
        if (_selectedNodeInfo != null && _selectedNodeInfo._viewNodeId.equals(pn.getId()) == true) {
          _selectedNodeInfo._resourceInfo = ri;
        }
      }
    }

    return placeInfo;
  }

  public void handleEditProperties(BaseEvt evt) throws Exception
  {
    ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);
    CoreProgressDialog cpd = null;

    try {
      if (vn instanceof PlaceNode) {
        PlaceNode pn = (PlaceNode)vn;
        // get the place info
        PlaceInfo placeInfo = getPlaceInfoNoXcp(pn, null);

        if (placeInfo == null) {
          return;
        }

        ResourceInfo ri = placeInfo.getRootFolderInfo();
        // Create the dlg
        PlacePropertiesDialog dialog = 
          new PlacePropertiesDialog(placeInfo.getServerInfoRef().getServerName(),
                                    placeInfo.getServerInfoRef().getDescription(),
                                    placeInfo.getServerInfoRef().getHostName(),
                                    placeInfo.getServerInfoRef().getPortNumber(),
                                    placeInfo.getServerInfoRef().getServerURL(),
                                    placeInfo.getServerInfoRef().getServerVersion(),
                                    new Date(placeInfo.getServerInfoRef().getDateOfReg()),
                                    placeInfo.getServerInfoRef().getServerNews(),
                                    ri.getCachedServerId(), ri.getResourceId(), new FolderFetcher(_core, _thisModule),
                                    _folderBrowserWnd);
        dialog.centerOnScreen();

        if (dialog.showDlg() == 1) {
          PlacePropertiesDialog.Properties props = dialog.getInput();

          if (props._projectAclInfo != null && props._origProjectAclInfo.equals(props._projectAclInfo) == false) {
            cpd = new CoreProgressDialog(_i18N.getString("setResourceInfoTitle"), _i18N.getString("setResourceInfoText", new String [] {placeInfo.getServerInfoRef().getServerName()}), _i18N.getString("setProjectACL"), 1, _folderBrowserWnd, true);
            CoreProgressDialog dialog1 = cpd;
            cpd.showDialog(1, true, 1);
            // update the acl information for all of the users whose name or role has changed
            updateAccountManagerInfo(props._origProjectAclInfo, props._projectAclInfo);
            // set the project acl info
            try {
              _fbHelper.setProjectAclInfo(props._projectAclInfo, ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null);
              cpd.dispose();
            }
            catch (Exception xcp) {
              cpd.dispose();
              _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"), _i18N.getString("setProjectACLErrorText", new String [] {placeInfo.getServerInfoRef().getServerName()}), xcp, false);
            }
          }
        }
      }
      else {
        // Edits are made on a copy, so the selection's cached info is not changed by this method,
        // even when a save fails.
        ResourceInfo ri = (ResourceInfo)_selectedNodeInfo._resourceInfo.clone();
        // Captured before any edit, so progress and error texts name the resource as it was when
        // the dialog opened.
        String resourceNamePlusExt = ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef());

        // URL resources have their own dialog and always return from this branch. Their content,
        // the URL, is stored apart from the resource info.
        if (ri.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url"))) {
          CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("gettingURLTitle"), _i18N.getString("gettingURLText", new String [] {ri.getResourceName()}), "", 1,
                                                          _folderBrowserWnd, true);
          dlg.showDialog(1, true, 1);

          String url = null;

          try {
            url = _fbHelper.getURLInURLResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
            dlg.dispose();
          }
          catch (Exception xcp) {
            dlg.dispose();
            _fbHelper.showException(_i18N.getString("gettingURLErrorTitle"), _i18N.getString("gettingURLErrorText", new String [] {ri.getResourceName()}), xcp, false);
            return;
          }

          // A missing URL is shown to the user and then treated as empty. Any URL entered in the
          // dialog then counts as a change.
          if (url == null) {
            // set it to the empty string
            CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("missingURLTitle"), _i18N.getString("missingURLText", new String [] {ri.getResourceName()}),
                                       0);
            url = "";
          }

          Vector keywords = ri.getKeywords();
          URLDialog urlDialog = new URLDialog(ri.getResourceName(), url, ri.getResourceDescription(), keywords,
                                              ri.getResourceCreator(), ri.getTimeResourceAddedRef(),
                                              ri.getTimeResourceModifiedRef(), _folderBrowserWnd);

          urlDialog.setTitle(_i18N.getString("editURL"));
          urlDialog.setModal(true);
          SysUtils.centerDialog(urlDialog);

          if (urlDialog.showDlg() == URLDialog.OK_SELECTED) {
            String title = urlDialog.getURLTitle();
            String newURL = urlDialog.getURL();
            String description = urlDialog.getDescription();
            Vector newKeywords = urlDialog.getKeywords();
            MIMEType mimeType = urlDialog.getMIMEType();
            MIMEType urlMIMEType = new MIMEType("text", "x-url");

            // When nothing was changed, this returns without contacting the server.
            if (title.equals(ri.getResourceName()) && description.equals(ri.getResourceDescription()) &&
                mimeType.equals(urlMIMEType) && newURL.equals(url) && newKeywords.equals(keywords)) {
              return;
            }

            ri.setResourceName(title);
            ri.setResourceMIMETypeRef(mimeType);
            ri.setResourceDescription(description);
            ri.setKeywords(newKeywords);
            cpd = new CoreProgressDialog(_i18N.getString("setResourceInfoTitle"), _i18N.getString("setResourceInfoText", new String [] {resourceNamePlusExt}), "", 1, _folderBrowserWnd, true);
            cpd.showDialog(1, true, 1);

            // The info is set before the content is written. A duplicate-name failure therefore
            // stops before the URL content is replaced.
            try {
              // setResourceInfo should throw an exception if the new name is a duplicate
              _fbHelper.setResourceInfo(ri);

              // The content is rewritten only when the type is still text/x-url and the URL itself
              // differs.
              if (mimeType.equals(urlMIMEType) && newURL.equals(url) == false) {
                // put the new url into the resource
                File tempURLFile = _fbHelper.createAliasURLFile(newURL);
                // save the file as the resource content
                _fbHelper.saveResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri,
                                       SysUtils.toURL(tempURLFile), true, null, "", false);
              }

              cpd.dispose();
            }
            catch (Exception xcp) {
              cpd.dispose();

              if (xcp instanceof ResioXcp) {
                int code = ((ResioXcp)xcp).getCode();
                // Code 37 gets the duplicate-name message instead of the generic error, and the
                // message shows the new name.
                if (code == 37) {
                  CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"), _i18N.getString("renameDuplicateResourceText", new String [] {ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef())}), 2);
                  return;
                }
              }
              _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"), _i18N.getString("setResourceInfoErrorText", new String [] {ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef())}), xcp, false);
            }
          }

          return;
        }

        // if we're editing a link then get its rootMapRef and folderRef props to pass to the dialog
        boolean needToSave = false;

        if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
          ResourceReference rootMapRef = (ResourceReference)ri.get("rootMapRef");
          // make sure that the resourceReference reflects other ids in the resourceInfo
          ResourceReference folderRef = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
          boolean isHomeFolder = _homeFoldersHelper.isHomeFolder(ri.getCachedServerId(), ri.getResourceId());

          EditLinkDialog eld = new EditLinkDialog(ri.getResourceName(), ri.getResourceMIMETypeRef().toString(),
                                                  ri.getResourceOtherTypeInfo(), ri.getResourceDescription(),
                                                  ri.getKeywords(), ri.getResourceCreator(), ri.getTimeResourceAddedRef(),
                                                  ri.getTimeResourceModifiedRef(), 0, new FolderFetcher(_core, _thisModule), folderRef,
                                                  rootMapRef, isHomeFolder, _folderBrowserWnd);

          SysUtils.centerDialog(eld);

          if (eld.showDlg() == 1) {
            EditLinkDialog.Properties props = eld.getInput();

            // The progress dialog opened here is kept open and reused by the later root-map and
            // save steps. The finally block closes it.
            if (props._projectAclInfo != null && props._origProjectAclInfo.equals(props._projectAclInfo) == false) {
              cpd = new CoreProgressDialog(_i18N.getString("setResourceInfoTitle"), _i18N.getString("setResourceInfoText", new String [] {resourceNamePlusExt}), _i18N.getString("setProjectACL"), 1, _folderBrowserWnd, true);
              CoreProgressDialog dialog = cpd;
              cpd.showDialog(1, true, 1);
              // update the acl information for all of the users whose name or role has changed
              updateAccountManagerInfo(props._origProjectAclInfo, props._projectAclInfo);
              // set the project acl info
              try {
                _fbHelper.setProjectAclInfo(props._projectAclInfo, ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null);
              }
              catch (Exception xcp) {
                _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"), _i18N.getString("setProjectACLErrorText", new String [] {ri.getResourceName()}), xcp, true);
              }
            }

            // The home-folder setting is changed only when the user toggled it.
            if (isHomeFolder != props._homeFolder) {
              setUserHomeFolder(ri, props._homeFolder);
            }

            // change the root map info if necessary
            boolean rootMapRefChanged = false;
            boolean unmark = false;
            boolean mark = false;

            // Old null and new set: mark only. Old set and new null: unmark only. Both set and
            // different: unmark then mark. Both equal or both null: nothing.
            if (rootMapRef != null) {
              if (props._rootMapRef == null) {
                // unmark the old one
                rootMapRefChanged = true;
                unmark = true;
              }
              else {
                if (rootMapRef.equals(props._rootMapRef) == false) {
                  rootMapRefChanged = true;
                  // unmark the old one and mark the new one
                  unmark = true;
                  mark = true;
                }
              }
            }
            else {
              if (props._rootMapRef != null) {
                rootMapRefChanged = true;
                mark = true;
              }
            }

            // Each step either opens the shared progress dialog or, if one is already open, just
            // changes its lower message. Only one dialog is ever shown.
            if (unmark) {
              if (cpd == null) {
                cpd = new CoreProgressDialog(_i18N.getString("setResourceInfoTitle"), _i18N.getString("setResourceInfoText", new String [] {resourceNamePlusExt}), _i18N.getString("unmarkOldRootMap"),
                                             1, _folderBrowserWnd, true);
                CoreProgressDialog dialog = cpd;
                cpd.showDialog(1, true, 1);
              }
              else {
                cpd.updateLowerMessage(_i18N.getString("unmarkOldRootMap"));
              }

              try {
                // get the old one and remove its rootMapKMRef
                ResourceInfo oldRootMapRI = _fbHelper.getResourceInfo(rootMapRef.getServerId(), rootMapRef.getProjectId(), rootMapRef.getResourceId(), "guest", "guest", null);
                // The old root map loses its back reference to this folder.
                oldRootMapRI.remove("rootMapKMRef");
                _fbHelper.setResourceInfo(oldRootMapRI);
              }
              catch (Exception xcp) {
                // a ResioXcp with code 39 is not reported
                if (!(xcp instanceof ResioXcp) || ((ResioXcp)xcp).getCode() != 39) {
                  _fbHelper.showException(_i18N.getString("unmarkOldRootMapErrorTitle"), _i18N.getString("unmarkOldRootMapErrorText", new String [] {ri.getResourceName()}), xcp, true);
                }
              }
            }

            if (mark) {
              if (cpd == null) {
                cpd = new CoreProgressDialog(_i18N.getString("setResourceInfoTitle"), _i18N.getString("setResourceInfoText", new String [] {resourceNamePlusExt}), _i18N.getString("markRootMap"),
                                             1, _folderBrowserWnd, true);
                CoreProgressDialog dialog = cpd;
                cpd.showDialog(1, true, 1);
              }
              else {
                cpd.updateLowerMessage(_i18N.getString("markRootMap"));
              }
              try {
                // get the new one and set its rootMapKMRef
                ResourceInfo newRootMapRI = _fbHelper.getResourceInfo(props._rootMapRef.getServerId(), props._rootMapRef.getProjectId(), props._rootMapRef.getResourceId(), "guest", "guest", null);
                // The new root map gets a back reference to this folder, the counterpart of
                // rootMapRef on the folder.
                newRootMapRI.put("rootMapKMRef", folderRef);
                _fbHelper.setResourceInfo(newRootMapRI);
              }
              catch (Exception xcp) {
                _fbHelper.showException(_i18N.getString("markRootMapErrorTitle"), _i18N.getString("markRootMapErrorText", new String [] {ri.getResourceName()}), xcp, true);
              }
            }

            // set the resource info props if they have changed
            if (props._resourceName.equals(ri.getResourceName()) == false ||
                props._resourceMIMEType.equals(ri.getResourceMIMETypeRef().toString()) == false ||
                SysUtils.compareStrings(props._resourceOtherTypeInfo, ri.getResourceOtherTypeInfo()) != 0 ||
                props._description.equals(ri.getResourceDescription()) == false ||
                props._keywords.equals(ri.getKeywords()) == false ||
                rootMapRefChanged == true) {

              needToSave = true;

              ri.setResourceName(props._resourceName);
              ri.setResourceMIMETypeRef(new MIMEType(props._resourceMIMEType));
              ri.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
              ri.setResourceDescription(props._description);
              ri.setKeywords(props._keywords);

              if (props._rootMapRef == null) {
                ri.remove("rootMapRef");
              }
              else {
                ri.put("rootMapRef", props._rootMapRef);
              }
            }
          }
        }
        else if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
          String author = ri.getResourceAuthor();
          String org = ri.getResourceAuthorOrganization();
          String email = ri.getResourceAuthorEmail();
          Locale locale = ri.getLocale();

          // backward compatability: in case old cmaps don't have these props, use empty strings.
          if (author == null) {
            author = "";
            org = "";
            email = "";
          }

          EditLinkDialog eld = new EditLinkDialog(ri.getResourceName(), ri.getResourceMIMETypeRef().toString(),
                                                  ri.getResourceOtherTypeInfo(), ri.getResourceDescription(),
                                                  ri.getKeywords(), ri.getResourceCreator(), ri.getTimeResourceAddedRef(),
                                                  ri.getTimeResourceModifiedRef(), ri.getResourceSize(), author, org,
                                                  email, locale, _folderBrowserWnd);

          eld.centerOnCoreWnd();

          if (eld.showDlg() == 1) {
            EditLinkDialog.Properties props = eld.getInput();

            // set the resource info props if they have changed
            if (props._resourceName.equals(ri.getResourceName()) == false ||
                props._resourceMIMEType.equals(ri.getResourceMIMETypeRef().toString()) == false ||
                SysUtils.compareStrings(ri.getResourceOtherTypeInfo(), props._resourceOtherTypeInfo) != 0 ||
                props._description.equals(ri.getResourceDescription()) == false ||
                props._keywords.equals(ri.getKeywords()) == false ||
                props._author.equals(author) == false ||
                props._organization.equals(org) == false ||
                props._email.equals(email) == false ||
                props._locale.equals(locale) == false) {

              needToSave = true;

              ri.setResourceName(props._resourceName);
              ri.setResourceMIMETypeRef(new MIMEType(props._resourceMIMEType));
              ri.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
              ri.setResourceDescription(props._description);
              ri.setKeywords(props._keywords);
              ri.setResourceAuthorInfo(props._author, props._email, props._organization);
              ri.setLocale(props._locale);
            }
          }
        }
        else if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
          // Get the resource path info if it exists
          ExtVector resourcePathExt = (ExtVector)ri.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
          // The alias target path is copied into a plain Vector for the dialog. A missing path
          // gives an empty Vector.
          Vector resourcePath = new Vector();
          
          if (resourcePathExt != null) {
            Enumeration en = resourcePathExt.elements();
            while (en.hasMoreElements() == true) {
              resourcePath.addElement(en.nextElement());
            }
          }
          
          EditLinkDialog eld = new EditLinkDialog(ri.getResourceName(),
                                                  ri.getResourceDescription(), ri.getKeywords(), 
                                                  ri.getResourceCreator(), ri.getTimeResourceAddedRef(), 
                                                  ri.getTimeResourceModifiedRef(), ri.getResourceSize(),
                                                  (String)ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
                                                  ((MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY)).toString(),
                                                  (String)ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY),
                                                  resourcePath, _folderBrowserWnd);

          eld.centerOnCoreWnd();
          
          if (eld.showDlg() == 1) {
            EditLinkDialog.Properties props = eld.getInput();

            // set the resource info props if they have changed
            if (props._resourceName.equals(ri.getResourceName()) == false ||
                props._description.equals(ri.getResourceDescription()) == false ||
                props._keywords.equals(ri.getKeywords()) == false) {

              needToSave = true;

              ri.setResourceName(props._resourceName);
              ri.setResourceDescription(props._description);
              ri.setKeywords(props._keywords);
            }
          }
        }
        else {
          EditLinkDialog eld = new EditLinkDialog(ri.getResourceName(), ri.getResourceMIMETypeRef().toString(),
                                                  ri.getResourceOtherTypeInfo(), ri.getResourceDescription(),
                                                  ri.getKeywords(), ri.getResourceCreator(), ri.getTimeResourceAddedRef(),
                                                  ri.getTimeResourceModifiedRef(), ri.getResourceSize(),
                                                  ri.getLocale(), _folderBrowserWnd);

          eld.centerOnCoreWnd();

          if (eld.showDlg() == 1) {
            EditLinkDialog.Properties props = eld.getInput();

            // set the resource info props if they have changed
            if (props._resourceName.equals(ri.getResourceName()) == false ||
                props._resourceMIMEType.equals(ri.getResourceMIMETypeRef().toString()) == false ||
                SysUtils.compareStrings(ri.getResourceOtherTypeInfo(), props._resourceOtherTypeInfo) != 0 ||
                props._description.equals(ri.getResourceDescription()) == false ||
                props._keywords.equals(ri.getKeywords()) == false ||
                props._locale.equals(ri.getLocale()) == false) {

              needToSave = true;

              ri.setResourceName(props._resourceName);
              ri.setResourceMIMETypeRef(new MIMEType(props._resourceMIMEType));
              ri.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
              ri.setResourceDescription(props._description);
              ri.setKeywords(props._keywords);
              ri.setLocale(props._locale);
            }
          }
        }

        // All non-URL branches share this single save. Failures are shown but not rethrown.
        if (needToSave) {
          if (cpd == null) {
            cpd = new CoreProgressDialog(_i18N.getString("setResourceInfoTitle"), _i18N.getString("setResourceInfoText", new String [] {resourceNamePlusExt}),
                                         _i18N.getString("updateProperties"), 1,
                                         _folderBrowserWnd, true);
            cpd.showDialog(1, true, 1);
          }
          else {
            cpd.updateLowerMessage(_i18N.getString("updateProperties"));
          }
          try {
            _fbHelper.setResourceInfo(ri);
          }
          catch (Exception xcp) {
            _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"), _i18N.getString("setResourceInfoErrorText", new String [] {resourceNamePlusExt}), xcp, false);
          }
        }
      }
    }
    catch (Exception xcp) {
      // An exception whose message is "cancelSelected" ends the edit silently. Any other exception
      // that reaches this point is only printed.
      if (xcp.getMessage() != null &&
          xcp.getMessage().equals("cancelSelected") == true) {
        return;
      }
      xcp.printStackTrace();
    }
    finally {
      // Closes any progress dialog still held, including on the early returns and on exceptions.
      if (cpd != null) {
        cpd.dispose();
      }
    }
  }

    /**
     * getRoot() is evaluated before the removal, so the lock is on the whole tree's root, not the
     * detached subtree.
     */
    public static class RemoveNodeRunnable implements Runnable {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;

        public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node) {
            _model = model;
            _node = node;
        }

        @Override
        public void run() {
            // Locks on the tree root so this change is serialized with other code that locks the
            // same root.
            synchronized (_node.getRoot()) {
                _model.removeNodeFromParent(_node);
            }
        }
    }

    public static class NodeChangedRunnable implements Runnable {
        private DefaultTreeModel _model;
        private TreeNode _node;

        public NodeChangedRunnable(DefaultTreeModel model, TreeNode node) {
            _model = model;
            _node = node;
        }

        @Override
        public void run() {
            _model.nodeChanged(_node);
        }
    }

    /**
     * Asks for an email address until one is valid. Returns null when the dialog is cancelled and
     * saves the address only when it differs from the stored one.
     */
    private String getUserEmailAddress() {
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        String email = ui.getEmail();
        // Null is replaced by "" so the validity check and the dialog's initial value never get
        // null.
        if (email == null) email = "";
        while (!UserInfo.isEmailAddressValid(email)) {
            email = (String)JOptionPane.showInputDialog( _folderBrowserWnd.getFrame(), 
                                                         _i18N.getString("emailRequiredForHomeFolderText"), 
                                                         _i18N.getString("emailRequiredForHomeFolderTitle"), 
                                                         JOptionPane.PLAIN_MESSAGE, 
                                                         null, null, email );
            if (email == null) return null;
        }
        // When no address was stored, any accepted address differs from it and is saved.
        if (!email.equals(ui.getEmail())) {
            ui.setEmail(email);
            UserInfo.setUserInfo(ui, _cmapSettings);
        }
	return email;
    }

    private void setUserHomeFolder(ResourceInfo ri, boolean setAsHomeFolder) {
	String email = getUserEmailAddress();
        if (email == null) return;  // user cancelled email address dialog

        CoreProgressDialog dlg = new CoreProgressDialog("", "", null, 1, _folderBrowserWnd, true);
	String setHomeFolderTitle;
	String setHomeFolderText;

	String setHomeFolderErrorTitle;
	String setHomeFolderErrorText;

        ModuleEvt evt;
        ModuleEvt repEvt;
        if (setAsHomeFolder) {
            setHomeFolderTitle = _i18N.getString("setHomeFolderTitle");
            setHomeFolderText = _i18N.getString("setHomeFolderText", new String[]{ri.getResourceName()});

            setHomeFolderErrorTitle = _i18N.getString("setHomeFolderErrorTitle");
            setHomeFolderErrorText = _i18N.getString("setHomeFolderErrorText", new String[]{ri.getResourceName()});


            // The progress dialog is handed to the event and is shown before the event is posted.
            evt = new SetUserHomeFolderEvt(_thisModule, ri.getCachedServerId(), ri.getResourceId(), email, false, "guest", "guest", dlg);
            repEvt = new SetUserHomeFolderRepEvt();
        } else {
            setHomeFolderTitle = _i18N.getString("unsetHomeFolderTitle");
            setHomeFolderText = _i18N.getString("unsetHomeFolderText", new String[]{ri.getResourceName()});

            setHomeFolderErrorTitle = _i18N.getString("unsetHomeFolderErrorTitle");
            setHomeFolderErrorText = _i18N.getString("unsetHomeFolderErrorText", new String[]{ri.getResourceName()});

            evt = new UnsetUserHomeFolderEvt(_thisModule, ri.getCachedServerId(), email, "guest", "guest", dlg);
            repEvt = new UnsetUserHomeFolderRepEvt();
        }

        dlg.setTitle(setHomeFolderTitle);
        dlg.updateUpperMessage(setHomeFolderText);
	dlg.showDialog(0, true, 1);

        try {
            EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);

            eventSync.addEventToPost(evt);
            eventSync.addExpectedReplyEvent(repEvt);
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0L, 17);
            // This blocks until the single expected reply arrives.
            repEvt = eventSync.getReplyEvent();  // may cause a wait
            
            // Delayed dialogs are switched off before the progress dialog is hidden.
            CoreProgressDialog.setEnableDelayedDialogs(false);
            dlg.setVisible(false);

            boolean showException = false;
            ResioXcp exception;
            if (setAsHomeFolder)
                exception = ((SetUserHomeFolderRepEvt)repEvt)._exception;
            else
                exception = ((UnsetUserHomeFolderRepEvt)repEvt)._exception;

            if (exception != null) {
                // propose override if the user already has a home folder
                if (setAsHomeFolder && (exception.getCode() == 26)) {
                    if (0 == JOptionPane.showConfirmDialog(_folderBrowserWnd.getFrame(), 
                                                           _i18N.getString("changeHomeFolderText", new String[]{ri.getResourceName()}),
                                                           _i18N.getString("changeHomeFolderTitle"),
                                                           JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.QUESTION_MESSAGE)) {
                        ((SetUserHomeFolderEvt)evt)._overrideExisting = true;
                        // Retry with the override flag set: the progress dialog is shown again,
                        // the synchronizer is reset and the same event is posted, with a fresh
                        // expected reply.
                        dlg.showDialog(0, true, 1);
                        eventSync.reset();
                        eventSync.addEventToPost(evt);
                        eventSync.addExpectedReplyEvent(new SetUserHomeFolderRepEvt());
                        eventSync.setNrExpectedReplies(1);
                        eventSync.setTimeout(-1);
                        eventSync.go(0L, 17);
                        repEvt = eventSync.getReplyEvent();
                        // This cast holds because this path is only reached when setAsHomeFolder
                        // is true.
                        exception = ((SetUserHomeFolderRepEvt)repEvt)._exception;
                        if (exception != null) showException = true;
                    } else {
                        // No message will be displayed to the user, but ensure
                        // that a node exists for the existing home folder, whose
                        // id is carried in the exception message
                        ensureHomeFolderNodeExists( ri.getCachedServerId(), 
                                                    new ObjectId(exception.getMessage()) );
                    }
                } else {
                    showException = true;
                }
            }
            // The progress dialog is disposed before any error dialog is shown.
            dlg.dispose();
            if (showException) {
                _fbHelper.showException(setHomeFolderErrorTitle, setHomeFolderErrorText, exception, false);
            }
        } catch (Exception xcp) {
            // Failures here are only printed; no error is shown to the user.
            xcp.printStackTrace();
            if (dlg.isVisible()) dlg.dispose();
        }
    }

    private void addHomeFolderToHelper(ResourceInfo ri) {
        // Falls back to "Unknown" when no place node matches the server id.
        String serverName = "Unknown";
        PlaceNode pn = getPlaceNode( ri.getCachedServerId().toString() );
        if (pn != null) serverName = pn.getLabel();

        _homeFoldersHelper.addHomeFolder( ri.getCachedServerId(), ri.getResourceId(), serverName, ri.getResourceName() );
    }

    public void handleSetUserHomeFolderRepEvt(SetUserHomeFolderRepEvt evt) {
        // Error replies are ignored here; setUserHomeFolder reports them to the user.
        if (evt._exception != null) return;

        addHomeFolderToHelper(evt._newHomeFolderResourceInfo);

        // get the original FolderNode and former HomeFolderNode, remove both nodes
        FolderNode originalNode = (FolderNode)getViewNodeForResource( evt._originalResourceInfo.getCachedServerId(),
                                                                      evt._originalResourceInfo.getResourceId() );

        // This lookup uses the new home folder's id, and its parent is where the replacement node
        // for the former home folder is placed below.
        FolderNode formerNode = (FolderNode)getViewNodeForResource( evt._newHomeFolderResourceInfo.getCachedServerId(),
                                                                    evt._newHomeFolderResourceInfo.getResourceId() );

        // always remove the old nodes from the folders view and add new ones
        if (originalNode != null) {
            removeViewNode(originalNode.getId(), 3);
        }
        if (formerNode != null) {
            removeViewNode(formerNode.getId(), 3);
        }

        FolderNode newFolderNode;
        if (originalNode != null) {
            newFolderNode = new FolderNode( evt._newHomeFolderResourceInfo, null, 
                                            new ObjectId(), originalNode.getParentId() );
            // A LoadingNode placeholder is added only for non-empty folders, so empty folders show
            // nothing to expand.
            if (evt._newHomeFolderResourceInfo.getResourceSize() > 0L)
              newFolderNode.add( new LoadingNode( _placesViewModel, newFolderNode.getId() ) );
            addViewNode(newFolderNode, 3);
        }

        if (evt._formerHomeFolderResourceInfo != null) {
            if (formerNode != null) {
                FolderNode newFormerNode = new FolderNode(evt._formerHomeFolderResourceInfo, null,
                                                      new ObjectId(), formerNode.getParentId());

                if (evt._formerHomeFolderResourceInfo.getResourceSize() > 0L)
                  newFormerNode.add( new LoadingNode( _placesViewModel, newFormerNode.getId() ) );
                addViewNode( newFormerNode, 3 );
            }
        } 

        // Remove any existing HomeFolderNode for the new home folder resource.
        HomeFolderNode oldHomeNode = getHomeFolderNode(evt._newHomeFolderResourceInfo.getCachedServerId(),
                                                       evt._newHomeFolderResourceInfo.getResourceId());
        if (oldHomeNode != null) {
          try {
            // invokeAndWait makes the removal finish before addHomeFolderNode inserts the new
            // node. It must be called off the event dispatch thread, which invokeAndWait refuses
            // to run from.
            SwingUtilities.invokeAndWait( new RemoveNodeRunnable(_homeFoldersModel, oldHomeNode) );
          } catch (Exception xcp) { xcp.printStackTrace(); }
        }

        addHomeFolderNode(evt._newHomeFolderResourceInfo);
    }

    /**
     Checks if the HomeFolderNode for folderId exists and has an attached FolderNode.
     If it does not, then getResourceInfo() folderId, and if it exists, add a HomeFolderNode
     to the _homeFoldersModel. If the HomeFolderNode exists, but does not have an attached
     FolderNode, then attach a FolderNode to it.
     @param serverId The serverId on which the homeFolder resides
     @param folderId The objectId of the HomeFolder
     @return an Exception which occurred, maybe null
     */
    public Exception ensureHomeFolderNodeExists( ObjectId serverId, ObjectId folderId ) {
      return ensureHomeFolderNodeExists(serverId, folderId, false);
    }

    /**
     Checks if the HomeFolderNode for folderId exists and has an attached FolderNode.
     If it does not, then getResourceInfo() folderId, and if it exists, add a HomeFolderNode
     to the _homeFoldersModel. If the HomeFolderNode exists, but does not have an attached
     FolderNode, then attach a FolderNode to it.
     @param serverId The serverId on which the homeFolder resides
     @param folderId The objectId of the HomeFolder
     @param ignoreNotExistXcp If false, return any not-exist ResioXcp encountered. If true, ignore such Exceptions
     @return an Exception which occurred, maybe null
     */
    public Exception ensureHomeFolderNodeExists( ObjectId serverId, ObjectId folderId, boolean ignoreNotExistXcp ) {
      // Check if the HomeFolderNode exists
      HomeFolderNode node = getHomeFolderNode(serverId, folderId);
      if (node == null) {
        // Try and get the resourceInfo for this HomeFolderNode
        try {
          // The resource is fetched before any node is added, so a failing fetch leaves both the
          // helper and the home folder tree untouched.
          ResourceInfo ri = _fbHelper.getResourceInfo(serverId, null, folderId, "guest", "guest", null);
          addHomeFolderToHelper(ri);
          addHomeFolderNode(ri);
        } catch (Exception xcp) {
          if (ignoreNotExistXcp && xcp instanceof ResioXcp && ((ResioXcp)xcp).getCode() == 39) return null;
          else return xcp;
        }
        // Check if there is a FolderNode for this id in the _placesViewModel
        FolderNode vn = (FolderNode)getViewNodeForResource( serverId, folderId );
        // If it exists, update its ResourceInfo and refresh it
        if (vn != null) {
          vn.setResourceInfo(vn.getResourceInfo());
          NodeChangedRunnable runnable = new NodeChangedRunnable(_placesViewModel, vn); 
          // The change notification runs later on the event dispatch thread, after this method has
          // already returned.
          SwingUtilities.invokeLater(runnable);
        }
      } else if (node.getFolderNodePeer() == null) {
        try {
          initHomeFolderNode((HomeFolderNode)node, (ProgressReporter)null, true);
        } catch (Exception xcp) {
          if (ignoreNotExistXcp && xcp instanceof ResioXcp && ((ResioXcp)xcp).getCode() == 39) return null;
          else return xcp;
        }
      }
      return null;
    }

    private void addHomeFolderNode(ResourceInfo ri) {
        HomeFolderNode node = new HomeFolderNode(new ObjectId(), _homeFoldersRoot.getId(), "", 
                                                 ri.getCachedServerId(), 
                                                 ri.getResourceId(),
                                                 _i18N.getString("unreachableHomeFolder"));
        try {
          // if the root node has only one child, and that child is the _noHomeFolderNode, then get rid
          // of that _noHomeFolderNode before adding any HomeFolderNodes
          if ((_homeFoldersRoot.getChildCount() == 1) && (_homeFoldersRoot.getChildAt(0) == _noHomeFolderNode)) {
            SwingUtilities.invokeAndWait( new RemoveNodeRunnable(_homeFoldersModel, _noHomeFolderNode) );
          }
          // The insert index is read on the calling thread, so the node is appended after the
          // children present at that moment.
          SwingUtilities.invokeAndWait( new InsertNodeRunnable(_homeFoldersModel, node, _homeFoldersRoot, _homeFoldersRoot.getChildCount()) {
            @Override
            public void run() {
              // Insertion and the root switch run in one event-thread task, so no window sees one
              // without the other.
              super.run();
              Object oldRoot = _homeFoldersModel.getRoot();
              _homeFoldersModel.setRoot(node);
              // update the home folder models of the other windows still showing the old root
              for (int i=0; i < _folderBrowserWnds.size(); i++) {
                FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.get(i);
                DefaultTreeModel model = wnd.getHomeFoldersModel();
                if (model != null && model.getRoot()==oldRoot) model.setRoot(node);
              }
            }
          });
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
        try {
          // Initialisation runs after the node is in the tree. A failure is only printed and
          // leaves the node in place with the unreachable-home-folder text it was built with.
          initHomeFolderNode(node, ri, true);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
    }

    public void handleUnsetUserHomeFolderRepEvt(UnsetUserHomeFolderRepEvt evt) {
        // The reply is ignored on error, because the error is reported by the code that posted the
        // event.
        if (evt._exception != null) return;  // exception handled in setUserHomeFolder()

        _homeFoldersHelper.removeHomeFolder( evt._formerHomeFolderResourceInfo.getCachedServerId(),
                                             evt._formerHomeFolderResourceInfo.getResourceId() );

        // get the FolderNode remove it, and add a new FolderNode for the 
        // new folderResourceInfo
        FolderNode folderNode = (FolderNode)getViewNodeForResource( evt._formerHomeFolderResourceInfo.getCachedServerId(),
                                                                    evt._formerHomeFolderResourceInfo.getResourceId(), true );
        if (folderNode != null) {
            removeViewNode(folderNode.getId(), 3);

            FolderNode fn = new FolderNode(evt._newResourceInfo, null, 
                                           new ObjectId(), folderNode.getParentId());

            // As above, only non-empty folders get a LoadingNode placeholder.
            if (evt._newResourceInfo.getResourceSize() > 0L)
              fn.add(new LoadingNode(_placesViewModel, fn.getId()));
            addViewNode(fn, 3);
        }

        HomeFolderNode homeNode = getHomeFolderNode(evt._formerHomeFolderResourceInfo.getCachedServerId(), 
                                                    evt._formerHomeFolderResourceInfo.getResourceId());
        if (homeNode != null) {
            // Unlike the set path, removal here is queued with invokeLater and may finish after
            // this method returns.
            SwingUtilities.invokeLater( new RemoveNodeRunnable(_homeFoldersModel, homeNode) );
        }
    }

    public void updateAccountManagerInfo(ProjectAclInfo origProjectAclInfo, ProjectAclInfo projectAclInfo) {
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        AccountManagerInfo amInfo = new AccountManagerInfo(ui.getName(), ui.getAccount(), ui.getEmail());

        ExtHashtable amInfoTable = origProjectAclInfo.getAccountManagerInfoTable();
        if (amInfoTable == null) amInfoTable = new ExtHashtable();

        AccountsPasswords origAPs = origProjectAclInfo.getAccountsPasswords();
        AccountsPasswords newAPs = projectAclInfo.getAccountsPasswords();

        ExtVector userIds = null;
        Enumeration e = newAPs.elements();
        HashSet emptyAMInfos = new HashSet();
        // Each newly added account moves to the current user's list and is removed from every
        // other manager's list. For example, with orig {alice} and new {alice, bob}, bob goes
        // under the current user, and another manager whose list was [bob] is dropped.
        while (e.hasMoreElements()) {
            AccountPassword ap = (AccountPassword)e.nextElement();
            // Guest accounts, matched case-insensitively, are never assigned to an account
            // manager.
            if (ap._account.equalsIgnoreCase("guest")) continue;
            if (origAPs.contains(ap)) continue;
 
            // The current user's entry is created lazily, so no empty entry is added when no
            // account was added.
            if (userIds == null) {
                if (!amInfoTable.containsKey(amInfo.toString())) amInfoTable.put(amInfo.toString(), new ExtVector());
                userIds = (ExtVector)amInfoTable.get(amInfo.toString());
            }
            userIds.addElement(ap._account);
            Enumeration e2 = amInfoTable.keys();
            while (e2.hasMoreElements()) {
                String key = (String)e2.nextElement();
                if (!key.equals(amInfo.toString())) {
                    ExtVector userIdV = (ExtVector)amInfoTable.get(key);
                    userIdV.removeElement(ap._account);
                    if (userIdV.isEmpty()) emptyAMInfos.add(key);
                }
            }
        }

        // now check for AccountPasswords which were previously present, but are 
        // no longer; remove any corresponding userId instances in the AMInfoTable
        e = origAPs.keys();
        // Second pass: accounts present before but absent now are removed from every manager's
        // list, including the current user's, so the current user's key can end up empty and be
        // dropped too.
        while (e.hasMoreElements()) {
            String account = (String)e.nextElement();
            if (newAPs.containsKey(account)) continue;
            Enumeration e2 = amInfoTable.keys();
            while (e2.hasMoreElements()) {
                String key = (String)e2.nextElement();
                ExtVector userIdV = (ExtVector)amInfoTable.get(key);
                userIdV.removeElement(account);
                if (userIdV.isEmpty()) emptyAMInfos.add(key);
            }
        }

        // Empty keys are collected during the enumerations and removed only here, so the table is
        // never changed while its keys are being enumerated.
        Iterator it = emptyAMInfos.iterator();
        while (it.hasNext()) amInfoTable.remove(it.next());

        System.out.println("FolderBrowserMod: updateAccountManagerInfo: updated amInfoTable == " + amInfoTable);
        projectAclInfo.setAccountManagerInfoTable(amInfoTable);
    }

    public void handleEditRename(BaseEvt evt) {
        Component c = _folderBrowserWnd.getComponentShowing();
        if (c instanceof JTree) {
            JTree t = (JTree)c;
            t.startEditingAtPath(t.getSelectionPath());
        } else if (c instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable)c;
            int row = table.getSelectedRow();
            int col = table.getSelectedColumn();
            // A negative row or column means nothing is selected, so there is no cell to edit.
            if (row < 0 || col < 0) return;
            table.editCellAt(row, col);
        }
    }

    protected static void removeDescendants(List vns) {
        Iterator vnsIt = vns.iterator();
        Vector descendants = new Vector();

        while (vnsIt.hasNext()) {
            // remove all of VNs which are children of other VNs remaining in vns
            DefaultMutableTreeNode vn = (DefaultMutableTreeNode)vnsIt.next();
            Iterator vnsIt2 = vns.iterator();
            while (vnsIt2.hasNext()) {
                DefaultMutableTreeNode vn2 = (DefaultMutableTreeNode)vnsIt2.next();
                // isNodeDescendant(vn) is true when vn lies under vn2, so only topmost nodes
                // survive: [A, A/B, A/B/C] becomes [A]. The vn != vn2 check is by identity, so the
                // same node listed twice is kept.
                if ((vn != vn2) && vn2.isNodeDescendant(vn)) {
                    if (!descendants.contains(vn)) descendants.addElement(vn);
                    break;
                }
            }
        }
        // Removal is deferred until both iterators are done to avoid a
        // ConcurrentModificationException; vns must therefore be modifiable.
        Iterator descendantsIt = descendants.iterator();
        while (descendantsIt.hasNext()) vns.remove(descendantsIt.next());
    }

  // Runnable that notifies a model that a node's structure has changed
  public static class NodeStructureChangedRunnable implements Runnable {
    private DefaultTreeModel _model;
    private TreeNode _node;
    
    public NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node) {
      _model = model;
      _node = node;
    }
    
    public void run() {
      _model.nodeStructureChanged(_node);
    }
  }

  public void handleEditDelete(BaseEvt evt) throws Exception {
    boolean yesToAll = false;
    Component component = _folderBrowserWnd.getComponentShowing();
    Vector nodesToDelete = new Vector();

    if (component instanceof JTree) {
      JTree currentTree = (JTree) component;
      TreePath[] tp = currentTree.getSelectionPaths();
      if (tp == null) return;
      for (int i = 0; i < tp.length; i++) {
        nodesToDelete.addElement(tp[i].getLastPathComponent());
      }
    }
    else if (component instanceof FBThumbTable) {
      FBThumbTable fbThumbTable = (FBThumbTable) component;
      nodesToDelete.addAll(fbThumbTable.getSelectedViewNodes());
    }
    
    if (nodesToDelete.isEmpty()) return;
    
    removeDescendants(nodesToDelete);

    if (component instanceof FavoritesTree)
    {
      Iterator it = nodesToDelete.iterator();
      while (it.hasNext())
      {
        // Every selected node in the favorites tree must be a FavoritesNode. These are removed
        // without any confirmation prompt.
        FavoritesNode node = (FavoritesNode) it.next();
        SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel, node));
      }
    }
    else
    {

      // Set up the status display for the results of a series of deletions
      String[] arguments;
      int choice;
      
      CoreProgressDialog dlg =
        new CoreProgressDialog(
          _i18N.getString("deleteProgressTitle"),  // Status
          "",
          null,
          1,
          _folderBrowserWnd,
          true);

      dlg.showDialog(0, true, 1);

      Iterator nodesToDeleteIt = nodesToDelete.iterator();
      try {
        while (nodesToDeleteIt.hasNext()) {
          ViewNode vn = (ViewNode)nodesToDeleteIt.next();
          String[] options;
          int noSelected;
          
          arguments = new String[] {vn._label};
          String text = _i18N.getString("deleteProgressText", arguments);
          dlg.updateUpperMessage(text);
          if (nodesToDelete.size() > 1) {
            options = new String[4];
            options[0] = _i18N.getString("yes");
            options[1] = _i18N.getString("yesToAll");
            options[2] = _i18N.getString("no");
            options[3] = _i18N.getString("cancel");
            noSelected = 2;
          }
          else {
            options = new String[2];
            options[0] = _i18N.getString("yes");
            options[1] = _i18N.getString("no");
            noSelected = 1;
          }
          
          // Once yesToAll is set, choice stays 0 ("Yes") and later nodes are deleted without a
          // prompt.
          choice = 0;
          if (!yesToAll)
          {
            String title = "";
            text = "";
            
            if (vn instanceof FolderNode)
            {
              title = _i18N.getString("deleteFolder");
              text = _i18N.getString("deleteFolderMsg", arguments);
            }
            else if (vn instanceof ResourceNode)
            {
              ResourceNode rn = (ResourceNode)vn;
              if (rn._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
              {
                title = _i18N.getString("deleteShortcutTitle");
                text = _i18N.getString("deleteShortcutText", arguments);
              }
              else
              {
                title = _i18N.getString("delete");
                text = _i18N.getString("deleteMsg", arguments);
              }
            }
            else if (vn instanceof PlaceNode)
            {
              title = _i18N.getString("deletePlaceTitle");
              text = _i18N.getString("deletePlaceText", arguments);
            }
            // Delayed progress dialogs are switched off while the modal prompt is up and switched
            // on again after it.
            CoreProgressDialog.setEnableDelayedDialogs(false);

            choice =
                CoreOptionPane.showMessage(
                  this._folderBrowserWnd,
                  title, //caption
                  text,
                  options,
                  options[noSelected]);

            CoreProgressDialog.setEnableDelayedDialogs(true);
          }
          // With four options "Cancel" is index 3; -1 is handled the same way. Returning skips
          // every remaining node, and the finally block still disposes the progress dialog.
          if(choice == 3 || choice == -1) {
            return;
          }
          else if(choice != noSelected) {
            if(choice == 1) {
              yesToAll = true;
            }
            // A place is not deleted; it is only marked as not preferred.
            if (vn instanceof FolderNode)
            {
              _fbHelper.removeViewNode(vn.getId(), ((FolderNode)vn).getResourceInfo());

            }
            else if (vn instanceof ResourceNode)
            {
              _fbHelper.removeViewNode(vn.getId(), ((ResourceNode)vn).getResourceInfo());
            }
            else if (vn instanceof PlaceNode)
            {
              ServerInfo sInfo = ((PlaceNode)vn).getServerInfo();
              PlaceManagerMod.getPlaceManager().setPreferred(sInfo.getServerId(), false);
            }
            else
              throw new Exception("invalid node type");
          }
        }
      }
      catch(Exception xcp) {
        throw xcp;
      }
      finally {
        dlg.dispose();
      }
    }
  }

  public void handleToolsPublish(BaseEvt evt) throws Exception {
    ResourceInfo ri = _selectedNodeInfo._resourceInfo;
    String srcPath = _fbHelper.getFolderPathToNode(getViewNode(_selectedNodeInfo._viewNodeId));
    PublishDlg publishDlg;

    // A missing key is treated as an empty list.
    ExtVector publishInfosExt = (ExtVector)ri.get("knowledgeModelInfo");
    if (publishInfosExt == null)
      publishInfosExt = new ExtVector();

    // The entries are copied into a separate Vector so they can be compared with the dialog's list
    // afterwards to decide whether to save.
    Vector publishInfos = new Vector();
    for (int i = 0; i < publishInfosExt.size(); i++)
      publishInfos.addElement(publishInfosExt.elementAt(i));
  
    publishDlg = new PublishDlg(
                      ri.getResourceName(), // Publish Knowledge Model 
                      publishInfos,
                      new FolderFetcher(_core, _thisModule),
                      _folderBrowserWnd);
    
    publishDlg.setModal(true);
    SysUtils.centerDialog(publishDlg);
    int selection = publishDlg.showDlg();
    // Only selection 1 starts publishing.
    if (selection == 1)
    {
      CoreProgressDialog cpd = new CoreProgressDialog(
        _i18N.getString("publishKMTitle"),
        "", 
        "",
        1,
        _folderBrowserWnd,
        true, 2, 3);
      
      cpd.showDialog(1, true);
      
      Iterator it = publishDlg.getSelectedPublishInfos().iterator();
      while (it.hasNext())
      {
        PublishInfo pi = (PublishInfo)it.next();
        String[] args = new String[2];
        args[0] = ri.getResourceName();
        args[1] = pi._path;
        cpd.updateStatusMessage(_i18N.getString("publishToServer", args));
        try
        {
          ExtDate date = _fbHelper.publishFolder(ri, srcPath, pi._idMap, pi._serverId,
                    pi._folderId, pi._path, cpd);
          // A null date is stored as ExtDate(0L), so every published target gets a non-null time.
          if (date != null)
            pi._lastPublished = date;
          else
            pi._lastPublished = new ExtDate(0L);
        }
        catch (Exception xcp)
        {
          // "cancelSelected" cancels only the current target; the loop goes on with the next one.
          if (xcp.getMessage() != null && xcp.getMessage().equals("cancelSelected"))
          {
            // cancelled for this target, go on with the next one
          }
          else
            xcp.printStackTrace();
        }
      }
      cpd.dispose();

    }
    
    // The resource info is written back only when the dialog's list differs from the copy taken
    // before it opened.
    if (publishInfos.equals(publishDlg.getPublishInfos()))
      System.out.println("publish: dialog closed, nothing changed");
    else
    {
      publishInfosExt = new ExtVector();
      Iterator it = publishDlg.getPublishInfos().iterator();
      while (it.hasNext())
        publishInfosExt.addElement(it.next());
      ri.put("knowledgeModelInfo", publishInfosExt);
      _fbHelper.setResourceInfo(ri);
    }
  } 

  public void handleFilePrint(BaseEvt evt) throws Exception {
    // Only a tree view is printed. Any other view does nothing.
    if (_folderBrowserWnd.getComponentShowing() instanceof JTree)
    {
      PrinterJob printerJob = PrinterJob.getPrinterJob();
      printerJob.setPrintable(new PrintableJTree((JTree)_folderBrowserWnd.getComponentShowing()));
      System.out.println("about to show dialog");
      if (printerJob.printDialog())
      {
        printerJob.print();
      }
    }
  }

  public void handleFileClose(BaseEvt evt) throws Exception {
    // The first registered window is the main one. It is hidden rather than destroyed, and other
    // windows are destroyed.
    FolderBrowserWnd mainWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);
    if (!_folderBrowserWnd.equals(mainWnd))
    {
      _core.destroyWnd(_folderBrowserWnd);
    }
    else
    {
      _folderBrowserWnd.setVisible(false);
    }
  }

  public void handleResMngrReadyEvt(BaseEvt evt) throws Exception {
    // Startup work runs on its own thread so the event handler returns without waiting.
    new Thread(new StartupManager(), "FolderBrowser-StartupManager").start();
  }

  public static ImageIcon getPlaceIconForStatus(String status)
  {
    // A null status shows as down. Any status other than "up" or "down" shows as unknown.
    if (status == null)
      return _downPlaceIcon;
    if (status.equals("up"))
      return _upPlaceIcon;
    if (status.equals("down"))
      return _downPlaceIcon;
    return _unknownPlaceIcon;

  }

  public void handleServerFoundEvt(BaseEvt evt) throws Exception {
    ServerFoundEvt sfe = (ServerFoundEvt)evt;
    // Only "cmapV3" servers found with an empty filter are added as places.
    if (sfe._serviceType.equals("cmapV3"))
    {
      if (sfe._filter.equals(""))
      {
        PlaceNode pn = new PlaceNode(sfe._serverInfo,
            _haventTriedPlaceIcon, new ObjectId());

        addViewNode(pn, 3);
        
        // check whether this server is the configured cloud server
        checkInitCloudServerId(sfe._serverInfo);
        return;
      }
    }
  }

  /**
   * Sets the cloud server id from the given server if none is set yet, the server
   * matches the configured cloud server and it is up.
   */
  public void checkInitCloudServerId(ServerInfo si)
  {
    // Runs only while no cloud server id is set. It also needs a match with the configured id and
    // an "up" status.
    if (getCloudServerId() == null)
    {
      try
      {
        String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
        // Without a cloud browser module nothing matches.
        boolean isMatch = _cloudBrowserMod != null ? _cloudBrowserMod.isCloudServer(si, cloudServerId) : false;
        if (isMatch && si.getStatus().equals("up"))
        {
          setCloudServerId(new ObjectId(si.getServerId()));
          // The matched id is written back to the settings.
          _cmapSettings.put("cloud.server.id", si.getServerId());
          System.out.println("[CmapCloud Log] checkInitCloudServerId: Matched cloud server UP, set _cloudServerId = "
              + si.getServerId());
        }
      }
      catch (Exception xcp)
      {
        xcp.printStackTrace();
      }
    }
  }

  public void ensureCloudServerPreferred(ServerInfo cloudServerInfo)
  {
    _cloudBrowserMod.ensureCloudServerPreferred(cloudServerInfo);
  }

  public void initCloudServerId(String userId, String password, CoreProgressDialog cpd)
  {
    _cloudBrowserMod.initCloudServerId(userId, password, cpd);
  }

  /**
   * Finds the place node for the given server id, or the cloud place node.
   */
  public PlaceNode getPlaceNode(String serverId)
  {
    PlaceNode pn = null;

    String configCloudId = (String)_cmapSettings.get("cloud.server.id");

    // Locks the same root object that RemoveNodeRunnable and InsertNodeRunnable lock, so the
    // children cannot change during the scan.
    synchronized (_rootNodePlacesView)
    {
      Enumeration children = _rootNodePlacesView.children();
      while (children.hasMoreElements())
      {
        // Every child of the places root is cast to PlaceNode. Any other node type there throws
        // ClassCastException.
        PlaceNode child = (PlaceNode)children.nextElement();
        // When place info is present its server id is used, and the node's own server info is not
        // checked.
        if (child.getPlaceInfo() != null)
        {
          if (serverId != null && serverId.equals(
              child.getPlaceInfo().getServerInfoRef().getServerId()))
          {
            pn = child;
            break;
          }
        }
        else if (child.getServerInfo() != null)
        {
          if (serverId != null && serverId.equals(child.getServerInfo().getServerId()))
          {
            pn = child;
            break;
          }
        }
        // The cloud test runs for every child, so the first child in order that matches by id or
        // counts as the cloud place wins. An earlier cloud node can be returned before a later
        // exact id match.
        if (_cloudBrowserMod != null && _cloudBrowserMod.isCloudPlaceNode(child, serverId, configCloudId))
        {
          pn = child;
          break;
        }
      }
    }
    return pn;
  }

  public void handleUserInfoChangedEvt(BaseEvt event)
  {
    UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
    // A null or empty email ends here, and no cloud folder lookup happens.
    if (ui.getEmail() == null || ui.getEmail().length() <= 0)
    {
      // no email is set, so the cloud folder can't be accessed
      return;
    }
    checkIfCloudFolderExists(ui.getEmail(), ui.getPassword());
  }

  /**
   * Fetches the ResourceInfo of the specified Home Folder node and initializes
   * the node with it.
   */
  protected void initHomeFolderNode(HomeFolderNode node, ProgressReporter reporter,
                                    boolean promptUser)
    throws Exception
  {
    // The resource info is fetched with guest credentials.
    ResourceInfo ri = _folderFetcher.getResourceInfo(
        node._serverId, null, node._folderId,
        "guest", "guest", reporter);
    
    initHomeFolderNode(node, ri, promptUser);
  }

  private void showNoHomeFolderNode(HomeFolderNode parent)
  {
    // If the placeholder is already the only child, nothing changes.
    if (parent.getChildCount() == 1 && parent.getChildAt(0) == _noHomeFolderNode)
    {
      // nothing to do
      return;
    }
    initNoHomeFolderNode();
    final HomeFolderNode finalParent = parent;
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        // detach the folder peer
        finalParent.setFolderNodePeer(null);
        // The placeholder is inserted at index 0 first, then children are removed from index 1
        // until only the placeholder remains.
        InsertNodeRunnable inserter = new InsertNodeRunnable(
            _homeFoldersModel, _noHomeFolderNode, finalParent, 0);
        inserter.run();
        // keep only the "no home folder" node
        while (finalParent.getChildCount() > 1)
        {
          _homeFoldersModel.removeNodeFromParent(
              (ViewNode)finalParent.getChildAt(1));
        }
        _homeFoldersModel.nodeStructureChanged(finalParent);
      }
    });
  }

  /**
   * Handler for DirectoryUserInfoChangedEvt.
   */
  public void handleDirectoryUserInfoChangedEvt(DirectoryUserInfoChangedEvt event)
  {
    DirectoryUserInfoChangedEvt evt = event;
    // Nothing happens unless the email changed.
    if (evt._emailChanged)
    {
      if (evt._principalChanged)
      {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            if (evt._oldCloudServerId != null)
            {
              // this is a different user, remove the former home folder
              HomeFolderNode hfn = null;
              for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
                if (_homeFoldersRoot.getChildAt(i) instanceof HomeFolderNode) {
                  HomeFolderNode node = (HomeFolderNode)_homeFoldersRoot.getChildAt(i);
                  if (node._serverId.equals(evt._oldCloudServerId)) {
                    hfn = node;
                    break;
                  }
                }
              }
              
              // Direct node edits bypass the model, so the model is then told through
              // nodeStructureChanged, or through setRoot when it holds another root.
              _homeFoldersRoot.removeAllChildren();

              initNoHomeFolderNode();

              _homeFoldersRoot.insert(_noHomeFolderNode, 0);
              
              if (_homeFoldersModel.getRoot() == _homeFoldersRoot)
              {
                _homeFoldersModel.nodeStructureChanged(_homeFoldersRoot);
              }
              else
              {
                _homeFoldersModel.setRoot(_homeFoldersRoot);
                
                // Every window's home folders model is pointed at the shared root so all windows
                // show the same tree.
                for (int i = 0; i < _folderBrowserWnds.size(); i++)
                {
                  FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.get(i);
                  DefaultTreeModel model = wnd.getHomeFoldersModel();
                  if (model != null && model.getRoot() != _homeFoldersRoot)
                  {
                    model.setRoot(_homeFoldersRoot);
                  }
                }
              }
              
              if (hfn != null)
              {
                _homeFoldersHelper.removeHomeFolder(hfn._serverId, hfn._folderId);
              }
            }

            // now try to access the new cloud folder
            new Thread() {
              public void run()
              {
                
                  boolean isPlaceUp = false;
                  PlaceNode pn = getPlaceNode(evt._newCloudServerId.toString());
                  if (pn != null && pn.getServerInfo() != null)
                  {
                    if (pn.getPlaceInfo() == null)
                    {
                      PlaceInfo pi = getPlaceInfoNoXcp(pn, null);
                      if (pi != null)
                      {
                        // update GUI
                        isPlaceUp = true;
                        setPlaceStatus(pn, "up");
                      }
                    }
                    else
                      isPlaceUp = pn.getPlaceInfo().getServerInfoRef().getStatus().equals("up");
                  }
                  
                  if (isPlaceUp)
                  {
                    setCloudServerId(evt._newCloudServerId);
                    try
                    {
                      accessCloudFolder(evt._principal, evt._email);
                    }
                    catch (Exception xcp)
                    {
                      xcp.printStackTrace();
                    }
                  }
                  else
                  {
                    setCloudServerId(null);
                  }
              }
            }.start();
          }
        });
      }
      else
      {
        // only Email was changed, so if HomeFolder mounted 
        // replace contents with NoHomeFolder message
        
        for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
          // Only the first home folder on the cloud server is swapped for the placeholder.
          if (_homeFoldersRoot.getChildAt(i) instanceof HomeFolderNode) {
            HomeFolderNode hfn = (HomeFolderNode)_homeFoldersRoot.getChildAt(i);
            if (hfn._serverId.equals(getCloudServerId())) {
              // mounted, have to unmount
              showNoHomeFolderNode(hfn);
              return; // can only be one
            }
          }
        }
      }
    }
  }

  protected void initHomeFolderNode(HomeFolderNode node, ResourceInfo ri,
                                    boolean promptUser)
    throws Exception
  {
    // for the cloud server, check that the account is activated
    if (getCloudServerId() != null && node._serverId.equals(getCloudServerId())) {
      String cloudEmail = (String)_cmapSettings.get("cloud.email.address");
      if (cloudEmail != null)
      {
        try
        {
          // Authenticates with the configured email and an empty password.
          LDAPPrincipal p = (LDAPPrincipal) _folderFetcher.authenticateUser(
              node._serverId, 
              cloudEmail, "",
              null,
              true,
              true, 
              promptUser);
          if (p.getExtraAttributes() != null) {
            // Boolean.valueOf gives false for a missing or non-"true" value, so an absent
            // "activated" attribute counts as not activated.
            Boolean activated = Boolean.valueOf((String)p.getExtraAttributes().get("activated"));
            if (activated == false) {
              showNoHomeFolderNode(node);
              return;
            }
          }
        }
        catch (ResioXcp xcp)
        {
          if (xcp.getCode() == 55 ||
              xcp.getCode() == 57)
          {
            showNoHomeFolderNode(node);
          }
          else
          {
            System.out.println("problem authenticating home folder user, will continue anyway");
            xcp.printStackTrace();
          }
        }
      }
    }
    
    node.setResourceInfo(ri);
    // An existing view node for the same resource is reused as the peer. A new one is built only
    // when none exists.
    FolderNode peerFolderNode = (FolderNode)getViewNodeForResource(
            ri.getCachedServerId(), ri.getResourceId(), true);
    if (peerFolderNode == null) {
      peerFolderNode = constructFolderNode(ri.getCachedServerId(),
                                        ri.getResourceId(),
                                        3);
      // Initialize the new peer node to be collapsed with a dummy loading node
      // only if there will be something there.
      if (ri.getResourceSize() > 0) {
        peerFolderNode.add(new LoadingNode(_placesViewModel, peerFolderNode.getId()));
      }
      
    }
    
    node.setFolderNodePeer(peerFolderNode);
    node.setEnabled(true);
    
    // invokeAndWait makes sure the model has reported the new structure before the node is
    // selected, opened or expanded below. It throws if called on the event dispatch thread, so
    // this method must run on a worker thread.
    SwingUtilities.invokeAndWait(new NodeStructureChangedRunnable(_homeFoldersModel, node));


    FolderBrowserWnd mainWnd = (FolderBrowserWnd)_folderBrowserWnds.get(0);
    ViewNode homeFoldersRoot = (ViewNode)mainWnd.getHomeFoldersModel().getRoot();
    // Selecting, opening, loading thumbnails and expanding happen only when this node is the home
    // folders root of the main window.
    if (homeFoldersRoot == node)
    {
      if (_folderBrowserWnd == mainWnd)
      {
        Component c = _folderBrowserWnd.getComponentShowing();
        if (c instanceof FBTree || c instanceof FBThumbTable)
        {
          TreeModel model;
          
          if (c instanceof FBTree)
            model = ((FBTree)c).getModel();
          else 
            model = ((FBThumbTable)c).getTreeModel();
          
          // The selection event is posted only when the main window is the current one and is
          // showing the home folders model.
          if (model instanceof HomeFoldersTreeModel)
          {
            postViewNodeSelectionEvt(node);
          }
        }
      }

      _fbHelper.openNode(node);

      if (_folderBrowserWnd.isThumbnailView()) {
        _fbHelper.startGetThumbnails(peerFolderNode.getChildRIs(), 3);
      }

      final HomeFolderNode finalHFNode = node;
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          _homeFoldersTree.expandPath(new TreePath(finalHFNode));
        }
      });
    }
  }

	/**
	 * All status handling holds the lock on pn. An unchanged status returns early and skips every
	 * update, including the final nodeChanged. A null status throws.
	 */
	public void setPlaceStatus(PlaceNode pn, String status) {
		synchronized (pn) {
			String oldStatus = pn._serverInfo.getStatus();
			if (status.equals(oldStatus)) return;
			pn._serverInfo.setStatus(status);
			if (status.equals("up")) {
				_tryingPlaceIconsThread.removePlaceNode(pn);
				pn.setIcon(_upPlaceIcon);
				// Only an empty node gets the placeholder, so a place whose children survived
				// keeps them without a duplicate "Loading" entry.
				if (pn.getChildCount() == 0) {
					try {
						// This waits for the event thread, so the "Loading" child exists before
						// the selection event is reposted. invokeAndWait throws an Error when
						// called on the event dispatch thread, so this method must be called from
						// another thread.
						javax.swing.SwingUtilities.invokeAndWait(
							new InsertNodeRunnable(
									_placesViewModel, 
									new LoadingNode(_placesViewModel), 
									pn,
									0));
					} catch (Exception xcp) {
						xcp.printStackTrace();
					}
					// If the changed node is what the visible tree or thumb table shows as
					// selected, the selection is reposted so that view refreshes.
					if (_folderBrowserWnd != null) {
						Component c = _folderBrowserWnd.getComponentShowing();
						if (c instanceof FBTree || c instanceof FBThumbTable ) {
							ViewNode selNode;
							if (c instanceof FBTree) {
								selNode = (ViewNode) ((FBTree) c).getLastSelectedPathComponent();
							} else {
								selNode = ((FBThumbTable) c).getSelectedViewNode();
							}
							if (pn == selNode) {
								postViewNodeSelectionEvt (pn);
							}							
						}
					}
				}
				Enumeration homeFolders = _homeFoldersRoot.children();
				while (homeFolders.hasMoreElements()) {
					ViewNode vn = (ViewNode) homeFolders.nextElement();
					if (vn instanceof HomeFolderNode) {
						HomeFolderNode node = (HomeFolderNode) vn;
						if (node._serverId.equals(new ObjectId(pn._serverInfo.getServerId()))) {
							try {
								// A null resource info means the server went down earlier, which
								// cleared it, so the home folder is initialised again. Otherwise
								// it is just re-enabled.
								if (node._resourceInfo == null) {
									initHomeFolderNode(node, (ProgressReporter) null, false);
								} else {
									node.setEnabled(true);
									SwingUtilities.invokeLater(new NodeChangedRunnable(_homeFoldersModel, node));
								}
								if (_folderBrowserWnd != null) {
									Component c = _folderBrowserWnd.getComponentShowing();
									if (c instanceof FBTree || c instanceof FBThumbTable ) {
										ViewNode selNode;
										if (c instanceof FBTree) {
											selNode = (ViewNode) ((FBTree) c).getLastSelectedPathComponent();
										} else {
											selNode = ((FBThumbTable) c).getSelectedViewNode();
										}
										if (node == selNode) {
											postViewNodeSelectionEvt (node);
										}	
									}
								} 										
							} catch (Exception xcp) {
								System.err.println("Problem getting RI for home folder " + node.getLabel());
								xcp.printStackTrace();
							}
						}
					}
				}		
				UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
				// The cloud folder check runs only for a user with a non-empty email, and only
				// when this server is the cloud server.
				if (ui.getEmail() != null && ui.getEmail().length() > 0
				&& getCloudServerId() != null && pn._serverInfo.getServerId().equals(getCloudServerId().toString()))
					checkIfCloudFolderExists(ui.getEmail(), ui.getPassword());
				} 
			else if (status.equals("trying"))  {
				// A "trying" report never overrides "up": the status already written above is put
				// back and the method returns before the final nodeChanged, so the icon and the
				// spinner thread stay untouched.
				if (oldStatus.equals("up")) {
					pn._serverInfo.setStatus(oldStatus);
					return;
				}
				pn.setIcon(_tryingPlaceIcon1);		
				_tryingPlaceIconsThread.addPlaceNode(pn);
			} else if (status.equals("havent_tried")) {
				pn.setIcon(_haventTriedPlaceIcon);
			} else if (status.equals("down") || status.equals("unknown")) {
				// Down and unknown places lose their children and their map entries. The map keys
				// are the cached server id string followed directly by the resource id string.
				removeChildrenFromNode (pn, 3);
				if (pn._placeInfo != null) {
					ResourceInfo ri = pn._placeInfo.getRootFolderInfo();
					_folderIdToNodeId.remove(ri.getCachedServerId().toString() + 
						ri.getResourceId().toString());
					_resourceIdToNodeId.remove(ri.getCachedServerId().toString() + 
						ri.getResourceId().toString());
					pn.clearPlaceInfo();
					pn.setExpanded(false);
				}
				_tryingPlaceIconsThread.removePlaceNode(pn);
				// Windows whose tree is rooted at this place are only collected here and destroyed
				// after the scan. If destroyWnd removes from _folderBrowserWnds, destroying inside
				// this loop would break the iterator. Other trees merely lose pn from their
				// selection.
				Iterator fbWnds = _folderBrowserWnds.iterator();
				Vector wndsToDestroy = new Vector();
				while (fbWnds.hasNext()) {
					FolderBrowserWnd fbWnd = (FolderBrowserWnd) fbWnds.next();
					Vector trees = fbWnd.getTrees(3);
					Iterator treesIt = trees.iterator();
					while (treesIt.hasNext()) {
						JTree t = (JTree) treesIt.next();
						if (((DefaultTreeModel) t.getModel()).getRoot().equals(pn)) {
							wndsToDestroy.addElement(fbWnd);
						} else {
							TreePath[] paths = t.getSelectionPaths();
							if (paths != null) {
								for (int i = 0; i < paths.length; i++) {
									if (paths[i].getLastPathComponent().equals(pn)) {
										t.removeSelectionPath(paths[i]);
									}
								}
							}
						}
					}
				}
				fbWnds = wndsToDestroy.iterator();
				while (fbWnds.hasNext()) {
					try {
						_core.destroyWnd((FolderBrowserWnd) fbWnds.next());
					} catch (Exception xcp) {
						xcp.printStackTrace();
					}
				}	
				if (status.equals("down")) {
					pn.setIcon(_downPlaceIcon);
				} else {
					pn.setIcon(_unknownPlaceIcon);
				}
				Enumeration homeFolders = _homeFoldersRoot.children();
				while (homeFolders.hasMoreElements()) {
					ViewNode vn = (ViewNode) homeFolders.nextElement();
					if (vn instanceof HomeFolderNode){
						HomeFolderNode node = (HomeFolderNode) vn;					
						if (node._serverId.equals(new ObjectId(pn._serverInfo.getServerId()))) {
							node.setEnabled (false);	
							node._resourceInfo = null;	
							FolderNode peerNode = node.getFolderNodePeer();									
							if (peerNode != null) {	
								peerNode.removeAllChildren();
								peerNode.setExpanded(false);
								try {
									node.setFolderNodePeer(null);
									SwingUtilities.invokeAndWait(new NodeStructureChangedRunnable(_homeFoldersModel, node));
									
									// The detached peer folder gets a "Loading" placeholder again
									// if it had content, so it can still be expanded later.
									if (peerNode.getResourceInfo().getResourceSize() > 0) {
										peerNode.add(new LoadingNode(_placesViewModel, peerNode.getId()));
										SwingUtilities.invokeLater(
											new NodeStructureChangedRunnable(_placesViewModel, peerNode));
									}
								} catch (Exception ie) {
									ie.printStackTrace();
								}														
							} else {
								SwingUtilities.invokeLater(new NodeChangedRunnable(_homeFoldersModel, node));
							}
							if (_folderBrowserWnd != null) {
								Component c = _folderBrowserWnd.getComponentShowing();
								if (c instanceof FBTree || c instanceof FBThumbTable ) {
									ViewNode selNode;
									if (c instanceof FBTree) {
										selNode = (ViewNode) ((FBTree) c).getLastSelectedPathComponent();
									} else {
										selNode = ((FBThumbTable) c).getSelectedViewNode();
									}
									if (node == selNode) {
										postViewNodeSelectionEvt (node);
									}	
								}
							}
							// Only the first home folder matching this server is reset on the way
							// down, while the "up" branch handles every match.
							break;
						}
					}
				}
			}
		}
		// This runs after the lock is released, for every status change that was accepted.
		SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, pn));
	}

	public void handleServerChangedEvt(BaseEvt evt) throws Exception {
		ServerChangedEvt sce = (ServerChangedEvt) evt;
		// Only "cmapV3" events with an empty filter are handled. The node is looked up by the old
		// server id.
		if (! sce._serviceType.equals("cmapV3")) return;
		if (! sce._filter.equals("")) return;
		
		checkInitCloudServerId (sce._newServerInfo);
		PlaceNode pn = getPlaceNode (sce._oldServerInfo.getServerId());
		if (pn == null) {
			System.out.println("FolderBrowserMod.handleServerChangedEvt: "
				+ "no PlaceNode found for serverId " + sce._oldServerInfo.getServerId());
			return;
		}
		setServerInfo (pn, sce._newServerInfo);
	}

	private void setServerInfo (PlaceNode pn, ServerInfo sInfo) {
		synchronized (pn) {
			// The new status goes through the old node first, and its resulting status is then
			// copied into sInfo. Because "trying" is refused while "up", the node can keep "up"
			// even when sInfo said "trying".
			setPlaceStatus(pn, sInfo.getStatus());
			String oldServerId = pn._serverInfo.getServerId();
			sInfo.setStatus (pn._serverInfo.getStatus());
			pn._serverInfo = sInfo;
			// If the id and the name are the same, the node is updated in place. A rename removes
			// the node and adds it again. A new server id replaces the node with a fresh PlaceNode
			// under a new ObjectId.
			if (oldServerId.equals(sInfo.getServerId())) {
				if (pn._label.equals(sInfo.getServerName())) {
					if (pn._placeInfo != null) {
						pn._placeInfo = new PlaceInfo (
							sInfo, pn._placeInfo.getRootFolderInfo());
					}
					SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, pn));
				} else {
					// have to move it
					removeViewNode (pn.getId(), 3);
					pn._label = sInfo.getServerName();
					pn._placeInfo = null;
					addViewNode (pn, 3);
				}
			} else {
				// have to delete it and start over
				removeViewNode (pn.getId(), 3);
				pn = new PlaceNode (
					sInfo, _haventTriedPlaceIcon, new ObjectId());
				String newStatus = pn._serverInfo.getStatus();
				// Starting from "havent_tried" makes the following setPlaceStatus see a change and
				// run the full transition for the fresh node, unless the new status is
				// "havent_tried" itself, whose icon the constructor already set.
				pn._serverInfo.setStatus("havent_tried");
				addViewNode (pn, 3);
				setPlaceStatus(pn, newStatus);
			}
		}
	}

	public void handleServerStateChangedEvt(BaseEvt evt) throws Exception {
		System.err.println(
			"*********\n" 
			+ " *********\n" 
			+ " handleServerStateChangedEvt!!!");
	} 

	public void handleServerRemovedEvt(BaseEvt evt) throws Exception {
		ServerRemovedEvt sre = (ServerRemovedEvt) evt;
		if (! sre._serviceType.equals("cmapV3")) return;
		if (! sre._filter.equals("")) return;
		System.out.println("handleServerRemoved: " + sre._serverInfo.getServerName());
		PlaceNode pn = getPlaceNode(sre._serverInfo.getServerId());
		// Unlike a server change, a removal for an unknown server throws instead of returning.
		if (pn == null) {
			throw new NullPointerException (
				"no PlaceNode found for serverId " + sre._serverInfo.getServerId()); 
		}
		removeViewNode (pn.getId(), 3);
	}

	public void handleCopyViewNodesEvt (BaseEvt evt) throws Exception {
		CopyViewNodesEvt cvne = (CopyViewNodesEvt) evt;
		Vector nodeIds = cvne._nodeIds;
		ObjectId parentId = cvne._parentId;
		boolean isMove = cvne._isMove;
		Hashtable successfullyCopiedRIs = new Hashtable();
		CoreProgressDialog dlg = null;
		CopyViewNodesRepEvt repEvt;
		try {
			ViewNode newParent = null;
			ResourceInfo parentRI = cvne._parentRI;
			Vector folderIdPath = null;
			String parentPath = "";
			if (parentId != null) {
				newParent = getViewNode(parentId);
				if (newParent == null) {
					throw new NullPointerException("FBMod::handleCopyViewNodesEvt:newParent");
				}
				if (newParent instanceof FolderNode) {
					parentRI = ((FolderNode) newParent)._resourceInfo;
					// Folders not on the local cached server skip the tree root, so the path
					// begins at the place label. For example, the path [root, Place, A, B] gives
					// "Place//A/B/" with '/' as separator, since a second separator follows the
					// first component.
					int start = 0;
					if (! parentRI.getCachedServerId().equals(
					_localRootResourceInfo.getCachedServerId())) {
						start = 1;
					}
					TreeNode[] nodes = newParent.getPath();
					for (int i=start; i<nodes.length; i++) {
						ViewNode node = (ViewNode) nodes[i];
						parentPath += ((ViewNode) nodes[i]).getLabel()+File.separator;
						if (i == start) {
							parentPath += File.separator;
						}
					}
				} else if (newParent instanceof PlaceNode) {
					PlaceInfo pi = 
						getPlaceInfoNoXcp (((PlaceNode) newParent), null);
					if (pi == null) return;
					parentRI = pi.getRootFolderInfo();
					parentPath = newParent.getLabel() + File.separator + File.separator;
				} else if (newParent.getId().equals (_rootNodeMyView.getId())) {
					parentRI = _localRootResourceInfo;
					parentPath = newParent.getLabel() + File.separator + File.separator;
				} else {
					throw new NullPointerException("FBMod::handleCopyViewNodesEvt:parentRI");
				}
			} else {
				// no parent node given: build the path from the parent resource info
				Vector folderPath = _folderFetcher.getParentResourceInfos (
					parentRI.getCachedServerId(), null, parentRI.getResourceId());							
				folderIdPath = new Vector(folderPath.size());
				if (folderPath.size() > 0) {		
					Iterator it = folderPath.iterator();
					// The first parent resource info is skipped, so folderIdPath holds only the
					// folders below it.
					it.next();
					while (it.hasNext()) {
						Object o = it.next();
						if (o instanceof ResourceInfo) {
							folderIdPath.addElement(((ResourceInfo) o).getResourceId());
						}
					}
				}	
				parentPath = FolderFetcher.getRIPathStr(folderPath, false);
			}
			Vector viewNodes = new Vector();
			for (int i=0; i<nodeIds.size(); i++) {
				ViewNode vn = getViewNode((ObjectId) nodeIds.elementAt(i));
				ObjectId folderId = null;
				boolean isFolder= false;
				if (vn instanceof FolderNode) {
					folderId = ((FolderNode) vn).getResourceInfo().getResourceId();
					isFolder = true;
				} else if (vn instanceof ResourceNode) {
					folderId = ((ResourceNode) vn).getResourceInfo().getCachedProjectId();
				} else {
					throw new IllegalArgumentException("source node of type "
						+ vn.getClass().toString() + " not expected");
				}
				// A node is rejected when the destination lies inside it, or when a move would put
				// it back under its current parent. Without a parent node, the folder id path from
				// the parent resource infos is used instead. For a move, one rejected node cancels
				// the whole batch, while a copy only skips that node.
				if (newParent!= null 
				&& (vn.isNodeDescendant(newParent) || (isMove && vn.getParentId().equals(newParent.getId()))) 
				|| (folderIdPath != null && 
					(  (isFolder && folderIdPath.contains(folderId)) || (isMove && folderId.equals(parentRI.getResourceId())) ))
					) {
					System.out.println(
						"FBMod::handleCopyViewNodesEvt:"
						+ "source node is descendant or direct parent of destination");
					if (isMove) {
						viewNodes.clear();
						break;
					}	
				} else {
					viewNodes.addElement(vn);
				}
			}	
			System.out.println("Viewnodes.size = " + viewNodes.size());
			removeDescendants (viewNodes);
			System.out.println("Viewnodes.size = " + viewNodes.size());
			// The progress dialog is created only when nodes remain after filtering. The reply
			// then carries the keys of the copied resource infos, or an empty set if nothing was
			// copied.
			if (viewNodes.size() > 0) {
				Object[] args = { parentPath };
				String title;
				if (isMove) {
					title = _i18N.getString("moveNodes");
				} else {
					title = _i18N.getString("copyNodes");
				}
				dlg = new CoreProgressDialog(
					title, "", "", 1,
					_folderBrowserWnd, true, 2, 3);
				dlg.showDialog(1, true, 1);
				if (isMove) {
					successfullyCopiedRIs = 
						_fbHelper.moveNodes (viewNodes, parentRI, parentPath, cvne._copyPerms, dlg);
				} else {
					successfullyCopiedRIs = 
						_fbHelper.copyNodes (viewNodes, parentRI, parentPath, cvne._copyPerms, dlg, false);
				}
			}
			repEvt = new CopyViewNodesRepEvt (_thisModule, successfullyCopiedRIs.keySet());
		} catch (Exception xcp) {
			xcp.printStackTrace();
			repEvt = new CopyViewNodesRepEvt(_thisModule, xcp);
		} finally {
			// The dialog is disposed on every path, and the reply, which may carry the exception,
			// is sent after it.
			if (dlg != null) {
				dlg.dispose();
			}
		}
		cvne.reply(repEvt);
	}

	public void handleGetViewNodeEvt (BaseEvt evt) throws Exception {
		GetViewNodeEvt gvne = (GetViewNodeEvt) evt;
		if (gvne._viewNodeId == null) {
			throw new NullPointerException("FBMod::handleGetViewNodeEvt:viewNodeId");
		}
		ViewNode vn = getViewNode(gvne._viewNodeId);
		GetViewNodeRepEvt repEvt = new GetViewNodeRepEvt (_thisModule, vn);
		gvne.reply(repEvt);
	}

	public void handleGetSelectedViewNodeEvt (BaseEvt evt) throws Exception {
		GetSelectedViewNodeEvt getSelectedViewNodeEvt = (GetSelectedViewNodeEvt) evt;
		GetSelectedViewNodeRepEvt repEvt;
		// There are three reply forms: nothing selected, a server selected, or a resource with its
		// local flag. For a selected server without a resource, the root folder info is used when
		// it can be fetched, and otherwise stays null.
		if (_selectedNodeInfo == null) {
			repEvt = new GetSelectedViewNodeRepEvt (_thisModule);
		} else if (_selectedNodeInfo._serverInfo != null) {	
			ResourceInfo ri = _selectedNodeInfo._resourceInfo;
			ServerInfo si = _selectedNodeInfo._serverInfo;
			if (ri == null) {
				PlaceNode pn = getPlaceNode(si.getServerId());
				if (pn != null) {
					PlaceInfo pi = getPlaceInfoNoXcp (pn, null, false);
					if (pi != null) {
						ri = pi.getRootFolderInfo();
					}
				}
			}
			repEvt = new GetSelectedViewNodeRepEvt (_thisModule, si, ri);
		} else {
			repEvt = new GetSelectedViewNodeRepEvt (
				_thisModule, _selectedNodeInfo._resourceInfo, _selectedNodeInfo._isLocal);
		}
		getSelectedViewNodeEvt.reply(repEvt);
	}

    public void handleSaveResourceRepEvt(BaseEvt evt) throws Exception {
        SaveResourceRepEvt saveResourceRepEvt = (SaveResourceRepEvt) evt;
        // A reply that carries an exception leaves the views untouched.
        if (saveResourceRepEvt._exception == null) {
            if (saveResourceRepEvt._resourceInfo != null) {
                ResourceInfo resourceInfo = saveResourceRepEvt._resourceInfo;

                // clear the thumbnail before the node is updated
                resourceInfo.clearThumbnail();

                // Stylesheet saves skip the open-window match, so they never add a history entry.
                boolean isStyleSheet = (resourceInfo.getResourceMIMETypeRef() != null && resourceInfo.getResourceMIMETypeRef().getMajorType().indexOf("stylesheet") >= 0);

                // go through each existing open resource window, and see if it's for this resource
                if (!isStyleSheet) {
                  // Null entries are removed while the list is walked, so the index steps back
                  // after each removal.
                  for (int i = 0; i < _resWnds.size(); i ++) {
                    ResourceWnd resWnd = (ResourceWnd) _resWnds.elementAt(i);
                    if (resWnd == null) { // drop empty entries
                        _resWnds.removeElementAt(i);
                        i --; // decrement counter so that next index doesn't get skipped
                        continue;
                    }

                    ResourceInfo resInfo = resWnd.getResourceInfo();
                    if (resInfo != null && resInfo.getResourceId().equals(resourceInfo.getResourceId())) {
                        // found a resWnd that matches the resource
                        Vector pathToResource = _folderFetcher.getFolderPathNoXcp(resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), resourceInfo.getResourceId(), false);
                        ResourceReference rr = new ResourceReference(resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), resourceInfo.getResourceId());
                        HistoryEntry e = new HistoryEntry(rr, resourceInfo.getResourceName(), resourceInfo.getResourceMIMETypeRef(), pathToResource, new Date());

                        // add a new history entry for the resource
                        _historyList.addEntry(e);

                        // remove the matching window from the list
                        _resWnds.removeElementAt(i);
                        break;
                    }
                  }
                }

                // View 1 is chosen when the resource lives on the same server as the local root,
                // and view 3 for any other server. The same rule picks the view in every handler
                // here.
                int view;
                if (resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
                    view = 1;
                } else {
                    view = 3;
                }

                // no thumbnail is fetched for a save marked as a temporary empty Cmap
                boolean tempMap = false;
                ModuleEvt origEvt = saveResourceRepEvt.getOriginatingEvt();
                if (origEvt instanceof SaveResourceEvt) {
                    SaveResourceEvt sre = (SaveResourceEvt) origEvt;
                    tempMap = "true".equals(sre.getTrans("tempEmptyCmap"));
                }

                // Cache keys are the server id string followed directly by the resource id string;
                // the same key form is used in every handler here.
                ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(resourceInfo.getCachedServerId().toString() + resourceInfo.getResourceId().toString());
                if (viewNodeId != null) {
                    // Node already exists, just update it
                    ResourceNode rn = (ResourceNode) getViewNode(viewNodeId);
                    rn.getResourceInfo();
                    _fbHelper.handleResourceInfoChanged(rn, resourceInfo, false);
                    if (!tempMap && isThumbnailShowing(rn, view)) {
                        Vector v = new Vector(1); v.add(resourceInfo);
                        _fbHelper.startGetThumbnails(v, view);
                    }
                } else {
                    // The parent is looked up by server id plus project id, so the resource's
                    // cached project id is taken as the id of the folder that holds it.
                    ObjectId parentId = (ObjectId) _folderIdToNodeId.get(resourceInfo.getCachedServerId().toString() + resourceInfo.getCachedProjectId().toString());
                    if (parentId != null) {
                        ViewNode parent = getViewNode(parentId);
                        // An id in the folder cache with no matching view node is an error, not a
                        // silent skip.
                        if (parent == null) throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");
                        boolean addViewNode = true;
                        if (parent instanceof FolderNode || parent instanceof PlaceNode) {

                            // a folder that is not expanded only gets a loading node
                            boolean isExpanded;
                            if (parent instanceof FolderNode) {
                                isExpanded = ((FolderNode) parent).isExpanded();
                            } else {
                                isExpanded = ((PlaceNode) parent).isExpanded();
                            }
                            // A collapsed folder never gets the resource node here. It gets one
                            // placeholder loading node, and only when it has no children yet, so
                            // repeated saves into it add no further placeholders.
                            if (!isExpanded) {
                                addViewNode = false;

                                // must check to make sure we aren't already showing the folder still loading icon!
                                if (parent.getChildCount() == 0) {
                                    DefaultTreeModel dtm;
                                    ViewNode rootNode;
                                    if (view == 1) {
                                        dtm = _myViewModel;
                                        rootNode = _rootNodeMyView;
                                    } else {
                                        dtm = _placesViewModel;
                                        rootNode = _rootNodePlacesView;
                                    }
                                    // The loading node belongs to the model of the target view:
                                    // the my-view model for view 1, the places model otherwise.
                                    LoadingNode ln = new LoadingNode(dtm);

                                    // Insert the node.
                                    SwingUtilities.invokeAndWait(new InsertNodeRunnable(dtm, ln, parent, 0));
                                }
                            }
                        }

                        if (addViewNode) {
                            ResourceNode resourceNode = new ResourceNode(resourceInfo, new ObjectId(), parentId);
                            addViewNode(resourceNode, view);
                            
                            if (!tempMap && isThumbnailShowing(resourceNode, view)) {
                                Vector v = new Vector(1); v.add(resourceInfo);
                                _fbHelper.startGetThumbnails(v, view);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Checks to see if the given view node has its thumbnail showing or not. 
	 * 
	 * @param vn
	 * @param view
	 * @return true if the vn is EXPOSED and its thumbnail is visible, false otherwise 
	 */
	public boolean isThumbnailShowing(ViewNode vn, int view) {
		// Returns true as soon as any window in thumbnail mode has a model whose root is vn, or
		// has vn as a child. Windows in other modes are never checked.
		Iterator it = _folderBrowserWnds.iterator();
		while (it.hasNext()) {
			FolderBrowserWnd wnd = (FolderBrowserWnd) it.next();
			if (wnd.isThumbnailView()) {
				Vector treeModels = wnd.getViewModels(view);
				
				// Only the places view also checks the window's home-folders model, when there is
				// one.
				if (view == 3) {
					DefaultTreeModel homeFoldersModel = wnd.getHomeFoldersModel();
					if (homeFoldersModel != null) {
						treeModels.add(homeFoldersModel);
					}
				}
				
				Iterator it2 = treeModels.iterator();
				while (it2.hasNext()) {
					DefaultTreeModel dtm = (DefaultTreeModel) it2.next();
					ViewNode root = (ViewNode) dtm.getRoot();
					// A home folder root with a folder peer is swapped for that peer, and the peer
					// is the node that gets compared against vn.
					if (root instanceof HomeFolderNode && ((HomeFolderNode) root).getFolderNodePeer() != null) {
						root = ((HomeFolderNode) root).getFolderNodePeer(); // we need to check its peer
					}
					// vn's folderId must be exposed in the view
					if ((root == vn) || // same object
						(root.isNodeChild(vn))) {	// is a child of the root node
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The home folder is given to the helper before its node is added.
	 */
	public void handleCreateDefaultUserHomeFolderRepEvt(CreateDefaultUserHomeFolderRepEvt evt) throws Exception {
		if (evt._exception == null) {
		    addHomeFolderToHelper(evt._resourceInfo);
		    addHomeFolderNode(evt._resourceInfo);
		}
	}

	public void handleCreateFolderRepEvt(BaseEvt baseEvt) throws Exception {
		CreateFolderRepEvt evt = (CreateFolderRepEvt) baseEvt;
		if (evt._exception == null) {
		    if (evt._resourceInfo != null) {
				ResourceInfo resourceInfo = evt._resourceInfo;
				ObjectId parentId = (ObjectId) _folderIdToNodeId.get(resourceInfo.getCachedServerId().toString() + resourceInfo.getCachedProjectId().toString());

                if (parentId != null) {
    				ViewNode parent = getViewNode(parentId);
    				
    				boolean addViewNode = true;
    				if (parent == null) throw new NullPointerException("FBMod::handleCreateFolderRepEvt:parent");
    
    				int view;
    				if(resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
    					// The serverid in the resourceInfo is the same as what is in the root of the myView tree
    					view = 1;
    				} else {
    					view = 3;
    				}
    				
    				if (parent instanceof FolderNode || parent instanceof PlaceNode) {
    					// a folder that is not expanded only gets a loading node
    					boolean isExpanded;
    					if (parent instanceof FolderNode) {
    						isExpanded = ((FolderNode) parent).isExpanded();
    					} else {
    						isExpanded = ((PlaceNode) parent).isExpanded();
    					}
    					if (!isExpanded) {
    						addViewNode = false;
    						
    						// must check to make sure we aren't already showing the folder still loading icon!
    						if (parent.getChildCount() == 0) {
    							DefaultTreeModel dtm;
    							ViewNode rootNode;
    							if (view == 1) {
    								rootNode = _rootNodeMyView;
    								dtm = _myViewModel;
    							} else {
    								rootNode = _rootNodePlacesView;
    								dtm = _placesViewModel;
    							}
    							LoadingNode ln = new LoadingNode(dtm);
    							// add a temporary loading node
        
    				            // Insert the node.
    				            SwingUtilities.invokeAndWait(new InsertNodeRunnable(dtm, ln, parent, 0));
    						}
    					}
    				}
    
    				if (addViewNode) {
    					_localRootResourceInfo.getCachedServerId();
    					FolderNode folderNode = new FolderNode(resourceInfo, new Vector(), new ObjectId(), parentId);
    					addViewNode(folderNode, view);
    					// A newly created folder is selected in the window that is showing. A
    					// folder created under a collapsed parent gets no node and no selection.
    					selectNodeInWindow(folderNode);
    				}
                }
		    }
		}
	}

	public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt evt) {
		ResourceInfo ri = evt._resourceInfo;
		if (ri != null) {
			ObjectId nodeId = (ObjectId) _resourceIdToNodeId.get(ri.getCachedServerId().toString() + ri.getResourceId().toString());
			if (nodeId != null) {
				ViewNode vn = getViewNode(nodeId);
                if (vn != null) {
    				_fbHelper.handleResourceInfoChanged(vn, ri);
    				
    				// Double check to make sure the node being sent is still selected
    				if (_selectedNodeInfo != null && vn.getId().equals(_selectedNodeInfo._viewNodeId)) {
    					voteOnMenuItems(vn, _selectedNodeInfo._isLocal);
    				}
                }
			}
		}
	}

    /**
     * Waits five seconds before adding the node. If the sleep is interrupted, the stack trace is
     * printed and the node is still added.
     */
    private class AddViewNodeThread extends Thread {
        private ViewNode _vn;
        private int _view;
        public AddViewNodeThread(ViewNode vn, int view) {
            _vn = vn;
            _view = view;
        }
        public void run() {
            try {
                sleep(1000*5);
            } catch (Exception xcp) {xcp.printStackTrace();}
            addViewNode(_vn, _view);
        }
    }

	public void handleMoveResourceRepEvt(MoveResourceRepEvt evt) throws Exception {
		if (evt._exception == null) {
		    // reuse the original thumbnail if there was one
            boolean copiedThumbnail = copyOriginalThumbnail(evt._serverId, evt._resourceId, evt._resourceInfo);
		    
		    // remove the original node
		    ObjectId nodeId = (ObjectId) _resourceIdToNodeId.get(evt._serverId.toString() + evt._resourceId.toString());
		    if (nodeId != null) {
		        ViewNode vn = (ViewNode) getViewNode(nodeId);
		        if (vn != null) {
    		        ObjectId serverId;
                    // Only folder and resource nodes carry a ResourceInfo to read the server from.
                    // Any other kind of node throws.
                    if (vn instanceof FolderNode) {
                        serverId = ((FolderNode) vn)._resourceInfo.getCachedServerId();
                    } else if (vn instanceof ResourceNode) {
                        serverId = ((ResourceNode) vn)._resourceInfo.getCachedServerId();
                    } else {
                        throw new NullPointerException("serverId");
                    }
                    // The old node is removed from the view of its own server, and the new node
                    // goes to the view of the destination server. A move between servers can
                    // therefore take a node out of one tree and add it to another.
                    if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
    		            removeViewNode(nodeId, 1);
    		        } else {
    		            removeViewNode(nodeId, 3);
                    }
                }
            }

			int view;
			if (evt._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
				view = 1;
			} else {
				view = 3;
			}

			// now add the node to the tree
            ObjectId newNodeId = (ObjectId) _resourceIdToNodeId.get(evt._resourceInfo.getCachedServerId().toString() + evt._resourceInfo.getResourceId().toString());

			// If the destination already has a node for the resource, that node is updated and
			// selected, and nothing new is added.
			if (newNodeId != null) {
			    ViewNode vn = getViewNode(newNodeId);
			    if (vn != null) {
    				_fbHelper.handleResourceInfoChanged(vn, evt._resourceInfo, false);
    				selectNodeInWindow(vn);
    				if (!copiedThumbnail && isThumbnailShowing(vn, view)) {
    					// get thumbnail
    					Vector ris = new Vector(1); ris.add(evt._resourceInfo);
    					_fbHelper.startGetThumbnails(ris, view);
    				}
    				return;
                }
            }

            ObjectId parentId = (ObjectId) _folderIdToNodeId.get(evt._resourceInfo.getCachedServerId().toString() + evt._resourceInfo.getCachedProjectId().toString());
            if (parentId != null) {
                ViewNode parent = getViewNode(parentId);
                if (parent == null) throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");
	            DefaultTreeModel dtm;
	            ViewNode rootNode;
				if (view == 1) {
					rootNode = _rootNodeMyView;
					dtm = _myViewModel;
				} else {
					rootNode = _rootNodePlacesView;
					dtm = _placesViewModel;
				}
                
                if (parent instanceof FolderNode || parent instanceof PlaceNode) {
                    // a folder that is not expanded only gets a loading node
                    boolean isExpanded;
                    if (parent instanceof FolderNode) {
                        isExpanded = ((FolderNode) parent).isExpanded();
                    } else {
                        isExpanded = ((PlaceNode) parent).isExpanded();
                    }
                    // A collapsed destination gets at most a loading node, and the method returns.
                    // The moved resource is not selected, and no thumbnail is requested.
                    if (!isExpanded) {
    					// must check to make sure we aren't already showing the folder still loading icon!
    					if (parent.getChildCount() == 0) {
    						LoadingNode ln = new LoadingNode(dtm);
    						// add a temporary loading node

    			            // Insert the node.
    			            SwingUtilities.invokeAndWait(new InsertNodeRunnable(dtm, ln, parent, 0));
    					}
    					return;
    				}
                }

                // remove a node with the same name and type
                Enumeration children = parent.children();
                while (children.hasMoreElements()) {
                    ViewNode child = (ViewNode) children.nextElement();

                    ResourceInfo ri;
                    if (child instanceof ResourceNode) {
                        ri = ((ResourceNode) child).getResourceInfo();
                    } else { // FolderNode
                        ri = ((FolderNode) child).getResourceInfo();
                    }
                    if (ri.getResourceName().equals(evt._resourceInfo.getResourceName())
                        && ri.getResourceMIMETypeRef().equals(evt._resourceInfo.getResourceMIMETypeRef())) {
                        removeViewNode(child.getId(), view);
                        break;
                    }
                }

				ViewNode newNode;
				// A project type becomes a folder node. It gets a loading child only when its size
				// is above zero, so a folder of size 0 starts with no children.
				if (evt._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
                    newNode = new FolderNode(evt._resourceInfo, new Vector(), new ObjectId(), parentId);
					if (evt._resourceInfo.getResourceSize() > 0) {
						LoadingNode ln = new LoadingNode(dtm);
						newNode.add(ln);
                    }
				} else {
                    MoveResourceEvt srcEvt = (MoveResourceEvt) evt.getOriginatingEvt();
                    newNode = new ResourceNode(evt._resourceInfo, new ObjectId(), parentId);
                }
				addViewNode(newNode, view);
				selectNodeInWindow(newNode);
				if (!copiedThumbnail && isThumbnailShowing(newNode, view)) {
					// get thumbnail
					Vector ris = new Vector(1); ris.add(evt._resourceInfo);
					_fbHelper.startGetThumbnails(ris, view);
				}
            }
        }
    }

    /**
     * Selects the node in whichever component is showing. A tree node is selected only when its
     * parent path is expanded. A thumbnail cell is selected and scrolled into view. Both changes
     * are posted with invokeLater.
     */
    private void selectNodeInWindow(ViewNode node) {
        JComponent comp = _folderBrowserWnd.getComponentShowing();
        if (comp instanceof FBTree) {
            FBTree tree = (FBTree) comp;
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            TreeNode[] treeNodes = model.getPathToRoot(node);
            // getPathToRoot returns null for a null node, so nothing is selected in that case.
            if (treeNodes == null || treeNodes.length == 0) return;
            final TreePath path = new TreePath(treeNodes);
            if (tree.isExpanded(path.getParentPath())) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tree.setSelectionPath(path);
                    }
                });
            }
        } else if (comp instanceof FBThumbTable) {
            FBThumbTable table = (FBThumbTable) comp;
            ThumbTableModel model = (ThumbTableModel) table.getModel();
            ObjectId resourceId = null;
            if (node instanceof ResourceNode) {
                resourceId = ((ResourceNode) node).getResourceInfo().getResourceId();
            } else if (node instanceof FolderNode) {
                resourceId = ((FolderNode) node).getResourceInfo().getResourceId();
            } else if (node instanceof PlaceNode) {
                // A place is found in the table by its server id, wrapped as an ObjectId.
                resourceId = new ObjectId(((PlaceNode) node).getServerInfo().getServerId());
            }
            ViewEntry ve = model.getViewEntry(resourceId);
            if (ve != null) {
                final int row = model.getRowForEntry(ve);
                final int col = model.getColumnForEntry(ve);
                // An entry with a negative row or column is not selected.
                if (row >= 0 && col >= 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.getThumbSelectionModel().setOnlySelection(row, col);
                            table.scrollRectToVisible(table.getCellRect(row, col, true));
                        }
                    });
                }
            }
        }
        
    }

	public void handleCopyResourceRepEvt(CopyResourceRepEvt evt) throws Exception {
		if (evt._exception == null) {
            int view;
            if (evt._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
                view = 1;
            } else {
                view = 3;
            }
        
		    // if a node already exists for the resource, just update it
		    ObjectId newNodeId = (ObjectId) _resourceIdToNodeId.get(evt._resourceInfo.getCachedServerId().toString() + evt._resourceInfo.getResourceId().toString());
		    if (newNodeId != null) {
		        ViewNode vn = (ViewNode) getViewNode(newNodeId);
                // The thumbnail is copied before the node update, so a thumbnail already in memory
                // can be kept and no fetch is needed.
                boolean copiedThumbnail = copyOriginalThumbnail(evt._serverId, evt._resourceId, evt._resourceInfo);
                _fbHelper.handleResourceInfoChanged(vn, evt._resourceInfo, false);
                selectNodeInWindow(vn);
                if (!copiedThumbnail && isThumbnailShowing(vn, view)) {
                    // get thumbnail
                    Vector ris = new Vector(1); ris.add(evt._resourceInfo);
                    _fbHelper.startGetThumbnails(ris, view);
                }
            } else {
                ObjectId parentId = (ObjectId) _folderIdToNodeId.get(evt._resourceInfo.getCachedServerId().toString() + evt._resourceInfo.getCachedProjectId().toString());
                if (parentId == null) return;
                ViewNode parent = getViewNode(parentId);
                if (parent == null) throw new NullPointerException("FBMod::handleCopyResourceRepEvt:parent");
                
                boolean addViewNode = true;
                if (parent instanceof FolderNode || parent instanceof PlaceNode) {
					boolean isExpanded;
					if (parent instanceof FolderNode) {
						isExpanded = ((FolderNode) parent).isExpanded();
					} else {
						isExpanded = ((PlaceNode) parent).isExpanded();
					}
                    if (!isExpanded) {
                        
                        // a folder that is not expanded only gets a loading node
                        addViewNode = false;

                        // must check to make sure we aren't already showing the folder still loading icon!
                        if (parent.getChildCount() == 0) {
				            DefaultTreeModel dtm;
				            ViewNode rootNode;
							if (view == 1) {
								rootNode = _rootNodePlacesView;
								dtm = _myViewModel;
							} else {
								rootNode = _rootNodeMyView;
								dtm = _placesViewModel;
							}
							
                            LoadingNode ln = new LoadingNode(dtm);

                            // Insert the node.
                            SwingUtilities.invokeAndWait(new InsertNodeRunnable(dtm, ln, parent, 0));
                        }
                    }
                }

                if (addViewNode) {
                    // The originating event is taken to be a CopyResourceEvt. Its source ids are
                    // used to find the original node and its thumbnail.
                    CopyResourceEvt srcEvt = (CopyResourceEvt) evt.getOriginatingEvt();
                    boolean copiedThumbnail = copyOriginalThumbnail(srcEvt._srcServerId, srcEvt._srcResourceId, evt._resourceInfo);
                    ViewNode newNode = new ResourceNode(evt._resourceInfo, new ObjectId(), parentId);
                    addViewNode(newNode, view);
                    selectNodeInWindow(newNode);
                    if (!copiedThumbnail && isThumbnailShowing(newNode, view)) {
                        // get thumbnail
                        Vector ris = new Vector(1); ris.add(evt._resourceInfo);
                        _fbHelper.startGetThumbnails(ris, view);
                    }
                }
            }
        }
	
	}

	/** Copies the original thumbnail, if possible.
	 *  Necessary on moves and copies.
	 */
	public boolean copyOriginalThumbnail(ObjectId origServerId, ObjectId origResourceId, ResourceInfo newRI) {
        // see if there was a thumbnail and copy it - save on fetching the thumbnail!
        ViewNode originalNode = getViewNodeForResource(origServerId, origResourceId);
        if (originalNode instanceof ResourceNode) {
            ResourceInfo originalRI = ((ResourceNode) originalNode).getResourceInfo();
            if (originalRI.getThumbnail() != null) {
                newRI.setThumbnail(originalRI.getThumbnail());
                
                // copy the modded thumbnail too if it exists
                Object transData = originalRI.getTrans(ResourceInfo.MODDED_THUMBNAIL_KEY);
                if (transData != null) {
                    newRI.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, transData);
                }
                
                return true;
            }
        }
        return false;
	}

	public void handleChangeRootDirectoryEvt(ChangeRootDirectoryEvt evt)
	{
		// Without a local root there is nothing to clear. This returns before the clipboard, the
		// windows or My View are touched.
		if(_localRootResourceInfo == null)
		{
			return;
		}
		try
		{
			Transferable t = _clipboard.getContents(this);
			if(t != null)
			{
				if(t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
				{
					// Clipboard entries whose node is on the local root's server are dropped. Ids
					// that no longer map to a view node are kept.
					Vector viewNodeIds = (Vector)t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
					Iterator it = viewNodeIds.iterator();
					while(it.hasNext())
					{
						ViewNode vn = getViewNode((ObjectId)it.next());
						if(vn != null)
						{
							if(vn instanceof FolderNode)
							{
								if(((FolderNode)vn).getResourceInfo().getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
								{
									it.remove();
								}
							}
							else if (vn instanceof ResourceNode)
							{
								if(((ResourceNode)vn).getResourceInfo().getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
								{
									it.remove();
								}
							}
						}
					}
					// Paste and cut are cleared only when no entry is left. An empty clipboard
					// skips this block and leaves both flags as they were.
					if(viewNodeIds.isEmpty())
					{
						_enablePaste = false;
						_isCut = false;
						updateMenuItems();
					}

				}
			}
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

		Enumeration fbWnds = _folderBrowserWnds.elements();
		while(fbWnds.hasMoreElements())
		{
			FolderBrowserWnd fbWnd = (FolderBrowserWnd)fbWnds.nextElement();
			Component c = fbWnd.getComponentShowing();
			// Only windows showing an FBTree or an FBThumbTable are checked. A window whose root
			// folder is on the local root's server is destroyed.
			if(c instanceof FBTree || c instanceof FBThumbTable )
			{
				TreeModel model;
				if(c instanceof FBTree)
				{
					model = ((FBTree)c).getModel();
				}
				else
				{
					model = ((FBThumbTable)c).getTreeModel();
				}
				ViewNode root = (ViewNode)model.getRoot();
				if(root instanceof FolderNode )
				{
					ObjectId serverId = ((FolderNode)root)._resourceInfo.getCachedServerId();
					if(serverId.equals(_localRootResourceInfo.getCachedServerId()))
					{
						try
						{
							_core.destroyWnd(fbWnd);
						}
						catch(Exception xcp)
						{
							xcp.printStackTrace();
						}

					}
				}
			}
			
		}
		// The key is the server id string followed by the resource id string, the same form that
		// handleRootDirectoryChangedEvt puts.
		_folderIdToNodeId.remove(_localRootResourceInfo.getCachedServerId().toString() +_localRootResourceInfo.getResourceId().toString());
		_resourceIdToNodeId.remove(_localRootResourceInfo.getCachedServerId().toString() +_localRootResourceInfo.getResourceId().toString());
		removeChildrenFromNode(_rootNodeMyView,1);
		final LoadingNode ln = new LoadingNode(_myViewModel);
		// The loading node is inserted before the root is expanded, so the expanded root has a
		// placeholder to show until the new root arrives.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run() 
				{
					(new InsertNodeRunnable(_myViewModel,ln,_rootNodeMyView,0)).run();
					ln.startLoadingLabelThread();
					_myViewTree.expandPath( new TreePath(_rootNodeMyView) );
				}
			}
		);

	}

	public void  handleRootDirectoryChangedEvt(RootDirectoryChangedEvt evt) 
	{
		try
		{
			_localRootResourceInfo = _folderFetcher.getLocalInfo();
			_folderIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString()+_localRootResourceInfo.getResourceId().toString(),_rootNodeMyView._id);
			_resourceIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString()+_localRootResourceInfo.getResourceId().toString(),_rootNodeMyView._id);

			// A selection that points at the My View root is given the new resource info, so later
			// actions use the new root.
			if(_selectedNodeInfo._viewNodeId.equals(_rootNodeMyView.getId()))
			{
				_selectedNodeInfo._resourceInfo = _localRootResourceInfo;
			}
			_rootNodeMyView.setUserObject(_localRootResourceInfo);
			((FBHelper)_fbHelpers.elementAt(0)).updateMyView();
		}
		catch(Exception xcp)
		{
			xcp.printStackTrace();
		}

	}

	public void  handlePopupOpenEvts(PopupOpeningEvt poe)
	{
		CorePopup cp = poe._corePopup;
		if (cp.getContainerType().equals("FolderBrowserWndPopup")) //popup menu in a folder browser window
		{
			try
			{
				// Each popup vote is taken from the matching window menu spec, so the popup
				// enables exactly what the window menu enables.
				cp.setMenuItemEnableVote(_thisModule,"Open",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/Open"));
				cp.setMenuItemEnableVote(_thisModule,"Delete",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Delete"));
				cp.setMenuItemEnableVote(_thisModule,"New/New Folder",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/New Folder"));
				cp.setMenuItemEnableVote(_thisModule,"New/New Home Folder",_enableNewHomeFolder);
				cp.setMenuItemEnableVote(_thisModule,"Cut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Cut"));
				cp.setMenuItemEnableVote(_thisModule,"Copy",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Copy"));
				cp.setMenuItemEnableVote(_thisModule,"Paste",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Paste"));
				cp.setMenuItemEnableVote(_thisModule,"Shortcut/PasteShortcut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/PasteShortcut"));
				cp.setMenuItemEnableVote(_thisModule,"Permissions...",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Permissions..."));
				cp.setMenuItemEnableVote(_thisModule,"Properties...",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Properties..."));
				cp.setMenuItemEnableVote(_thisModule,"Shortcut/CreateShortcut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/CreateShortcut"));
				cp.setMenuItemEnableVote(_thisModule,"AddToFavorites",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/AddToFavorites"));
				cp.setMenuItemEnableVote(_thisModule,"AddToMyPlaces",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/AddToMyPlaces"));
				cp.setMenuItemEnableVote(_thisModule,"Rename",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Rename"));
				cp.setMenuItemEnableVote(_thisModule,"Publish...",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Tools/Publish..."));
				String currentSortMenuSpec = "Window/ArrangeIconsBy/Name";

				// If neither Name nor Type is checked in the window menu, Modified is assumed to
				// be the current sort.
				if(!_folderBrowserWnd.getMenuItemState(_thisModule,currentSortMenuSpec))
				{
					currentSortMenuSpec = "Window/ArrangeIconsBy/Type";
					if(!_folderBrowserWnd.getMenuItemState(_thisModule,currentSortMenuSpec))
					{
						currentSortMenuSpec = "Window/ArrangeIconsBy/Modified";
					}
				}
				// substring(7) strips the seven characters of "Window/", so
				// "Window/ArrangeIconsBy/Type" becomes the popup spec "ArrangeIconsBy/Type".
				cp.setMenuItemState(_thisModule,currentSortMenuSpec.substring(7),true);
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}		
		else if(cp.getContainerType().equals("TabbedPanePopup")) //popup menu from FolderBrowserWnd's tabbed pane
		{
			try
			{
				cp.setMenuItemEnableVote(_thisModule,"Open",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/Open"));
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}


		else if(cp.getContainerType().equals("FavoritesTreePopup")) //popup menu for the Favorites tree
		{
			try
			{
				cp.setMenuItemEnableVote(_thisModule,"Open",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"File/Open"));
				cp.setMenuItemEnableVote(_thisModule,"Delete",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Delete"));
				cp.setMenuItemEnableVote(_thisModule,"Rename",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Rename"));
				cp.setMenuItemEnableVote(_thisModule,"Cut",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Cut"));
				cp.setMenuItemEnableVote(_thisModule,"Copy",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Copy"));
				cp.setMenuItemEnableVote(_thisModule,"Paste",_folderBrowserWnd.getMenuItemEnableVote(_thisModule,"Edit/Paste"));
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}

	}// end handlePopupOpenEvts

	public void  handlePopupMenuItemEvts(MenuItemChosenEvt evt)
	{
		System.out.println("Handling PopupMenuItemEvts");
		// Only events coming from a popup are handled here. Menu specs are compared without regard
		// to case.
		if(!(evt.menuContainer instanceof core.base.CorePopup))
		{
			return;
		}
		if(evt.menuSpec.equalsIgnoreCase("Open"))
		{
			try
			{
				handleFileOpen(new BaseEvt());
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Close"))
		{
			try
			{
				handleFileClose(new BaseEvt());
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("New/New Folder"))
		{
			try
			{
				handleNewFolder(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #2 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("New/New Home Folder"))
		{
			try
			{
				handleNewHomeFolder(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #2.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}


		else if(evt.menuSpec.equalsIgnoreCase("Delete"))
		{
			try
			{
				handleEditDelete(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #3 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}


		else if(evt.menuSpec.equalsIgnoreCase("Cut"))
		{
			try
			{
				handleEditCut(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Copy"))
		{
			try
			{
				handleEditCopy(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #6 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Paste"))
		{
			try
			{
				handleEditPaste(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #7 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("Shortcut/PasteShortcut"))
		{
			try
			{
				handleEditPasteShortcut(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #7.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("Permissions..."))
		{
			try
			{
				handleEditPermissions(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #7.75 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}

		else if(evt.menuSpec.equalsIgnoreCase("Properties..."))
		{
			try
			{
				handleEditProperties(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Shortcut/CreateShortcut"))
		{
			try
			{
				handleEditCreateShortcut(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("AddToFavorites"))
		{
			try
			{
				handleEditAddToFavorites(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("AddToMyPlaces"))
		{
			try
			{
				handleEditAddToMyPlaces(evt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Publish..."))
		{
			try
			{
				handleToolsPublish(new BaseEvt());
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace #9 in FolderBrowserMod::handlePopupMenuItemEvts");
				xcp.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Rename"))
		{
			// Unlike the other branches, this call has no try, so its exceptions reach the caller.
			handleEditRename(new BaseEvt());

		}
		else if(evt.menuSpec.startsWith("ArrangeIconsBy"))
		{
			try
			{
				// Prepending "Window/" reverses the substring(7) above, so the window menu's check
				// mark follows the choice made in the popup.
				_folderBrowserWnd.setMenuItemState(_thisModule,"Window/" + evt.menuSpec,true);
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
			handleArrangeIconsBy(evt);
		}

	}// end handlePopupMenuItemEvts

	public void handleEditAddToMyPlaces(BaseEvt evt)
	{
		Component component = _folderBrowserWnd.getComponentShowing();
		Vector viewNodes = new Vector();
		if(component instanceof FBTree)
		{
			FBTree tree = (FBTree)component;
			TreePath[] tp = tree.getSelectionPaths();
			for(int i=0;i<tp.length;i++)
			{
				viewNodes.add(tp[i].getLastPathComponent());
			}	
		}
		else if(component instanceof FBThumbTable)
		{
			FBThumbTable table = (FBThumbTable)component;
			viewNodes.addAll(table.getSelectedViewNodes());
		}
		
		
		Iterator it = viewNodes.iterator();
		while(it.hasNext())
		{
			ViewNode node = (ViewNode)it.next();
			// Only PlaceNode entries are marked preferred. Other selected nodes are ignored, and a
			// component that is neither a tree nor a thumb table yields no nodes.
			if(node instanceof PlaceNode)
			{
				ServerInfo si = ((PlaceNode)node).getServerInfo();
				PlaceManagerMod.getPlaceManager().setPreferred(si.getServerId(),true);
			}
		}

	}

	public void  handleCopyFavoritesEvt(BaseEvt evt)
	{
		System.out.println("FBMOD: handleCopyFavoritesEvt");
		CopyFavoritesEvt cfe = (CopyFavoritesEvt)evt;
		Vector nodes = new Vector();
		nodes.addAll(cfe._nodes);
		// Each node passed to cloneFavoritesNodeForCopy brings its whole subtree along, so a
		// selected node inside another selected node would otherwise be copied twice.
		removeDescendants(nodes);
		Vector newNodes = new Vector();
		Iterator it = nodes.iterator();
		while(it.hasNext())
		{
			FavoritesNode node = (FavoritesNode)it.next();
			newNodes.addElement(cloneFavoritesNodeForCopy(node));
		}
		addFavorites(cfe._parent,newNodes);
		
	}

	public static FavoritesNode cloneFavoritesNodeForCopy(FavoritesNode node)
	{
		// DefaultMutableTreeNode.clone copies neither parent nor children, so each child is cloned
		// and added here to copy the whole subtree.
		FavoritesNode newNode = (FavoritesNode)node.clone();
		Enumeration children = node.children();
		while(children.hasMoreElements())
		{
			FavoritesNode child = (FavoritesNode)children.nextElement();
			newNode.add(cloneFavoritesNodeForCopy(child));
		}
		return newNode;
	}

	public void  handleMoveFavoritesEvt(BaseEvt evt)
	{
		MoveFavoritesEvt mfe = (MoveFavoritesEvt)evt;
		Vector nodes = new Vector();
		nodes.addAll(mfe._nodes);
		removeDescendants(nodes);
		Iterator it = nodes.iterator();
		while(it.hasNext())
		{
			FavoritesNode node = (FavoritesNode)it.next();
			// isNodeDescendant is true for the node itself as well, so a node dropped onto itself,
			// into its own subtree or onto its current parent is removed from the list and neither
			// detached nor re-added.
			if(node.isNodeDescendant(mfe._parent) || mfe._parent == node.getParent())
			{
				it.remove();
			}
			else
			{
				try
				{
					// invokeAndWait makes sure the node is detached from its old parent before
					// addFavorites inserts it again. It throws if called on the event dispatch
					// thread, so this handler must run on another thread.
					javax.swing.SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_favoritesTreeModel,node));
				}
				catch(Exception xcp)
				{
					xcp.printStackTrace();
				}
			}
		}
		addFavorites(mfe._parent,nodes);
	}

	public void  handleDeleteFavoritesEvt(BaseEvt evt)
	{
		DeleteFavoritesEvt dfe = (DeleteFavoritesEvt)evt;
		Iterator it = dfe._nodes.iterator();
		while(it.hasNext())
		{
			FavoritesNode fn = (FavoritesNode)it.next();
			try
			{
				// invokeLater queues the removals, so the nodes are still in the tree when this
				// method returns.
				javax.swing.SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel,fn));
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}
	}

	public void  handleAddFavoritesEvt(BaseEvt evt)
	{
		AddFavoritesEvt afe = (AddFavoritesEvt)evt;
		List nodes = getFavoritesNodesForEntries(afe._entries);
		addFavorites(afe._parent,nodes);
	}

    /**
     * Bulk insert for large batches. It fires a single nodeStructureChanged for the parent instead
     * of listing every inserted index.
     */
    private class AddNodesStructureChangedRunnable implements Runnable {
        private DefaultTreeModel _model;
        private ViewNode _parent;
        private final Collection _viewNodes;

        public AddNodesStructureChangedRunnable(DefaultTreeModel model, ViewNode parent, Collection viewNodes) {
            _model = model;
            _parent = parent;
            _viewNodes = viewNodes;
        }

        public void run() {
            // Node changes lock the tree's root, the same lock the other runnables take, so they
            // never interleave. The model event is fired after the lock is released.
            synchronized (_parent.getRoot()) {
                Iterator it = _viewNodes.iterator();
                while (it.hasNext()) {
                    _parent.add((ViewNode) it.next());
                }
                _parent.sortChildren(_collator);
            }
            _model.nodeStructureChanged(_parent);
        }
    }

    /**
     * Converts chooser entries into Favorites nodes. An alias points at its target, unless the
     * target is an external file, in which case it points at the alias itself. Entries whose alias
     * cannot be fetched, view entries with neither resource nor server info, and other entry kinds
     * are dropped.
     */
    private List getFavoritesNodesForEntries(List entries) {
        Vector nodes = new Vector();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            FolderEntry fe = (FolderEntry) it.next();
            if (fe instanceof ViewEntry) {
                ViewEntry ve = (ViewEntry) fe;
                ResourceInfo ri = ve.getResourceInfo();
                if (ri != null) {
                    MIMEType mimeType;
                    String name;
                    ResourceReference ref;
                    if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
                        mimeType = (MIMEType) ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                        name = (String) ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
                        try {
                            AliasResource alias = _folderFetcher.getAliasResource(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
                            if (alias.isTargetExternalFile()) {
                                ref = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
                            } else {
                                ref = new ResourceReference(alias.getTargetServerId(), alias.getTargetProjectId(), alias.getTargetResourceIdRef());
                            }
                        } catch (Exception xcp) {
                            // Skips only this entry; the rest are still converted.
                            continue;
                        }
                    } else {
                        mimeType = ri.getResourceMIMETypeRef();
                        ref = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
                        name = ri.getResourceName();
                    }
                    nodes.addElement(new FavoritesEntryNode(name, mimeType, ref, null));
                } else {
                    ServerInfo si = ve.getServerInfo();
                    if (si != null) {
                        nodes.addElement(new FavoritesPlaceNode(si));
                    }
                }
            } else if (fe instanceof LinkEntry) {
                LinkEntry linkEntry = (LinkEntry) fe;
                ResourceLink rl = linkEntry.getResourceLink();
                Vector cachedPathToResource = null;
                if (rl.getCachedPathToResource() != null) {
                    // Copied before prepending, so the link's own cached path is left unchanged.
                    // Path [A, B] with name N becomes [N, A, B].
                    cachedPathToResource = new Vector(rl.getCachedPathToResource());
                    cachedPathToResource.insertElementAt(rl.getCachedResourceName(), 0);
                }
                nodes.addElement(new FavoritesEntryNode(rl.getResourceName(),
                        rl.getCachedResourceMIMEType(), rl.getResourceReferenceRef(),
                        cachedPathToResource));
            }
        }
        return nodes;
    }

    //Add the given Favorites nodes under a parent, renaming duplicates
    private void addFavorites(FavoritesNode parent, List nodes) {
        System.out.println("FBMOD: addFavorites");
        boolean expandRoot = false;
        if (parent.isRoot()) {
            expandRoot = parent.getChildCount() == 0;
        } else if (!(parent instanceof FavoritesFolderNode)) {
            System.err.println("addFavorites: can't add children to parent node " + parent);
            return;
        }
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            FavoritesNode node = (FavoritesNode) it.next();
            boolean isEntry = false;
            if (node instanceof FavoritesEntryNode) {
                isEntry = true;
                FavoritesEntryNode entry = (FavoritesEntryNode) node;
                if (entry._cachedPathToResource == null) {
                    entry._cachedPathToResource = _folderFetcher.getFolderPathNoXcp(entry._ref.getServerId(), entry._ref.getProjectId(),
                            entry._ref.getResourceId(), true);
                }
            }
            Vector siblingNames = new Vector();
            Enumeration siblings = parent.children();
            while (siblings.hasMoreElements()) {
                FavoritesNode sibling = (FavoritesNode) siblings.nextElement();
                // Names only clash with siblings of the same icon kind, so an entry and a folder
                // may share a name.
                if (sibling.getIcon().equals(node.getIcon())) {
                    siblingNames.addElement(sibling.getName());
                }
            }
            String oldName = node.getName();
            String name = oldName;
            // Numbering starts at 2. With siblings "Map" and "Map (2)", a new "Map" becomes "Map
            // (3)".
            int i = 2;
            while (siblingNames.contains(name)) {
                name = oldName + " (" + i + ")";
                i++;
            }
            node.setName(name);
            try {
                // Waits for each insert, so the next node's sibling scan sees the names already
                // added. A failed insert is printed and the loop goes on.
                SwingUtilities.invokeAndWait(
                        new InsertNodeRunnable(_favoritesTreeModel, node, parent, node.getInsertionIndex(parent)));
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }
        //Expand parent node?
        if (expandRoot) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Iterator it = _favoritesTrees.iterator();
                    while (it.hasNext()) {
                        JTree t = (JTree) it.next();
                        t.expandPath(new TreePath(parent));
                    }
                }
            });
        }
    }

    /**
     * Places a single node in view 1 (My View) or 3 (Places). A PlaceNode always goes under the
     * Places root. A null parent id throws, and an uncached parent is skipped quietly. Blocks on
     * the event thread, so it must be called off it.
     */
    public void addViewNode(ViewNode viewNode, int view) {
        ViewNode rootNode = view == 1 ? _rootNodeMyView : _rootNodePlacesView;
        //Get parent node id
        ObjectId parentId = null;
        if (viewNode instanceof PlaceNode) {
            //Add place nodes to the Places root node
            parentId = _rootNodePlacesView._id;
        } else {
            parentId = viewNode.getParentId();
        }
        if (parentId == null) {
            throw new NullPointerException("FBMod::addViewNode:parentId");
        }
        //Get parent node's reference
        ViewNode parentNode = (ViewNode) _treeNodesCache.get(parentId.toString());
        if (parentNode == null) {
            System.out.println("FBMod::addViewNode:parent node is null (probably hasn't been opened yet)");
            return;
        }
        DefaultTreeModel treeModel;
        if (view == 1) {
            treeModel = _myViewModel;
        } else if (view == 3) {
            treeModel = _placesViewModel;
        } else {
            throw new IllegalArgumentException("view");
        }
        //PLace nodes are a special case (MyPlaces)
        boolean isExpanded;
        if (parentNode instanceof PlaceNode) {
            isExpanded = ((PlaceNode) parentNode).isExpanded();
        } else if (parentNode instanceof FolderNode) {
            isExpanded = ((FolderNode) parentNode).isExpanded();
        } else if (parentNode == _rootNodeMyView || parentNode == _rootNodePlacesView) {
            // root nodes are always expanded
            isExpanded = true;
        } else {
            throw new IllegalArgumentException("invalid parent node");
        }
        // A collapsed parent gets at most one loading placeholder. The node itself is neither
        // cached nor inserted; it will arrive when the parent is expanded.
        if (!isExpanded) {
            // Add a loading node, but only if no children exist
            if (parentNode.getChildCount() == 0) {
                LoadingNode ln = new LoadingNode(treeModel);
                try {
                    SwingUtilities.invokeAndWait(
                            new InsertNodeRunnable(treeModel, ln, parentNode, 0));
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
            return;
        }
        boolean addViewNodeToCache = true;
        // A folder already shown elsewhere is moved instead of duplicated; its cache entries stay
        // as they are.
        if (viewNode instanceof FolderNode) {
            FolderNode fn = (FolderNode) viewNode;
            ObjectId existingId = (ObjectId) _folderIdToNodeId.get(fn._resourceInfo.getCachedServerId().toString() +
                    fn._resourceInfo.getResourceId().toString());
            if (existingId != null) {
                viewNode = getViewNode(existingId);
                viewNode.setParent(null);
                addViewNodeToCache = false;
            }
        }
        //Add the new viewNode to the cache
        if (addViewNodeToCache) {
            addViewNodeToCache(viewNode);
        }
        //Insert the new node at the right point (alphabetically)
        int insertionIndex = -1, i = 0;
        Enumeration children = parentNode.children();
        while (children.hasMoreElements()) {
            ViewNode vn = (ViewNode) children.nextElement();
            if (_collator.compare(vn, viewNode) > 0) {
                insertionIndex = i;
                break;
            }
            i++;
        }
        if (insertionIndex == -1) {
            insertionIndex = parentNode.getChildCount();
        }
        // Must be computed before the insert, while an empty parent still reports zero children.
        boolean expandRootNode = isExpanded && parentNode.getChildCount() == 0;
        //Add the node
        viewNode.setValid(parentNode.isValid());
        try {
            SwingUtilities.invokeAndWait(
                    new InsertNodeRunnable(treeModel, viewNode, parentNode, insertionIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (expandRootNode) {
            //parent expanded; was previously empty
            expandRootNode(view, parentNode);
        }
    }

    /**
     * Runs later on the event thread. It expands every tree of view v whose root is parentNode, or
     * a HomeFolderNode mirroring it.
     */
    private void expandRootNode(final int v, final ViewNode parentNode) {
        //If this root node is an expanded root node in any trees,
        //make sure to expand it to show the new node
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < _folderBrowserWnds.size(); i++) {
                    FolderBrowserWnd wnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(i);
                    Vector trees = wnd.getTrees(v);
                    Iterator treesIt = trees.iterator();
                    while (treesIt.hasNext()) {
                        JTree t = (JTree) treesIt.next();
                        ViewNode root = (ViewNode) t.getModel().getRoot();
                        if (root.equals(parentNode) ||
                                root instanceof HomeFolderNode &&
                                parentNode.equals(((HomeFolderNode) root).getFolderNodePeer())) {
                            t.expandPath(new TreePath(root));
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a batch under parentId in view 1 (My View) or 3 (Places). An empty batch does nothing,
     * and an uncached parent is skipped quietly. A collapsed parent only receives a loading
     * placeholder. Blocks on the event thread, so it must be called from another thread.
     */
    public void addViewNodes(Vector viewNodes, ObjectId parentId, int view) {
        if (viewNodes.isEmpty()) {
            return;
        }
        final ViewNode rootNode = view == 1 ? _rootNodeMyView : _rootNodePlacesView;
        //Get parent node reference
        final ViewNode parentNode = (ViewNode) _treeNodesCache.get(parentId.toString());
        if (parentNode == null) {
            System.out.println("FBMod::addViewNode:parent node is null (probably hasn't been opened yet)");
            return;
        }
        DefaultTreeModel treeModel;
        if (view == 1) {
            treeModel = _myViewModel;
        } else if (view == 3) {
            treeModel = _placesViewModel;
        } else {
            throw new IllegalArgumentException("view");
        }
        //PLace nodes are a special case (MyPlaces)
        boolean isExpanded;
        if (parentNode instanceof PlaceNode) {
            isExpanded = ((PlaceNode) parentNode).isExpanded();
        } else if (parentNode instanceof FolderNode) {
            isExpanded = ((FolderNode) parentNode).isExpanded();
        } else if (parentNode == _rootNodeMyView || parentNode == _rootNodePlacesView) {
            // root nodes are always expanded
            isExpanded = true;
        } else {
            throw new IllegalArgumentException("invalid parent node");
        }
        if (!isExpanded) {
            // Add a loading node, but only if no node exist
            if (parentNode.getChildCount() == 0) {
                LoadingNode ln = new LoadingNode(treeModel);
                try {
                    SwingUtilities.invokeAndWait(
                            new InsertNodeRunnable(treeModel, ln, parentNode, 0));
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
            return;
        }
        // Taken before insertion, because the child count is no longer zero afterwards.
        boolean expandRootNode = isExpanded && parentNode.getChildCount() == 0;
        boolean fireTreeStructureChanged = false;
        //Check to see if it is better to fire a treeStructureChanged
        if (viewNodes.size() > 500) {
            expandRootNode = true;
            fireTreeStructureChanged = true;
        }
        for (int i = 0; i < viewNodes.size(); i++) {
            ViewNode viewNode = (ViewNode) viewNodes.elementAt(i);
            viewNode.setValid(parentNode.isValid());
            boolean addViewNodeToCache = true;
            // The same server and folder seen again reuses the node already cached for it. Its
            // resource info is refreshed from the incoming node, and it is detached so it can be
            // inserted under this parent.
            if (viewNode instanceof FolderNode) {
                FolderNode fn = (FolderNode) viewNode;
                ObjectId existingId = (ObjectId) _folderIdToNodeId.get(fn._resourceInfo.getCachedServerId().toString() +
                        fn._resourceInfo.getResourceId().toString());
                if (existingId != null) {
                    FolderNode existingNode = (FolderNode) getViewNode(existingId);
                    if (existingNode != null) {
                        //Some folder info may have changed; replace the resource
                        //info attached to this node (determines if node has children, etc).
                        existingNode.setResourceInfo(fn.getResourceInfo());
                        //If the folder has children but the node has none yet, add a loading node.
                        if (fn.getResourceInfo().getResourceSize() > 0 &&
                                existingNode.getChildCount() == 0) {
                            // Keeps the expand handle on a reused folder that has content on the
                            // server but no loaded children yet.
                            existingNode.add(new LoadingNode(treeModel, existingNode.getId()));
                        }
                        viewNode = existingNode;
                        viewNode.setParent(null);
                        addViewNodeToCache = false;
                        // Swaps the cached node into the caller's vector at the same index, so the
                        // insert runnables add the existing node rather than the new duplicate.
                        viewNodes.removeElementAt(i);
                        viewNodes.insertElementAt(viewNode, i);
                    }
                }
            }
            //Add the new viewNode to the cache, if necessary
            if (addViewNodeToCache) {
                addViewNodeToCache(viewNode);
            }
        }
        //Add the nodes
        try {
            if (fireTreeStructureChanged) {
                SwingUtilities.invokeAndWait(
                        new AddNodesStructureChangedRunnable(treeModel, parentNode, viewNodes));
            } else {
                SwingUtilities.invokeAndWait(
                        new InsertNodesRunnable(treeModel, parentNode, viewNodes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (expandRootNode) {
            //parent expanded; was previously empty
            expandRootNode(view, parentNode);
        }

    }

    /**
     * The local root resource id resolves to the My View root rather than a cache entry. Any other
     * id missing from the cache gives null.
     */
    public ViewNode getViewNode(ObjectId id) {
        if (_localRootResourceInfo != null && (id.equals(_localRootResourceInfo.getResourceId()))) {
            return _rootNodeMyView;
        }
        ViewNode vn = (ViewNode) _treeNodesCache.get(id.toString());
        if (vn == null) {
            System.out.println("GetViewNode == null");
        }
        return vn;
    }

    /**
     * Failed removals are ignored. The view is chosen by server: nodes from the local root's
     * server are in My View, all others in Places. Only folder and resource nodes carry a server
     * id; any other kind throws.
     */
    public void handleRemoveResourceRepEvt(RemoveResourceRepEvt evt) {
        if (evt._exception != null) {
            return;
        }
        ObjectId nodeId =
                (ObjectId) _resourceIdToNodeId.get(evt._serverId.toString() + evt._resourceId.toString());
        if (nodeId != null) {
            ViewNode vn = getViewNode(nodeId);
            if (vn != null) {
                ObjectId serverId;
                if (vn instanceof FolderNode) {
                    serverId = ((FolderNode) vn)._resourceInfo.getCachedServerId();
                } else if (vn instanceof ResourceNode) {
                    serverId = ((ResourceNode) vn)._resourceInfo.getCachedServerId();
                } else {
                    throw new NullPointerException("serverId");
                }
                if (serverId.equals(_localRootResourceInfo.getCachedServerId())) { //My View
                    removeViewNode(nodeId, 1);
                } else { //My Places
                    removeViewNode(nodeId, 3);
                }
            }
        }
    }

    /**
     * Returns null when the id is not cached. Otherwise the node leaves the model first, then
     * windows rooted at it close, then it and its descendants are purged from the caches.
     */
    public ViewNode removeViewNode(ObjectId id, int view) {
        ViewNode rootNode = view == 1 ? _rootNodeMyView : _rootNodePlacesView;
        System.out.println("FBMOD:Remove node with id: " + id.toString());

        ViewNode viewNode = (ViewNode) _treeNodesCache.get(id.toString());
        if (viewNode == null) {
            return null;
        }
        DefaultTreeModel dtm = null;
        if (view == 1) {
            dtm = _myViewModel;
        } else if (view == 3) {
            dtm = _placesViewModel;
        } else {
            System.err.println("Unknown view: " + view);
        }
        try {

            SwingUtilities.invokeAndWait(
                    new RemoveNodeRunnable(dtm, viewNode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (viewNode instanceof PlaceNode || viewNode instanceof FolderNode) {//Close any wnds rooted at this node
            closeWndsWithRootNode(viewNode);
        }
        removeViewNodeFromCache(viewNode);
        return viewNode;
    }

    /**
     * Recursively undoes addViewNodeToCache. If the clipboard holds this node, the remaining ids
     * are un-cut and every paste action is disabled.
     */
    public void removeViewNodeFromCache(ViewNode viewNode) {

        _treeNodesCache.remove(viewNode.getId().toString());
        Transferable t = _clipboard.getContents(this);
        if (t != null && t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
            Vector nodeIds = null;
            try {
                nodeIds = (Vector) t.getTransferData(TransferableViewNodes.TVN_FLAVOR);
                if (nodeIds != null && nodeIds.contains(viewNode.getId())) {
                    nodeIds.remove(viewNode.getId());
                    unCut(nodeIds);
                    _enablePaste = false;
                    _enablePasteFavorites = false;
                    _enablePasteMyPlaces = false;
                    _isCut = false;
                    updateMenuItems();
                }
            } catch (Exception xcp) {
                System.out.println("Stack trace #1 in FBMod::removeViewNodeFromCache");
                xcp.printStackTrace();
            }
        }
        // A resource node returns here, so its children are not visited.
        if (viewNode instanceof ResourceNode) {
            ResourceNode rn = (ResourceNode) viewNode;
            _resourceIdToNodeId.remove(rn._resourceInfo.getCachedServerId().toString() +
                    rn._resourceInfo.getResourceId().toString());
            return;
        }
        if (viewNode instanceof FolderNode) {
            FolderNode fn = (FolderNode) viewNode;
            _folderIdToNodeId.remove(fn._resourceInfo.getCachedServerId().toString() +
                    fn._resourceInfo.getResourceId().toString());
            _resourceIdToNodeId.remove(fn._resourceInfo.getCachedServerId().toString() +
                    fn._resourceInfo.getResourceId().toString());
        } else if (viewNode instanceof PlaceNode) {
            // Stops the icon thread from tracking a place that is gone.
            _tryingPlaceIconsThread.removePlaceNode((PlaceNode) viewNode);
            PlaceInfo pi = ((PlaceNode) viewNode)._placeInfo;
            // A place without place info has no root folder to map.
            if (pi != null) {
                ResourceInfo ri = pi.getRootFolderInfo();
                _folderIdToNodeId.remove(ri.getCachedServerId().toString() +
                        ri.getResourceId().toString());
                _resourceIdToNodeId.remove(ri.getCachedServerId().toString() +
                        ri.getResourceId().toString());
            }
        }

        Enumeration children = viewNode.children();

        while (children.hasMoreElements()) {
            removeViewNodeFromCache((ViewNode) children.nextElement());
        }
    }

    /**
     * Registers the node and its subtree. Loading placeholders are not stored, but their children
     * are still walked. Mapping keys are the server id string followed directly by the resource id
     * string.
     */
    public void addViewNodeToCache(ViewNode viewNode) {
        if (!(viewNode instanceof LoadingNode)) {
            _treeNodesCache.put(viewNode.getId().toString(), viewNode);
        }
        if (viewNode instanceof ResourceNode) {
            ResourceNode rn = (ResourceNode) viewNode;
            _resourceIdToNodeId.put(rn._resourceInfo.getCachedServerId().toString() +
                    rn._resourceInfo.getResourceId().toString(), viewNode.getId());
            return;
        }
        if (viewNode instanceof FolderNode) {
            FolderNode fn = (FolderNode) viewNode;
            _folderIdToNodeId.put(fn._resourceInfo.getCachedServerId().toString() +
                    fn._resourceInfo.getResourceId().toString(), fn.getId());
            _resourceIdToNodeId.put(fn._resourceInfo.getCachedServerId().toString() +
                    fn._resourceInfo.getResourceId().toString(), fn.getId());
        } else if (viewNode instanceof PlaceNode) {
            PlaceInfo pi = ((PlaceNode) viewNode)._placeInfo;
            if (pi != null) {
                ResourceInfo ri = pi.getRootFolderInfo();
                _folderIdToNodeId.put(ri.getCachedServerId().toString() + ri.getResourceId().toString(),
                        viewNode.getId());
                _resourceIdToNodeId.put(ri.getCachedServerId().toString() + ri.getResourceId().toString(),
                        viewNode.getId());
            }
        }
        Enumeration children = viewNode.children();
        while (children.hasMoreElements()) {
            addViewNodeToCache((ViewNode) children.nextElement());
        }
    }

    /**
     * Appends every node, re-sorts all children with the collator, then reports the new nodes'
     * positions in ascending order, as nodesWereInserted expects. For example, children B, D plus
     * new nodes A, C sort to A, B, C, D, giving indices [0, 2].
     */
    private class InsertNodesRunnable implements Runnable {

        private DefaultTreeModel _model;
        private ViewNode _parent;
        private Vector _viewNodes;

        public InsertNodesRunnable(DefaultTreeModel model, ViewNode parent, Vector viewNodes) {
            _model = model;
            _parent = parent;
            _viewNodes = viewNodes;
        }

        public void run() {
            // Sized from the new nodes before locking, so it holds exactly one slot per added
            // node.
            int[] indices = new int[_viewNodes.size()];
            synchronized (_parent.getRoot()) {
                Iterator it = _viewNodes.iterator();
                while (it.hasNext()) {
                    _parent.add((ViewNode) it.next());
                }
                _parent.sortChildren(_collator);
                //Figure out indices of inserted nodes
                int i = 0;
                int j = 0;
                Enumeration children = _parent.children();
                while (children.hasMoreElements()) {
                    if (_viewNodes.contains(children.nextElement())) {
                        indices[j] = i;
                        j++;
                    }
                    i++;
                }
            }
            _model.nodesWereInserted(_parent, indices);
        }
    }

        /**
         * Every model event rewrites the whole file. Failures are printed and not rethrown, so
         * tree edits go on.
         */
    /**
     * Every change to the favorites model rewrites the favorites file, whatever the kind of event.
     * Save errors are printed and not thrown, so a failed save cannot break the model's listener
     * dispatch.
     */
    private class FavoritesTreeModelListener implements TreeModelListener
    {

        public void treeNodesChanged(TreeModelEvent e)
        {
            saveFavoritesTree();
        }
    
        public void treeNodesInserted(TreeModelEvent e)
        {
            saveFavoritesTree();

        }
    
        public void treeNodesRemoved(TreeModelEvent e)
        {
            saveFavoritesTree();

        }
    
        public void treeStructureChanged(TreeModelEvent e)
        {
            saveFavoritesTree();
        }

        private void saveFavoritesTree()
        {
            try
            {
                FolderBrowserMod.this.saveFavoritesTree();
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }
            
        }
    }

    /**
     * Must not be called on the Swing event thread, because SwingUtilities.invokeAndWait throws an
     * Error there. Any view other than MY_VIEW uses the places model.
     */
    public void removeChildrenFromNode(ViewNode parent, int view)
    {
        // resource nodes keep their children
        //
        if(parent instanceof ResourceNode)
            return;

        // Only the first child is checked for a LoadingNode. Its label thread is stopped before
        // the node is discarded so it does not keep running.
        if(parent.getChildCount() > 0)
        {
            ViewNode child = (ViewNode)parent.getChildAt(0);
            if(child instanceof LoadingNode)
            {
                LoadingNode ln = (LoadingNode)child;
                ln.stopLoadingLabelThread();
            }
        }

        DefaultTreeModel dtm;
        if(view == MY_VIEW)
            dtm = _myViewModel;
        else
            dtm = _placesViewModel;

        Enumeration children = parent.children();
        while(children.hasMoreElements())
        {
            ViewNode viewNode = (ViewNode)children.nextElement();
            // Windows rooted under a removed place or folder are closed. Every removed child
            // leaves the cache before the tree drops it.
            if((viewNode instanceof PlaceNode) ||
               (viewNode instanceof FolderNode))
            {
                closeWndsWithRootNode(viewNode);
            }
            removeViewNodeFromCache(viewNode);
        }

        // If the runnable is interrupted or throws, the error is only printed and the children may
        // still be attached.
        try
        { 
            SwingUtilities.invokeAndWait(new RemoveChildrenRunnable(dtm, parent));
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
        }
    }

    /**
     * Runs on the event thread. It locks the tree's root so removal does not interleave with other
     * code that also syncs on that root. The structure event fires after the lock is released.
     */
    private class RemoveChildrenRunnable implements Runnable
    {
        private DefaultTreeModel _model;
        private ViewNode _parent;
        private Vector _viewNodes;
        

        public RemoveChildrenRunnable(DefaultTreeModel model, ViewNode parent)
        {
            _model = model;
            _parent = parent;
        }

        public void run()
        {
            synchronized(_parent.getRoot())
            {
                System.out.println("removing all children from " +
                                   _parent.getLabel());
                
                _parent.removeAllChildren();
            }
            _model.nodeStructureChanged(_parent);
        }
    }

    /**
     * Closes every window except the one at index 0 whose shown tree or thumbnail table has a root
     * at or below viewNode. Matching windows are collected first and destroyed afterwards, so the
     * scan never runs while windows are being destroyed.
     */
    protected void closeWndsWithRootNode(ViewNode viewNode)
    {
        Vector wndsToDestroy = new Vector();

        // the first wnd is skipped
        //
        for(int i = 1; i < _folderBrowserWnds.size(); i++)
        {
            FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(i);

            //get the showing component and its root
            Component c = wnd.getComponentShowing();
            if(c instanceof FBTree || c instanceof FBThumbTable)
            {
                ViewNode root;
                if(c instanceof FBTree)
                    root = (ViewNode)((FBTree)wnd.getComponentShowing()).getModel().getRoot();
                else
                    root = (ViewNode)((FBThumbTable)wnd.getComponentShowing()).getTreeModel().getRoot();

                if(viewNode.isNodeDescendant(root))
                    wndsToDestroy.addElement(wnd);
            }
        }

        for(int i = 0; i < wndsToDestroy.size(); i++)
        {
            // Each destroy is wrapped on its own, so one failure does not stop the remaining
            // windows from closing.
            try
            {
                _core.destroyWnd((FolderBrowserWnd)wndsToDestroy.elementAt(i));
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }
            
        }

    }

    /**
     * Collapses the path to the given node in every tree of the given
     * view in all folder browser windows.
     */
    protected void collapsePathsForNode(ViewNode viewNode, int view)
    {
        for(int i = 0; i < _folderBrowserWnds.size(); i++)
        {
            FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(i);
            Vector trees = wnd.getTrees(view);
            Iterator treesIt = trees.iterator();
            while(treesIt.hasNext())
            {
                JTree tree = (JTree)treesIt.next();
                DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
                TreeNode[] tp = treeModel.getPathToRoot(viewNode);
                // getPathToRoot gives null or an empty array when the node is not in the model;
                // such trees are skipped.
                if(tp != null && tp.length > 0)
                {
                    tree.collapsePath(new TreePath(tp));
                }
            }
        }
    }

    /**
     * Compares by ObjectId rather than identity, so a different node object with the root's id
     * also matches. Returns false if either id is missing.
     */
    public boolean isPlacesRootNode(ViewNode vn)
    {
        ObjectId id = vn._id;
        if(id == null)
        {
            return false;
        }
        if(_rootNodePlacesView == null)
        {
            return false;
        }
        return id.equals(_rootNodePlacesView._id);
    }

    public FolderFetcher getFolderFetcher()
    {
        return _folderFetcher;
    }

    public I18N getI18N()
    {
        return _i18N;
    }

    public FolderBrowserWnd getFolderBrowserWnd()
    {
        return _folderBrowserWnd;
    }

    public FBHelper getFBHelper()
    {
        return _fbHelper;
    }

    public Core getCore()
    {
        return _core;
    }

    /**
     * The model is chosen once, from the root of the first id that has a cached node. All ids are
     * expected to be in the same tree. Ids with no cached node are skipped.
     */
    private void unCut(Vector nodeIds)
    {
        DefaultTreeModel treeModel = null;
        for(int i = 0; i < nodeIds.size(); i++)
        {
            ObjectId id = (ObjectId)nodeIds.elementAt(i);
            ViewNode vn = getViewNode(id);
            if (vn != null)
            {
                if (treeModel == null)
                {
                    ViewNode root = (ViewNode)vn.getRoot();
                    if (root.getId().equals(_rootNodeMyView.getId()))
                    {
                        treeModel = _myViewModel;
                    }
                    else
                    {
                        treeModel = _placesViewModel;
                    }
                }
                vn.setValid(true);
                treeModel.nodeChanged(vn);
            }
        }
    }

    private void constructFolderBrowserWnd(boolean visible, boolean iconsOnly)
    {
        try
        {
            FolderBrowserWnd folderBrowserWnd = (FolderBrowserWnd)(_core.createWnd("FolderBrowserWnd", false));
            folderBrowserWnd.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Window/Show main window", false);
            _mapper = new Mapper();
            _fbHelpers = new Vector();
            _fbHelper = new FBHelper(_core, _thisModule, folderBrowserWnd, _mapper, _cmapSettings);
            _fbHelpers.addElement(_fbHelper);
        
            //
            // Default sort mode is sort by name.
            //
            Integer i = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
            // Missing setting means 0. Values 0, 1 and 2 map to Name, Type and Modified. Any other
            // value leaves no item name after "Window/ArrangeIconsBy/".
            int sortBy = 0;
            if (i != null)
            {
                sortBy = i.intValue();
            }
            String menuSpec = "Window/ArrangeIconsBy/";
            if (sortBy == 0)
                menuSpec = menuSpec + "Name";
            else if (sortBy == 1)
                menuSpec = menuSpec + "Type";
            else if (sortBy == 2)
                menuSpec = menuSpec + "Modified";  
            folderBrowserWnd.setMenuItemState(_thisModule,menuSpec, true);  // Default, checkbox checked 

            //
            // MY VIEW 
            //
            SortableTreeModel myViewModel = new SortableTreeModel(_rootNodeMyView,sortBy);
            // Each model joins its peer vector before the PeerTreeModelListener that shares that
            // vector is attached.
            _myViewTreeModels.addElement(myViewModel);
            myViewModel.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));
            _myViewTree = new FBTree(myViewModel, _fbHelper);
            // A loading placeholder under the MyView root, expanded so it shows while the real
            // children load. removeChildrenFromNode stops its thread.
            LoadingNode ln = new LoadingNode(myViewModel);
            ln.startLoadingLabelThread();
            _rootNodeMyView.add(ln);
            _myViewTree.expandPath(new TreePath(_rootNodeMyView.getPath()));
            addListenersToTree(_myViewTree);
            _myViewTree.setRootVisible(false);
            _myViewTree.setShowsRootHandles(false);
    
            //
            // For MyPlaces we only put preferred servers in the tree
            //
            SortableTreeModel myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sortBy);
            _placesViewTreeModels.addElement(myPlacesModel);
            myPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            _placesViewTree = new FBTree(myPlacesModel, _fbHelper);
            _placesViewTree.expandPath(new TreePath(_rootNodePlacesView.getPath())); 
            addListenersToTree(_placesViewTree);
            _placesViewTree.setRootVisible(false);
            _placesViewTree.setShowsRootHandles(true);
    
            //
            // For AllPlaces, we place all servers in the tree, opposed to only preferred
            //
            SortableTreeModel allPlacesModel = new SortableTreeModel(_rootNodePlacesView, sortBy);
            _placesViewTreeModels.addElement(allPlacesModel);
            allPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            JTree allPlacesTree = new FBTree(allPlacesModel, _fbHelper);
            allPlacesTree.expandPath(new TreePath(_rootNodePlacesView.getPath())); 
            addListenersToTree(allPlacesTree);
            allPlacesTree.setRootVisible(false);
            allPlacesTree.setShowsRootHandles(true);


            //
            // The root of the home tree is the selected home folder if it can be
            // found, otherwise the first home folder, otherwise the group root
            //
            ViewNode homeFoldersRoot = _homeFoldersRoot;
            boolean showRoot = false;

            ResourceReference selHomeFolderId = _homeFoldersHelper.getSelectedHomeFolder();
            if (selHomeFolderId != null)
            {
                for (int j = 0; j < _homeFoldersRoot.getChildCount(); j++)
                {
                    if (_homeFoldersRoot.getChildAt(j) instanceof HomeFolderNode)
                    {
                        HomeFolderNode node = (HomeFolderNode) _homeFoldersRoot.getChildAt(j);
                        // Ids are compared by their string forms, so equal-looking ids of
                        // different classes still match.
                        if((selHomeFolderId.getServerId().toString().equals(node._serverId.toString())) &&
                            (selHomeFolderId.getResourceId().toString().equals(node._folderId.toString())))
                        {
                            homeFoldersRoot = node;
                            break;
                        }
                    }
                }
                showRoot = false;
                if (false)
                {
                    System.out.println("Could not find home folder node for selected home folder "
                                       + selHomeFolderId.getServerId() + ":" + selHomeFolderId.getResourceId());
                }
            }
            // When no selected home folder matched, the first child is used if it is a
            // HomeFolderNode, and that choice is stored as the selected home folder.
            if (homeFoldersRoot == _homeFoldersRoot && _homeFoldersRoot.getChildCount() > 0)
            {
                ViewNode node = (ViewNode)_homeFoldersRoot.getChildAt(0);
                if (node instanceof HomeFolderNode)
                {
                    homeFoldersRoot = (HomeFolderNode)node;
                    _homeFoldersHelper.setSelectedHomeFolder(((HomeFolderNode)homeFoldersRoot)._serverId,
                                                       ((HomeFolderNode)homeFoldersRoot)._folderId);
                }
            }
            // The shared home folders model is re-rooted only when the root changed from the group
            // root.
            if (homeFoldersRoot != _homeFoldersRoot)
            {
                _homeFoldersModel.setRoot(homeFoldersRoot);
            }
            SortableTreeModel homeFoldersModel = new HomeFoldersTreeModel(homeFoldersRoot,sortBy);
            _placesViewTreeModels.addElement(homeFoldersModel);
            homeFoldersModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            _homeFoldersTree = new FBTree(homeFoldersModel, _fbHelper);
            addListenersToTree(_homeFoldersTree);
            if (showRoot)  
            {
                _homeFoldersTree.setRootVisible(true);
            }
            else
            {
                _homeFoldersTree.setRootVisible(false);
            }
            _homeFoldersTree.setShowsRootHandles(true);
    
            folderBrowserWnd.setTitle(_i18N.getString("mainViewsTitle"));
            ImageIcon imageIcon = (ImageIcon) ImageLoader.getImageAsImageIcon(_thisModule,"cmapHead.gif");
            folderBrowserWnd.setIcon(imageIcon.getImage());
    
            //
            // USER HISTORY
            //
            JTable historyTable = createHistoryTable(folderBrowserWnd);
    
            //
            // Favorites
            //
            JTree favoritesTree = createFavoritesTree();
    
            //
            // Add the layouts to the folderBrowserWnd.
            //
            folderBrowserWnd.buildViews(_myViewTree, myViewModel, _placesViewTree, myPlacesModel,
                                        allPlacesTree, allPlacesModel, _homeFoldersTree, homeFoldersModel,
                                        historyTable, favoritesTree);
            
            //
            // Set to 'iconsOnly' or not
            //
            folderBrowserWnd.setIconsOnly(iconsOnly);
            folderBrowserWnd._iconsOnlyBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // The checkbox state is written to the settings on every toggle, so the next
                    // window opens with the same icons-only mode.
                    _cmapSettings.put("iconsOnly",((JCheckBox)ae.getSource()).isSelected());
                }
            });

            //
            // See if we are showing thumbnails
            //
            boolean showThumbnails = false;
            String thumbnailStr = (String)_cmapSettings.get("FolderBrowserMod_Window_View");       
            // Written this way so a missing setting (null) simply means tree view.
            if("thumbnailView".equals(thumbnailStr))
            {
                showThumbnails = true;
            }

            if(showThumbnails)
            {
                folderBrowserWnd.setMenuItemState(this,"Window/View/Thumbnails",true);

                folderBrowserWnd.setPlacesComponents(createThumbTable(myPlacesModel, _fbHelper),
                                                     createThumbTable(allPlacesModel, _fbHelper),
                                                     createThumbTable(homeFoldersModel, _fbHelper));
                folderBrowserWnd.setMyViewComponent(createThumbTable(myViewModel, _fbHelper));
                
                folderBrowserWnd.setThumbnailView(true);                
            }
            else
            {
                folderBrowserWnd.setMenuItemState(_thisModule,"Window/View/Tree", true);
            }

            // Under the window-list lock, the window is added, every earlier tab event is replayed
            // onto it, and it becomes the current window. notifyAll then wakes any thread waiting
            // on _folderBrowserWnds.
            synchronized(_folderBrowserWnds)
            {

                _folderBrowserWnds.addElement(folderBrowserWnd);
                _maxWndIndex++;
                Iterator it = _folderBrowserTabEvts.iterator();
                while(it.hasNext())
                {
                    AddFolderBrowserTabEvt tabEvt = (AddFolderBrowserTabEvt)it.next();
                    addTab(tabEvt._tab, tabEvt._view);
                }
                _folderBrowserWnd = folderBrowserWnd;
                _folderBrowserWnds.notifyAll();
            }

            // Thread.start can succeed only once per thread object. A second call throws
            // IllegalThreadStateException, and the outer catch then skips sizing and showing the
            // window.
            _tryingPlaceIconsThread.start();

            folderBrowserWnd.pack();
            // Base width plus a button column. Tree view with buttons is 245 + 90 = 335;
            // thumbnails icons-only is 360 + 30 = 390.
            int width = FOLDER_BROWSER_WND_WIDTH;
            if(showThumbnails)
            {
                width = FOLDER_BROWSER_WND_THUMBWIDTH;
            }
            if(iconsOnly)
            {
                width += FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH;
            }
            else
            {
                width += FOLDER_BROWSER_WND_BTNWIDTH;
            }
            folderBrowserWnd.setSize(width, FOLDER_BROWSER_WND_HEIGHT);
            folderBrowserWnd.setLocation(FOLDER_BROWSER_WND_POSX, FOLDER_BROWSER_WND_POSY);
            folderBrowserWnd.setVisible(visible);
            BasicMod.setActiveCoreWnd(folderBrowserWnd);
        }
        catch(Exception xcp)
        {
            System.out.println("stack trace #1 in FolderBrowserMod::constructFolderBrowserWnd");
            xcp.printStackTrace();
        }
    }

    private class FavoritesTreeSelectionListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent evt)
        {
            // The lead path is null when the selection is cleared, so there is nothing to scroll
            // to.
            if (evt.getNewLeadSelectionPath() != null)
            {
                ((JTree)evt.getSource()).scrollPathToVisible(evt.getNewLeadSelectionPath());   
            }
            
            /*
             * Update the menu item votes for the new selection.
             */
            voteOnMenuItems(null,false);     
        }
    }

    /**
     * The favorites model is built once and shared by every favorites tree; each call adds a new
     * tree over it.
     */
    private JTree createFavoritesTree()
    {

        if(_favoritesTreeModel == null)
        {
            //get the favorites          
            _favoritesFilename = _cmapSettings.getWorkingDirectory() + File.separator + "favorites.idx";
            // Favorites still held in the profile are written to the file and then removed from
            // the profile. If the save throws, the remove is skipped and the profile copy is kept.
            FavoritesNode root = (FavoritesNode)_cmapSettings.get("favorites");
            System.out.println("Got the favorites from the profile");


            if(root != null)
            {
                _favoritesTreeModel = new DefaultTreeModel(root);
                try
                {
                    this.saveFavoritesTree();
                    _cmapSettings.remove("favorites");
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }
            }
            else
            {
                System.out.println("Got the favorites from a file");
                // Any read failure leaves root null, and favorites then start as an empty "root"
                // folder.
                try
                {
                    File f = new File(_favoritesFilename);
                    if(f.exists())
                    {
                        FileInputStream fis = new FileInputStream(f);
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        root = (FavoritesNode)ois.readObject();
                        ois.close();
                        fis.close();
                    }
                }
                catch(Exception xcp)
                {
                    xcp.printStackTrace();
                }

                if(root == null)
                {
                    root = new FavoritesFolderNode("root");
                }
                _favoritesTreeModel = new DefaultTreeModel(root);
            }
            // The save listener is added only after loading, so building the model does not
            // rewrite the file. The profile path saves explicitly instead.
            _favoritesTreeModel.addTreeModelListener(new FavoritesTreeModelListener());
        }
    



        FavoritesTree t = new FavoritesTree(_favoritesTreeModel, _fbHelper);
        t.setRootVisible(false);
        t.setShowsRootHandles(true); 
        // The root is hidden, so it is expanded to show the top-level favorites.
        t.expandPath(new TreePath(_favoritesTreeModel.getRoot()));
        t.addMouseListener(new FavoritesTreeMouseListener());
        t.addKeyListener(new FavoritesTreeKeyListener());
        t.addTreeSelectionListener(new FavoritesTreeSelectionListener());
        _favoritesTrees.addElement(t);
        return t;
    }

    /**
     * History Table methods
     */
    private JTable createHistoryTable(final CoreWnd wnd) {
        HistoryTable historyTable = new HistoryTable(new HistoryTableModel(_historyList));
        JTable historyRArea = historyTable;

        historyRArea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // The open runs on a new thread, so the event thread stays free while the resource
                // is fetched.
                if (me.getClickCount() >= 2) {
                    JTable historyTable = (JTable) me.getSource();
                    if (historyTable.getSelectedRowCount() > 0) {
                        new Thread("FolderBrowser-HistoryTable") {
                            public void run() {
                                try {
                                    handleFileOpen(new BaseEvt());
                                } catch (Exception xcp) {
                                    xcp.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        });

        historyRArea.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                // The enabled state of menu items depends on the row selection, so it is re-voted
                // on every change.
                voteOnMenuItems(null, false);
            }
        });

        // set column width, name and renderers... //
        historyRArea.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column indices 0, 1 and 2 match HistoryTableModel.getValueAt: name, access time, path.
        // With auto-resize off, the preferred widths (130 + 140 + 250 = 520 px) are kept and the
        // table scrolls sideways when narrower.
        TableColumn tc = historyRArea.getColumnModel().getColumn(0);
        tc.setCellRenderer(new MyDefaultTableCellRenderer(0, 5, 0, 5));
        tc.setHeaderValue(_i18N.getString("histTableResource"));
        tc.setPreferredWidth(130);
        tc = historyRArea.getColumnModel().getColumn(1);
        tc.setCellRenderer(new MyDefaultTableCellRenderer(0, 5, 0, 5));
        tc.setHeaderValue(_i18N.getString("histTableAccessed"));
        tc.setPreferredWidth(140);
        tc = historyRArea.getColumnModel().getColumn(2);
        tc.setCellRenderer(new MyDefaultTableCellRenderer(0, 5, 0, 5));
        tc.setHeaderValue(_i18N.getString("histTableLocation"));
        tc.setPreferredWidth(250);
        historyRArea.setRowHeight(18);

        historyRArea.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                JTable historyTable = ((JTableHeader) me.getSource()).getTable();
                int col = historyTable.columnAtPoint(me.getPoint());
                ((HistoryTableModel) historyTable.getModel()).sort(col);
            }
        });

        return historyRArea;
    }

    private class HistoryTable extends JTable implements DragSourceListener, DragGestureListener {
        public HistoryTable(HistoryTableModel model) {
            super(model);
            DragSource dragSource = DragSource.getDefaultDragSource();
            // This table can start only copy or link drags, never a move.
            dragSource.createDefaultDragGestureRecognizer(this,
                    DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK,
                    this);
        }

        public void dragGestureRecognized(DragGestureEvent e) {
            int[] rows = getSelectedRows();
            if (rows.length == 0) return;
            HistoryTableModel model = (HistoryTableModel) getModel();
            Vector entries = new Vector(rows.length);
            for (int i = 0; i < rows.length; i++) {
                HistoryEntry entry = model.getEntryForRow(rows[i]);
                // The resource name is passed as both the second and fourth argument.
                ResourceLink rl = new ResourceLink(entry._ref, entry._resourceName, "", entry._resourceName, entry._mimeType, entry._pathToResource);
                LinkEntry linkEntry = new LinkEntry(rl, null);
                entries.addElement(linkEntry);
            }
            FolderEntriesTransferable fet = new FolderEntriesTransferable(entries);
            // A 1x1 image is passed as the drag image. A null cursor lets the drag source pick one
            // for the action.
            e.startDrag(null, createImage(1, 1), new Point(), fet, this);
        }

        /**
         * Only an exact COPY or LINK target action gets its own cursor. Every other value,
         * combined masks included, ends with null, which returns to the drag source's default
         * cursor.
         */
        public void dragEnter(DragSourceDragEvent dsde) {
            int action = dsde.getTargetActions();
            if (action == DnDConstants.ACTION_MOVE)
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
            if (action == DnDConstants.ACTION_COPY)
                dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
            else if (action == DnDConstants.ACTION_LINK)
                dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
            else
                dsde.getDragSourceContext().setCursor(null);
        }

        public void dragOver(DragSourceDragEvent dsde) {
            int action = dsde.getTargetActions();
            if (action == DnDConstants.ACTION_MOVE)
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
            if (action == DnDConstants.ACTION_COPY)
                dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
            else if (action == DnDConstants.ACTION_LINK)
                dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
            else
                dsde.getDragSourceContext().setCursor(null);
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
            dse.getDragSourceContext().setCursor(null);
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }
    }

    /***
     * Renders JLabels in JTables as their text and icon.
     */
    /**
     * Draws cells with fixed padding instead of the focus border.
     */
    public static class MyDefaultTableCellRenderer extends DefaultTableCellRenderer {
        public MyDefaultTableCellRenderer(int top, int left, int bottom, int right) {
            _emptyBorder = new EmptyBorder(top, left, bottom, right);

        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // Column 0 supplies JLabels, which are split into text and icon. Other values clear
            // the icon, because one renderer component is reused for every cell.
            if (value instanceof JLabel) {
                JLabel label = (JLabel) value;
                value = label.getText();
                setIcon(label.getIcon());
            } else
                setIcon(null);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Set after super, which installs its own focus border on each call.
            setBorder(_emptyBorder);

            return this;
        }

        private Border _emptyBorder;
    }

    /**
     * Sends one nodesChanged event for several children of one parent. Indices are looked up when
     * run() executes on the event thread, not when it is built, so they match the tree at that
     * moment. They are sorted ascending because TreeModelEvent expects child indices from low to
     * high: children found at 4, 1 and 3 are sent as [1, 3, 4].
     */
    public static class NodesChangedRunnable implements Runnable {
        public NodesChangedRunnable(DefaultTreeModel model, TreeNode parent, List children) {
            _model = model;
            _parent = parent;
            _children = children;
        }
        public void run() {
            Iterator it = _children.iterator();
            Vector indicesV = new Vector();
            while (it.hasNext()) {
                TreeNode child = (TreeNode) it.next();
                indicesV.add(_parent.getIndex(child));
            }
            Collections.sort(indicesV);
            int[] indices = new int[indicesV.size()];
            it = indicesV.iterator();
            int i = 0;
            while (it.hasNext()) {
                Integer myInt = (Integer) it.next();
                indices[i] = myInt.intValue();
                i++;
            }
            _model.nodesChanged(_parent, indices);
        }

        private DefaultTreeModel _model;
        private TreeNode _parent;
        private List _children;
    }

    public static class ThumbnailsChangedRunnable implements Runnable {
        public ThumbnailsChangedRunnable(SortableTreeModel model, ViewNode parent, Collection changedNodes) {
            _model = model;
            _parent = parent;
            _changedNodes = changedNodes;
        }
        public void run() {
            _model.thumbnailsChanged(_parent, _changedNodes);
        }

        private SortableTreeModel _model;
        private ViewNode _parent;
        private Collection _changedNodes;
    }

        private class TryingPlaceIconsThread extends Thread {
            public TryingPlaceIconsThread() {
                // Being a daemon at lowest priority, this thread never keeps the JVM alive and
                // yields to real work.
                setPriority(MIN_PRIORITY);
                setDaemon(true);
            }

            public void addPlaceNode(PlaceNode pn) {
                synchronized (_placeNodes) {
                    _placeNodes.add(pn);
                    // Wakes run() when it is blocked on an empty list.
                    _placeNodes.notifyAll();
                }
            }

            /**
             * A removed node keeps whichever of the two icons it was last given.
             */
            public void removePlaceNode(PlaceNode pn) {
                synchronized (_placeNodes) {
                    _placeNodes.remove(pn);
                }
            }

            /**
             * Each pass sets every pending node to icon 1, then to icon 2, with 500 ms between
             * them, so one full blink takes 1 s. Icons change under the list lock. A copy goes to
             * the event thread, so adds and removes can go on while the tree repaints.
             * invokeAndWait blocks this thread until the tree has been told.
             */
            public void run() {
                while (true) {
                    try {
                        synchronized (_placeNodes) {
                            // A single wait is enough, because the outer loop checks the list
                            // again on every pass.
                            if (_placeNodes.isEmpty())
                              _placeNodes.wait();
                        }
                        Vector copy = null;
                        synchronized (_placeNodes) {
                            Iterator it = _placeNodes.iterator();
                            while (it.hasNext()) {
                                PlaceNode pn = (PlaceNode) it.next();
                                pn.setIcon(_tryingPlaceIcon1);
                            }
                            copy = new Vector(_placeNodes);
                        }
                        SwingUtilities.invokeAndWait(new NodesChangedRunnable(_placesViewModel, _rootNodePlacesView, copy));
                        sleep(500);
                        synchronized (_placeNodes) {
                            Iterator it = _placeNodes.iterator();
                            while (it.hasNext()) {
                                PlaceNode pn = (PlaceNode) it.next();
                                pn.setIcon(_tryingPlaceIcon2);
                            }
                            copy = new Vector(_placeNodes);
                        }
                        SwingUtilities.invokeAndWait(new NodesChangedRunnable(_placesViewModel, _rootNodePlacesView, copy));
                        sleep(500);
                    } catch (Exception xcp) {
                    }
                }
            }

            private Vector _placeNodes = new Vector();
        }

        /**
         * Startup work meant to run off the event thread. Any exception is printed and ends
         * startup at that step.
         */
        public class StartupManager implements Runnable {
            public void run() {
                try {
                    _folderFetcher = new FolderFetcher(_core, _thisModule);
                    _localRootResourceInfo = _folderFetcher.getLocalInfo();
                    _rootNodeMyView.setUserObject(_localRootResourceInfo);
                    // The key is the cached server id text followed by the resource id text. Both
                    // maps point that key at the root node's id.
                    _folderIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() + _localRootResourceInfo.getResourceId().toString(), _rootNodeMyView._id);
                    _resourceIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() + _localRootResourceInfo.getResourceId().toString(), _rootNodeMyView._id);
                    // Blocks until at least one browser window is registered. Code that adds to
                    // _folderBrowserWnds must call notify on that same Vector to wake this thread.
                    synchronized (_folderBrowserWnds) {
                        while (_folderBrowserWnds.isEmpty())
                          _folderBrowserWnds.wait();
                    }
                    ((FBHelper) _fbHelpers.elementAt(0)).updateViews();   //need to adjust this for multiple helpers

                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Open", true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", true);

                    // The tabbed-pane handler runs on the event thread, after the menu votes
                    // above.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                handleChangedTabbedViewPane(new BaseEvt());
                            } catch (Exception xcp) {
                                xcp.printStackTrace();
                            }
                        }
                    });
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }

        /**
         * Save the favorites tree
         */
        public void saveFavoritesTree() throws IOException {
            // Serializes the whole favorites tree from its root, so every node and user object
            // must be Serializable. The relative name is resolved against the working directory,
            // and each save replaces the previous file.
            FileOutputStream fos = new FileOutputStream(_favoritesFilename);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(_favoritesTreeModel.getRoot());
            oos.close();
            fos.close();
        }

        /**
         * The table shows a sorted clone, so sorting never reorders the shared HistoryList. Table
         * rows index into the clone.
         */
        public static class HistoryTableModel extends AbstractTableModel implements HistoryList.ListDataListener {
            public HistoryTableModel(HistoryList list) {
                _originalList = list;
                _originalList.addListDataListener(this);
                _myList = (HistoryList) list.clone();
                // Starts sorted by access time. _currentComparator is still null, so this first
                // sort keeps the comparator's default direction.
                sort(1);
            }

            public void listDataChanged() {
                // A change in the shared list replaces the clone and re-sorts it with the active
                // comparator and direction.
                _myList = (HistoryList) _originalList.clone();
                Collections.sort(_myList, _currentComparator);
                fireTableDataChanged();
            }

            public int getColumnCount() {
                return 3;
            }

            public int getRowCount() {
                return _myList.size();
            }

            public void sort(int col) {
                HistoryList.HistoryListComparator newComparator;
                if (col == 0)
                  newComparator = _nameComparator;
                else if (col == 1)
                  newComparator = _dateComparator;
                else if (col == 2)
                  newComparator = _locationComparator;
                else
                  return;
                // Clicking the active column again flips its direction. Each model owns its
                // comparators, so the flip does not affect other tables.
                if (_currentComparator == newComparator)
                  newComparator._ascend = !newComparator._ascend;
                Collections.sort(_myList, newComparator);
                _currentComparator = newComparator;

                fireTableDataChanged();
            }


            public Object getValueAt(int rowIndex, int columnIndex) {
                HistoryEntry entry = (HistoryEntry) _myList.elementAt(rowIndex);
                if (columnIndex == 0)
                  return new JLabel(entry._resourceName, IconMapper.getAssociatedIcon(entry._mimeType), JLabel.LEFT);
                else if (columnIndex == 1)
                  return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(entry._accessTime);
                else if (columnIndex == 2)
                  return entry.getPathString();
                else
                  return null;
            }

            public HistoryEntry getEntryForRow(int row) {
                return (HistoryEntry) _myList.elementAt(row);
            }

            public void clearHistoryList() {
                // Clears the shared list, not this model's sorted copy.
                _originalList.clear();
            }

            private HistoryList.HistoryListComparator _nameComparator = new HistoryList.NameComparator();
            private HistoryList.HistoryListComparator _dateComparator = new HistoryList.DateComparator();
            private HistoryList.HistoryListComparator _locationComparator = new HistoryList.LocationComparator();
            private HistoryList.HistoryListComparator _currentComparator;
            private HistoryList _myList;
            private HistoryList _originalList;
        }

        private class MyTreeSelListener implements TreeSelectionListener {
            public MyTreeSelListener() {
            }

            /**
             * A LoadingNode cannot stay selected. The no-home-folder node is deselected and
             * handled on a new thread, so the event thread is not blocked. With no lead path the
             * model root counts as selected.
             */
            public void valueChanged(TreeSelectionEvent evt) {
                System.out.println("MyTreeSelListener::valueChanged");
                ViewNode vn;
                if (evt.getNewLeadSelectionPath() != null) {
                    ((JTree) evt.getSource()).scrollPathToVisible(evt.getNewLeadSelectionPath());
                    vn = (ViewNode) evt.getNewLeadSelectionPath().getLastPathComponent();
                    if (vn instanceof LoadingNode) {
                        ((JTree) evt.getSource()).removeSelectionPath(evt.getNewLeadSelectionPath());
                        return;
                    } else if (vn == _noHomeFolderNode) {
                        ((JTree) evt.getSource()).removeSelectionPath(evt.getNewLeadSelectionPath());
                        new Thread() {
                            public void run() {
                                handleAccessHomeFolderNodeClicked();
                            }
                        }.start();
                        return;
                    }
                } else
                  vn = (ViewNode) ((JTree) evt.getSource()).getModel().getRoot();

                // Only selections from the tree in the window now showing are posted. Other
                // windows' trees are just logged.
                if (evt.getSource() == _folderBrowserWnd.getComponentShowing())
                  postViewNodeSelectionEvt(vn);
                else
                  System.out.println("evt source for " + vn.getLabel() + " is not from currently selected window " + _folderBrowserWnd.getTitle());
            }
        }

        /**
         * The flag lets only one access run at a time, and further clicks return at once. The
         * finally block clears it even when the create or access call throws.
         */
        private void handleAccessHomeFolderNodeClicked() {
            synchronized (_accessHomeFolderSync) {
                if (_accessingHomeFolder)
                  return;
                _accessingHomeFolder = true;
            }
            try {
                String cloudEmail = (String) _cmapSettings.get("cloud.email.address");
                // With no stored email address a cloud folder is created. Otherwise the folder for
                // that address is opened, and its errors are printed, not thrown.
                if (cloudEmail == null) {
                    _fbHelper.createCloudFolder();
                } else {
                    try {
                        accessCloudFolder(null, null, null, cloudEmail, null, false, true);
                    } catch (Exception xcp) {
                        xcp.printStackTrace();
                    }
                }
            } finally {
                synchronized (_accessHomeFolderSync) {
                    _accessingHomeFolder = false;
                }
            }
        }

    //=================
    // Inner Classes
    //=================
    
    // Opens the current selection on its own thread
    private class HandleOpenThread extends Thread {
      
      private ViewNode _vn;
      
      public HandleOpenThread (ViewNode vn) {
        _vn = vn;
      }
      
      @Override
      public void run() {
        try { handleFileOpen (new BaseEvt()); } 
        catch (Exception xcp) { xcp.printStackTrace(); }
      }
    }

	/**
	 * A class that listens to tree expansion events.
	 */
    /***
     * Passes expanded nodes on to the helper.
     */
    private class MyTreeExpansionListener implements TreeExpansionListener {

      public MyTreeExpansionListener() { };
      
      public void treeCollapsed (TreeExpansionEvent evt) { 
      }
      public void treeExpanded (TreeExpansionEvent evt) {
        System.out.println ("MyTreeExpansionListener ("+this+".treeExpanded " +evt.getPath().toString() );
        
        // handled on a separate thread so the tree is not blocked meanwhile
        new HandleNodeExpandedThread (evt).start();
      }
    }

    /**
     * Passes nodes about to expand on to the helper and keeps the root from collapsing.
     */
    private class MyTreeWillExpListener implements TreeWillExpandListener {
      public MyTreeWillExpListener() { };
      
      public void treeWillExpand (TreeExpansionEvent evt) {
        // This runs on the calling thread before the node expands, unlike treeExpanded, which
        // hands the same call to a new thread.
        _fbHelper.handleNodeExpanded (evt);
      }
      public void treeWillCollapse (TreeExpansionEvent evt) throws ExpandVetoException {
          ViewNode viewNode = (ViewNode)evt.getPath().getLastPathComponent();
          // Vetoing the collapse keeps the root node always expanded.
          if (viewNode.isRoot()) { throw new ExpandVetoException (evt);  }
      }
    }

    /**
     * Implements java.awt.event.KeyListener interface for handling keyEvents.
     */
    private class FavoritesTreeKeyListener implements KeyListener {
      public FavoritesTreeKeyListener() {}
      
      public void keyPressed (KeyEvent evt) {
        try {
          // The modifiers must equal the meta mask exactly. The same key with Shift or Alt added
          // does nothing here.
          if (evt.getModifiers() == SysUtils.metaMask() ) {
              //we got a meta keyStroke
              switch (evt.getKeyCode()) {
                  case java.awt.event.KeyEvent.VK_C:
                      
                      // The shortcut runs only when the window votes the matching menu item
                      // enabled, so keyboard and menu stay consistent.
                      if (_folderBrowserWnd.getMenuItemEnableVote (_thisModule, "Edit/Copy")) {
                        
                        (new Thread ("FolderBrowser-Copy") {
                          
                          @Override
                           public void run() {
                             handleEditCopy (new BaseEvt());
                           }
                           
                        }).start();
                      }
                      break;
                  case java.awt.event.KeyEvent.VK_V:
                      
                    if (_folderBrowserWnd.getMenuItemEnableVote (_thisModule, "Edit/Paste")) {
                        
                      (new Thread ("FolderBrowser-Paste") { 
                        
                        @Override
                        public void run() {
                          try {       
                             handleEditPaste (new BaseEvt());
                          } catch (Exception xcp) {
                            xcp.printStackTrace();
                          }
                        }
                        
                      }).start();
                    }
                    break;
                  case java.awt.event.KeyEvent.VK_X:
                      
                    if (_folderBrowserWnd.getMenuItemEnableVote (_thisModule, "Edit/Cut")) {
                        
                      (new Thread ("FolderBrowser-Cut") { 
                        
                        @Override
                         public void run() {
                           handleEditCut (new BaseEvt());
                         }
                         
                      }).start();
                    }
                    break;
              }
            }
        } catch (Exception xcp) { xcp.printStackTrace(); }
      }
      public void keyTyped (KeyEvent evt) {}
      public void keyReleased (KeyEvent evt) {}
    }

    /**
     * Implements java.awt.event.KeyListener interface for handling keyEvents.
     */
    private class MyKeyListener implements KeyListener {
      public MyKeyListener() {}
      
      public void keyPressed (KeyEvent evt) {
        // The selection mode is recorded on key press so that the next mouseReleased knows whether
        // to narrow a multi-selection.
        if (SysUtils.isConsecutiveSelect (evt) || SysUtils.isMultiSelect (evt)) {
          _isSingleSelection = false;
        } else {
          _isSingleSelection = true;
        }
 
        try {
          // Here is the call to Handle "Return"
          if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            
            // Alt+Enter opens properties and plain Enter opens the selection. Each runs on its own
            // thread so the event thread is not held up.
            if (evt.isAltDown()) {
              (new Thread ("FolderBrowser-EditProperties") { 
                
                @Override
                public void run() {
                  try {
                     handleEditProperties (new BaseEvt());
                  } catch (Exception xcp) { xcp.printStackTrace(); }
                }
                
              }).start();
              
            } else {
              (new Thread ("FolderBrowser-FileOpen") { 
                @Override
                public void run() {
                  try {
                     handleFileOpen (new BaseEvt());
                  } catch (Exception xcp) { xcp.printStackTrace(); }
                }
              }).start();
            }
              
            // The event is consumed so the component does not also act on the Enter key.
            evt.consume();

          } else if (evt.getModifiers()==SysUtils.metaMask() ) {
            
              //we got a meta keyStroke
              switch (evt.getKeyCode()){
                  case java.awt.event.KeyEvent.VK_C:
                      if (_folderBrowserWnd.getMenuItemEnableVote (_thisModule, "Edit/Copy")) {
                        
                        (new Thread ("FolderBrowser-Copy") {
                          
                          @Override
                           public void run() {
                             handleEditCopy (new BaseEvt());
                           }
                           
                        }).start();
                      }
                      break;
                  case java.awt.event.KeyEvent.VK_V:
                      if (_folderBrowserWnd.getMenuItemEnableVote (_thisModule, "Edit/Paste")) {
                        
                        (new Thread ("FolderBrowser-Paste") { 
                          
                          @Override
                          public void run() {
                            try { handleEditPaste (new BaseEvt()); } 
                            catch (Exception xcp) { xcp.printStackTrace(); }
                          }
                          
                        }).start();
                      }
                      break;
                  case java.awt.event.KeyEvent.VK_X:
                      if (_folderBrowserWnd.getMenuItemEnableVote (_thisModule, "Edit/Cut")) {
                        (new Thread ("FolderBrowser-Cut") { 
                          
                          @Override
                          public void run() {
                            handleEditCut (new BaseEvt());
                          }
                          
                        }).start();
                      }
                      break;
                }
          }
        } catch (Exception xcp) { xcp.printStackTrace(); }
      }
        
      public void keyTyped(KeyEvent evt) {}
      public void keyReleased(KeyEvent evt) {}
    }

    /**
     * Implements java.awt.event.MouseListener interface for handling mouseEvents.
     */
    private class MyMouseListener implements MouseListener {
        
        public MyMouseListener() {}

        public void mousePressed (MouseEvent evt) {
          
          // Platforms differ on whether press or release is the popup trigger, so both handlers
          // check for it.
          if (evt.isPopupTrigger()) {
            
            JTree tree = (JTree) evt.getSource();
            int selRow = tree.getRowForLocation (evt.getX(), evt.getY());
            
            // Right-clicking an unselected row selects just that row. Right-clicking a row that is
            // already selected keeps the whole selection, so the popup acts on all of it.
            // Right-clicking empty space clears the selection.
            if (selRow < 0) { tree.clearSelection(); }
            
            if (selRow >= 0 && !tree.isRowSelected (selRow)) {
              tree.setSelectionRow (selRow);
            }
            
            System.out.println ("Creating the Popup Menu now.");
            try {
              CorePopup cp = _core.createPopup (_folderBrowserWnd, 
                  _folderBrowserWnd.getViewInFocus(), "FolderBrowserWndPopup", 
                  evt.getComponent());
              
              cp.show (evt.getComponent(), evt.getX(), evt.getY());
              
            } catch (Exception xcp) {
              System.out.println ("Printing stack trace in FBMod::MyMouseListener");
              xcp.printStackTrace();
            }
          }
          
          // Only left clicks update the single-selection flag. A right click leaves the current
          // mode in place.
          if (SysUtils.isLeftClick (evt)) {
            
            if (SysUtils.isMultiSelect (evt) || SysUtils.isConsecutiveSelect (evt)) {
              _isSingleSelection = false;
            } else {
              _isSingleSelection = true;
            }
          }
        }

        public void mouseReleased (MouseEvent evt) {
            JTree t = (JTree) evt.getSource();
            int selRow = t.getRowForLocation (evt.getX(), evt.getY());

            // A plain click that ends with more than one row selected is narrowed to the row under
            // the pointer. If the pointer is over no row, the selection stays empty. The flag is
            // set by the last mousePressed or keyPressed.
            if (_isSingleSelection && t.getSelectionCount() > 1) {
                t.clearSelection();
                if (selRow != -1) { t.setSelectionRow (selRow); }
            }

            if (evt.isPopupTrigger()) {
                if (selRow >= 0) {
                    if (!t.isRowSelected (selRow)) {
                      t.setSelectionRow (selRow);
                    }
                } else {
                    t.clearSelection();
                }

                System.out.println ("Creating the Popup Menu now.");
                try {
                    CorePopup cp = _core.createPopup (_folderBrowserWnd, 
                          _folderBrowserWnd.getViewInFocus(), 
                          "FolderBrowserWndPopup", evt.getComponent());
                    
                    cp.show (evt.getComponent(), evt.getX(), evt.getY());
                    
                  } catch (Exception xcp) {
                    System.out.println ("Printing stack trace in FBMod::MyMouseListener");
                    xcp.printStackTrace();
                  }
                }
            }
        
        
        /*
         * Handles double clicks on the JTree only, not in the thumbs.
         */
        public void mouseClicked(MouseEvent evt) {

          JTree tree = (JTree) evt.getSource();
          TreePath closestPath = tree.getClosestPathForLocation (evt.getX(), evt.getY());
          
          // Only nodes that have children show a handle, so leaf rows skip the hit test.
          if (closestPath != null && 
              ((ViewNode)closestPath.getLastPathComponent()).getChildCount() > 0) {
            
            Rectangle rect = tree.getPathBounds (closestPath);
            Point rectOrigin = rect.getLocation();
            // Clicks inside the expand/collapse handle only toggle the node, so they must not
            // count as selection or open clicks. The handle is taken as a 10x16 box starting 17
            // pixels left of the row's bounds; a row whose bounds start at x=40 gives a hit box
            // spanning x=23 to x=33.
            Rectangle expansionIconBounds = new Rectangle (rectOrigin.x-17, rectOrigin.y, 10, 16);
            
            if (expansionIconBounds.contains (evt.getPoint())) { return; }
          }
          
          int selRow = tree.getRowForLocation (evt.getX(), evt.getY());
          
          System.out.println ("Click Count = " + evt.getClickCount() + " selRow = " + selRow);
          
          if (selRow < 0) { tree.clearSelection(); }

          // Only a left double click on an actual row opens it. A double click on empty space has
          // already cleared the selection.
          if (selRow >= 0 && SysUtils.isLeftClick (evt) && evt.getClickCount() >= 2) { 

            TreePath selectionPath = tree.getPathForRow (selRow);
            ViewNode vn = (ViewNode) selectionPath.getLastPathComponent();
            (new HandleOpenThread (vn)).start();
          }
        }

        public void mouseEntered (MouseEvent evt) { }
        public void mouseExited (MouseEvent evt) { }
    }

    private class ThumbTableMouseListener implements MouseListener {

      public ThumbTableMouseListener() {}

      public void mousePressed (MouseEvent evt) { checkPopupTrigger (evt); }

    
      public void mouseReleased (MouseEvent evt) { 
        JTable table = (JTable) evt.getSource();
        table.rowAtPoint (evt.getPoint());
        table.columnAtPoint (evt.getPoint());
        checkPopupTrigger (evt);
      }

    
      public void mouseClicked (MouseEvent evt) {
        
        FBThumbTable table = (FBThumbTable) evt.getSource();
        ThumbTableModel model = (ThumbTableModel) table.getModel();
        
        if (SysUtils.isLeftClick (evt) && evt.getClickCount() >= 2) {
          if (table.getViewEntryAtPoint (evt.getX(), evt.getY()) != null) {
            
            ViewNode node = table.getSelectedViewNode();
            boolean isHomeFolderNode = false;
            
            // A HomeFolderNode stands in for its FolderNode peer. Without a peer there is nothing
            // to browse into, so it is opened as is and the handler returns.
            if (node instanceof HomeFolderNode) {
              isHomeFolderNode = true;
              FolderNode peer = ((HomeFolderNode)node).getFolderNodePeer();
              if (peer == null) {
                (new HandleOpenThread (node)).start();
                return;
              } else {
                node = peer;
              }
            }
            
            if (node != null) {
              
              final ViewNode vn = node;
              
              // The node is shown in place only when this window is not the first one in
              // _folderBrowserWnds, the node is not a ResourceNode, and it is not the
              // not-reachable marker. Otherwise it is opened through HandleOpenThread.
              // firstElement() throws if _folderBrowserWnds is empty, so the vector must hold at
              // least one window by the time thumbs can be clicked.
              if (_folderBrowserWnd != _folderBrowserWnds.firstElement() && 
                  ! (vn instanceof ResourceNode) && 
                  HomeFolderNode.NOT_REACHABLE_USER_OBJ != vn.getUserObject()) {
                
                FBThumbTable thumbTable;
                
                if (isHomeFolderNode) {
                  // A home folder is shown in the My Places component, which is brought into
                  // focus. Any other node replaces the content of the component currently showing.
                  thumbTable = (FBThumbTable)_folderBrowserWnd.focusMyPlacesComponent();
                } else {
                  thumbTable = (FBThumbTable)_folderBrowserWnd.getComponentShowing();
                }
                
                DefaultTreeModel dtm = (DefaultTreeModel) thumbTable.getTreeModel();
                // The table's model is re-rooted before its contents are fetched, so the
                // thumbnails that arrive belong to the new root.
                dtm.setRoot (vn);
                
                boolean isExpanded = false;
                // The view code passed to startGetThumbnails is 1 for nodes under _rootNodeMyView
                // and 3 for all others.
                int view = 3;
                
                if (vn instanceof PlaceNode) {
                  isExpanded = ((PlaceNode) vn).isExpanded();
                } else if (vn instanceof FolderNode) {
                  isExpanded = ((FolderNode) vn).isExpanded();
                }
                
                // A node that has not been expanded has no children loaded yet, so openNode runs
                // on its own thread. An expanded node already holds its children, and thumbnails
                // are requested for them directly.
                if (! isExpanded) {
                  (new Thread() { 
                    @Override
                    public void run() {
                      _fbHelper.openNode (vn);
                    }
                  }).start();
                } else {
                  if (vn.getRoot() == _rootNodeMyView) { view = 1; }
                  _fbHelper.startGetThumbnails (vn.getChildRIs(), view);
                }
              } else {
                (new HandleOpenThread (vn)).start();
              }
            }
          }
        }
      }

      public void mouseEntered (MouseEvent evt) {}
      public void mouseExited (MouseEvent evt) {}
    
    
      private void checkPopupTrigger (MouseEvent evt) {
        if (evt.isPopupTrigger()) {

          FBThumbTable table = (FBThumbTable) evt.getSource();
          ViewEntry entry = table.getViewEntryAtPoint (evt.getX(), evt.getY());
          
          if (entry == null) {
            table.clearSelection();
          } else {
            int col = table.columnAtPoint (evt.getPoint());
            int row = table.rowAtPoint (evt.getPoint());
            ThumbSelectionModel selModel = table.getThumbSelectionModel();
            // Same rule as in the tree: an entry that is already selected keeps a multi-selection,
            // and an unselected entry becomes the only selection.
            if (! selModel.isSelected (row, col)) {
              selModel.setOnlySelection (row, col);
            }
          }
          System.out.println ("Creating the Popup Menu now.");
          try {
            CorePopup cp = _core.createPopup (_folderBrowserWnd, 
                  _folderBrowserWnd.getViewInFocus(), 
                  "FolderBrowserWndPopup", evt.getComponent());
            
            cp.show (evt.getComponent(), evt.getX(), evt.getY());
            
          } catch (Exception xcp) {
            System.out.println ("Printing stack trace in FBMod::MyMouseListener");
            xcp.printStackTrace();
          }
          
        }
      }
    }

    /**
     * Checks whether a place is reachable and updates its status, showing a certificate error
     * dialog when one can be identified.
     */
    private class TryDownPlaceThread extends Thread {
      
      private PlaceNode _pn;
      
      public TryDownPlaceThread (PlaceNode pn) {
        _pn = pn;
      }
      
      public void run() {
        
        // The place goes through "trying" and then ends as "up" or "down". getPlaceInfo throwing
        // for any reason counts as down.
        setPlaceStatus (_pn, "trying");
        
        try {
          getPlaceInfo (_pn, true);
          setPlaceStatus (_pn, "up");
        } catch (Exception xcp1) {
          
          setPlaceStatus (_pn, "down");
          
          // Certificate diagnosis happens only for servers that support secure mode. The cause
          // chain is walked, and the first CertificateException or SocketException found ends the
          // walk. Any other failure just leaves the status at "down".
          if (_pn.getServerInfo().secureModeSupported()) { 
            
            Throwable t = xcp1; 
            while (t != null) {
              if (t instanceof CertificateException) {
                
                String reason = GenericPKIConfigPanel.getReasonForCertException((CertificateException)t);
                CoreOptionPane.showMessage (_folderBrowserWnd, 
                                _i18N.getString ("certErrorTitle"), 
                                _i18N.getString ("certErrorText", new String[]{_pn.getLabel(), reason}), 
                                2);
                // Only one dialog is shown per failed attempt.
                return;
              }
              // A SocketException can hide a certificate problem. The trust managers are built
              // again from the PKI settings to bring out the underlying CertificateException and
              // show its reason. If there are no PKI settings, or no certificate error appears, no
              // dialog is shown.
              if (t instanceof SocketException) {              
                PKIParams params = PKIParams.getPKIParams (_cmapSettings);
                if (params != null) {
                  // try to init the trust managers to get a real CertificateException
                  try {
                    AuthenticatedSocketFactory.getTrustManagers(params._privateCert, 
                        params._privateCertPassword, params._caCert, null, params._ldapHost, 
                        params._ldapPort, params._ldapMode);
                  } catch (Exception xcp3) {
                    Throwable txcp = xcp3; 
                    while (txcp != null) {
                      if (txcp instanceof CertificateException) {
                        
                        String reason = GenericPKIConfigPanel.getReasonForCertException ((CertificateException)txcp);
                        CoreOptionPane.showMessage (_folderBrowserWnd,
                                  _i18N.getString ("socketErrorTitle"),
                                  _i18N.getString ("socketErrorText", new String[]{_pn.getLabel(), reason}), 
                                  2);
                        return;
                      } 
                      txcp = txcp.getCause();
                    }
                  }
                }
                // The walk stops at the first SocketException, even when no dialog was shown.
                return;
              } else {
                t = t.getCause();
              }
            }
          }
        }
      }

    }

  /**
   * Implements java.awt.event.MouseListener interface for handling mouse
   * events on the favorites tree.
   */
  private class FavoritesTreeMouseListener extends MouseAdapter {

    public void mousePressed (MouseEvent me) {
      if (me.isPopupTrigger()) {
        
        JTree tree = (JTree) me.getSource();
        Point p = me.getPoint();
        int selRow = tree.getRowForLocation (p.x, p.y);
        
        if (selRow < 0) { tree.clearSelection(); }
        
        if (selRow >= 0 && ! tree.isRowSelected (selRow)) {
          tree.setSelectionRow (selRow);
        }
        
        try {  
          CorePopup cp = _core.createPopup (_folderBrowserWnd, 
                _folderBrowserWnd.getViewInFocus(), "FavoritesTreePopup", 
                me.getComponent());
          
          cp.show (me.getComponent(), me.getX(), me.getY());
          
        } catch (Exception xcp) {
          System.out.println ("Printing stack trace in FBMod::MyMouseListener");
          xcp.printStackTrace();
        }

      } 
    }

    public void mouseClicked (MouseEvent me) {
      JTree tree = (JTree) me.getSource();
      Point p = me.getPoint();
      int selRow = tree.getRowForLocation (p.x, p.y);
      
      if (selRow < 0) { tree.clearSelection(); }
      
      // Double clicks open only favorites entries and favorite places. The selection, not the
      // clicked node, is what handleFileOpen acts on.
      if (SysUtils.isLeftClick (me) && me.getClickCount() >= 2 && 
          selRow >= 0 && (tree.getPathForRow (selRow).getLastPathComponent() instanceof FavoritesEntryNode ||
          tree.getPathForRow (selRow).getLastPathComponent() instanceof FavoritesPlaceNode)) {

        (new Thread ("FolderBrowser-FileOpen") { 
          
          @Override
          public void run() {
            try {
               handleFileOpen (new BaseEvt());
            } catch (Exception xcp) { xcp.printStackTrace(); }
          }
        }).start();
      }
    }

    public void mouseReleased(MouseEvent me) {
      if (me.isPopupTrigger()) {
        
        JTree tree = (JTree) me.getSource();
        Point p = me.getPoint();
        int selRow = tree.getRowForLocation (p.x, p.y);
  
        if (selRow < 0) { tree.clearSelection(); }
        
        if (selRow >= 0 && ! tree.isRowSelected (selRow)) {
          tree.setSelectionRow (selRow);
        }
  
        try {
  
          CorePopup cp = _core.createPopup (_folderBrowserWnd, 
                _folderBrowserWnd.getViewInFocus(), "FavoritesTreePopup", 
                me.getComponent());
          
          cp.show (me.getComponent(), me.getX(), me.getY());
          
        } catch (Exception xcp) {
          System.out.println("Printing stack trace in FBMod::MyMouseListener");
          xcp.printStackTrace();
        }
      }
    }
  }

	/**
	 * A class that wraps a <code>JTree</code> giving it the ability
	 * to print itself (what a concept).
	 */
	private class PrintableJTree implements Printable {

		private JTree _tree;

		/**
		 * Creates an instance.
		 *
		 *@param tree the <code>JTree</code> instance to print
		 */
		public PrintableJTree(JTree tree) {
			_tree = tree;
		}

		/**
		 * Overrides the corresponding method in the
		 * <code>Printable</code> interface.  The requested
		 * <code>pageIndex</code> may differ from 0 in case of
		 * trees that don't fit on one page.
		 *
		 *@param graphics the graphics context to use for printing
		 *@param pageFormat a description of the page to render
		 *@param pageIndex the zero-based page index
		 */
		public int print(Graphics graphics, PageFormat pageFormat, 
			int pageIndex) 
		{
			graphics.create();
			Rectangle bounds = graphics.getClipBounds();
			int maxheight;
			// In landscape the clip width serves as the page height and the clip height as the
			// width.
			if ( pageFormat.getOrientation() == 
				 PageFormat.PORTRAIT )
			{
				maxheight = bounds.height;
				int maxwidth = bounds.width;
			} else {
				maxheight = bounds.width;
				int maxwidth = bounds.height;
			}
			// This is the page count rounded up. For example, a tree 2500 px tall on a 700 px page
			// gives 3.57, which becomes 4 pages.
			float numPagesF = 
				(float) _tree.getHeight() / maxheight;
			int numPages = (int) numPagesF;
			if ( numPagesF > (int) numPagesF ) {
				numPages++;
			}
			// The page height is trimmed to whole rows so that a row is never split across two
			// pages. With 16 px rows, 700 / 16 = 43 rows, which is 688 px.
			int rowsPerPage = maxheight/_tree.getRowHeight();
			maxheight = rowsPerPage * _tree.getRowHeight();
			if ( pageIndex < numPages ) {
				// The page is shifted up by pageIndex page heights, so page 2 starts 2 * 688 =
				// 1376 px into the tree.
				graphics.translate
					(bounds.x, bounds.y - 
						(pageIndex*maxheight) );
				bounds = graphics.getClipBounds();
				// Clipping to the trimmed height keeps the next page's first row off this page.
				bounds.height = maxheight;
				graphics.setClip(bounds);
				_tree.print(graphics);
				return Printable.PAGE_EXISTS;
			} else {
				return Printable.NO_SUCH_PAGE;
			}
		}

	} // end of inner class PrintableJTree

	/**
	 * Hooks necessary listeners up to a given <code>JTree</code>.
	 *
	 *@param tree the <code>JTree</code> instance to listen to
	 */
	private void addListenersToTree(JTree tree) {
		tree.addKeyListener(new MyKeyListener());
		tree.addMouseListener(new MyMouseListener());
		tree.addTreeSelectionListener(new MyTreeSelListener());
		tree.addTreeExpansionListener(new MyTreeExpansionListener());
		// A toggle click count of 0 stops JTree from expanding or collapsing a node on a double
		// click. Only the expand handle toggles it.
		tree.setToggleClickCount(0);
	}

	/**
	 * Makes selected nodes known to the rest of the viewer.
	 * Currently we create and post a <code>ViewNodeSelectedEvt</code>
	 * or <code>ViewNodeDeselectedEvt</code>, and update various
	 * menus that give the user access to resource actions.
	 *
	 *@param vn the newly selected view node (<code>null</code>
	 * 	if nothing is selected anymore)
	 */
	private void postViewNodeSelectionEvt(ViewNode vn) {
		System.out.println("posting vnse for "+
			(vn==null ? "null" : vn.getLabel()));
		ModuleEvt evt;
		boolean isLocal = false;
		// Each of these cases counts as no usable selection: nothing selected, the places root, no
		// local root info yet, a server that is not up, a home folder without resource info, the
		// home-folders root, an unreachable home folder, or the no-home-folder node. All of them
		// post a deselection and clear _selectedNodeInfo.
		if ( vn == null ||
			 vn == _rootNodePlacesView ||
			 _localRootResourceInfo == null ||
			 (vn instanceof PlaceNode && 
			  ((PlaceNode)vn).getServerInfo().getStatus() !=
			  	"up") ||
			 (vn instanceof HomeFolderNode &&
			  ((HomeFolderNode)vn).getResourceInfo() ==
			  	 null) ||
			 vn == _homeFoldersRoot ||
			 vn.getUserObject() == 
			  	 HomeFolderNode.NOT_REACHABLE_USER_OBJ ||
			 vn == _noHomeFolderNode )
		{
			_selectedNodeInfo = null;
			System.out.println("Posting VNDeselectedEvt");
			evt = new ViewNodeDeselectedEvt
				(_thisModule, _folderBrowserWnd);
		} else {
			_selectedNodeInfo = new SelectedNodeInfo
				(vn, _localRootResourceInfo.getCachedServerId());
			isLocal = _selectedNodeInfo._isLocal;
			if (_debug) {
				System.out.println("Selected resource with ID "+
					_selectedNodeInfo._resourceInfo.
						getResourceId());
			}
				
			// Nodes that carry server info are announced with it. All others are announced with
			// the local flag instead.
			if ( _selectedNodeInfo._serverInfo != null ) {
				evt = new ViewNodeSelectedEvt 
					(_thisModule, _folderBrowserWnd, 
					 _selectedNodeInfo._serverInfo, 
					 _selectedNodeInfo._resourceInfo,
					 _selectedNodeInfo._viewNodeId);
				
			} else {
				evt = new ViewNodeSelectedEvt
					(_thisModule, _folderBrowserWnd, 
					 _selectedNodeInfo._resourceInfo,
					 _selectedNodeInfo._isLocal,
					 _selectedNodeInfo._viewNodeId);
			}
		}
		// Menu votes are updated before posting. A failure to post therefore still leaves the
		// menus matching the new selection.
		voteOnMenuItems(vn, isLocal);
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			System.out.println("Printing stack trace #2 in "+
				"FBMod::postViewNodeSelectionEvt");
			xcp.printStackTrace();
		}
	}

	private void updateMenuItems() {
		// voteOnMenuItems always votes on _folderBrowserWnd, so the field is pointed at each
		// window in turn. It is put back afterwards so that later calls target the window that was
		// current before.
		FolderBrowserWnd oldFBWnd = _folderBrowserWnd;
		for ( int i = 0;  i < _folderBrowserWnds.size();  i++ ) {
			_folderBrowserWnd =
				(FolderBrowserWnd)
					_folderBrowserWnds.elementAt(i);
			Component component =
				_folderBrowserWnd.getComponentShowing();
			if ( component instanceof FBTree ) {
				FBTree tree = (FBTree) component;
				TreeNode rootNode = ((ViewNode)
					tree.getModel().getRoot()).getRoot();
				boolean isLocal = true;
				// A tree is treated as local unless its root is the places view.
				if ( rootNode.equals(_rootNodePlacesView) ) {
					isLocal = false;
				}
				if ( tree.isSelectionEmpty() ) {
					voteOnMenuItems(null, isLocal); 
				} else {
					// Only the last selected path is voted on, even when several are selected.
					TreePath[] tp = tree.getSelectionPaths();
					voteOnMenuItems(
						(ViewNode) tp[tp.length-1].
							getLastPathComponent(), 
						isLocal);
				}
			} else if ( component instanceof FBThumbTable ) {
				FBThumbTable table = 
					(FBThumbTable) component;
				boolean isLocal = false;
				ViewNode vn = table.getSelectedViewNode();
				// A thumbnail selection counts as local only if its node belongs to the my-view
				// tree. An empty selection counts as not local.
				if ( vn != null && vn.getRoot() ==
					_rootNodeMyView )
				{
					isLocal = true;
				}
				voteOnMenuItems(vn, isLocal);
			} else {
				voteOnMenuItems(null, false); 
			}
		}
		_folderBrowserWnd = oldFBWnd;
	}

	/** 
	 * This is where enabling and disabling of menu items and 
	 * toolbar buttons is performed.
	 *
	 *@param vn the node for which we are voting
	 * (<code>null</code> if no node is selected)
	 *@param isLocal <code>true</code> iff the resource displayed
	 * 	in the tree or table is local (not on Internet servers)
	 */
	private void voteOnMenuItems(ViewNode vn, boolean isLocal) {
		System.out.println("Voting on menu items for "+vn);
		try {
			// AddToMyPlaces starts out disabled because only the PlaceNode branches vote on it
			// again. For folders, resources and everything else it stays off.
			_folderBrowserWnd.setMenuItemEnableVote(_thisModule,
				"Edit/AddToMyPlaces",false);
			_enableNewHomeFolder = false;
			JComponent component = 
				_folderBrowserWnd.getComponentShowing();
			// This is true when the showing tree or thumbnail table is backed by the
			// preferred-places model. There, places may be deleted but not added again.
			boolean myPlaces = false;
			if ( component instanceof FBTree ) {
				myPlaces = ((FBTree)component).getModel()
					instanceof MyPlacesTreeModel;
			} else if ( component instanceof FBThumbTable ) {
				FBThumbTable table = 
					(FBThumbTable)component;
				myPlaces = table.getTreeModel()
					instanceof MyPlacesTreeModel;
			} 
			if ( vn instanceof PlaceNode ) {
			    	PlaceNode pn = (PlaceNode)vn;
				if ( pn.getServerInfo().getStatus() ==
					"up" )
				{
			    		ObjectId serverId =
					    new ObjectId(pn.getServerInfo().
						getServerId());
				    	_enableNewHomeFolder =
					    ResourceManagerMod.
					    	supportsDefaultHomeFoldersDirectory(serverId)
					    	&&
					    	!_homeFoldersHelper.
						    	hasHomeFolder(serverId);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"File/New Folder", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Delete", myPlaces);
			    		_folderBrowserWnd.setTrashEnabled(
						myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Cut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Copy", true);
			    		// After a cut, Paste is offered only while the clipboard still holds view
			    		// nodes. After a copy, it depends on _enablePaste alone.
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Paste", _enablePaste &&
							(!_isCut ||
							(_isCut &&_clipboard.
							getContents(this).
				isDataFlavorSupported(
				TransferableViewNodes.TVN_FLAVOR))));
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/CopyTo", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/MoveTo", false);
			    		// Shortcuts can be pasted only after a copy, never after a cut.
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/PasteShortcut",
						_enablePaste && !_isCut);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Properties...", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Permissions...", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/CreateShortcut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/AddToFavorites", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/AddToMyPlaces", 
						!myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Rename", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Tools/Publish...", false);
				} else {
			    		// For a server whose status is not "up", only Copy, AddToFavorites,
			    		// AddToMyPlaces (outside My Places) and Delete (inside My Places) stay
			    		// available.
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"File/New Folder", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Delete", myPlaces);
			    		_folderBrowserWnd.setTrashEnabled(
						myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Cut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Copy", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Paste", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/CopyTo", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/MoveTo", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/PasteShortcut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Properties...", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/Permissions...", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/CreateShortcut", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/AddToFavorites", true);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule, 
						"Edit/AddToMyPlaces", 
						!myPlaces);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Edit/Rename", false);
			    		_folderBrowserWnd.
						setMenuItemEnableVote(
						_thisModule,
						"Tools/Publish...", false);
				}
			} else if ( vn instanceof FolderNode &&
				((FolderNode)vn).getResourceInfo() != null)
			{
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"File/New Folder", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", true);
		    		_folderBrowserWnd.setTrashEnabled(true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					 "Edit/Paste", _enablePaste &&
						(!_isCut ||
						(_isCut &&_clipboard.
						getContents(this).
				isDataFlavorSupported(
				  TransferableViewNodes.TVN_FLAVOR))));
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CopyTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/MoveTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut", 
					_enablePaste && !_isCut);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Properties...", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Permissions...", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CreateShortcut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/AddToFavorites", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Rename", true);
		    		// Publish is offered only for folders that report being a knowledge model.
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Tools/Publish...", 
					((FolderNode)vn).
						isKnowledgeModel());
			} else if ( vn instanceof ResourceNode ) {
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"File/New Folder", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", true);
				_folderBrowserWnd.setTrashEnabled(true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Paste", _enablePaste &&
						(!_isCut ||
						(_isCut &&_clipboard.
						getContents(this).
				isDataFlavorSupported(
				  TransferableViewNodes.TVN_FLAVOR))));
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CopyTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/MoveTo", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut",
					_enablePaste && !_isCut);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Properties...", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					 "Edit/Permissions...", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/CreateShortcut", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					 "Edit/AddToFavorites", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Rename", true);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Tools/Publish...", false);
			} else {
				// In My Places, Paste follows _enablePasteMyPlaces alone. Elsewhere it needs a
				// local view plus the same rule about cut and clipboard contents as above.
				boolean enablePaste = 
					myPlaces ? _enablePasteMyPlaces :
						isLocal && _enablePaste && 
						(!_isCut || _isCut &&
						_clipboard.getContents(this).
						  isDataFlavorSupported(
							TransferableViewNodes.
							  TVN_FLAVOR));
		    		// New Folder with no node selected is allowed in local views and in the
		    		// favorites tree.
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"File/New Folder", isLocal ||
						component instanceof 
						FavoritesTree);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", false);
		    		_folderBrowserWnd.setTrashEnabled(false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", false);
		    		// Copy and AddToFavorites need a table with at least one selected row. No tree
		    		// qualifies here.
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", 
				component instanceof JTable && 
				((JTable)component).getSelectedRowCount() > 0);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Paste", enablePaste);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/CopyTo", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/MoveTo", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut", 
					isLocal && _enablePaste && !_isCut);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Properties...", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Permissions...", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/CreateShortcut", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/AddToFavorites", 
				component instanceof JTable && 
				((JTable)component).getSelectedRowCount() > 0);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Edit/Rename", false);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule,
					"Tools/Publish...", false);
			}
			boolean fileOpen = true;
			// This block runs after the node branches and overrides their Delete, Cut, Copy,
			// Rename, Paste and PasteShortcut votes while the favorites tree is showing.
			if ( component instanceof FavoritesTree ) {
				FavoritesTree favTree =
					(FavoritesTree)component;
				FavoritesNode node = 
					(FavoritesNode)favTree.
					getLastSelectedPathComponent();
				// Folders in the favorites tree cannot be opened. Other favorites, or no
				// selection, leave Open enabled.
				fileOpen = !(node instanceof 
					FavoritesFolderNode);
				boolean enablePaste =
					_enablePaste || _enablePasteFavorites;
						
				// After a cut, paste into favorites is allowed only if the clipboard holds
				// favorites nodes.
				if ( enablePaste && _isCut ) {
					enablePaste = _clipboard.
					getContents(this).
					isDataFlavorSupported(
						FavoritesTree.
						TransferableFavoritesNodes.
						FAVORITES_FLAVOR);
				}
				boolean itemsAreSel = 
					favTree.getSelectionCount() > 0;
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Delete", itemsAreSel);
		    		_folderBrowserWnd.setTrashEnabled(itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Cut", itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Copy", itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Rename", itemsAreSel);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/Paste", enablePaste);
		    		_folderBrowserWnd.
					setMenuItemEnableVote(_thisModule, 
					"Edit/PasteShortcut", false);
			}
			// Print, Refresh, Arrange and View switching apply only to the tree and thumbnail
			// views.
			boolean isViewsComponent =
				component instanceof FBTree || 
				component instanceof FBThumbTable;
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"File/Print...", isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"File/Open", fileOpen);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Edit/Refresh", isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/ArrangeIconsBy/Name", 
				isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/ArrangeIconsBy/Type", 
				isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/ArrangeIconsBy/Modified", 
				isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/View/Tree", isViewsComponent);
			_folderBrowserWnd.
				setMenuItemEnableVote(_thisModule, 
				"Window/View/Thumbnails", 
				isViewsComponent);
		} catch (Exception xcp) {
			System.out.println("Caught exception in "+
				"FBMod::voteOnMenuItems");
			xcp.printStackTrace();
		}
	}
} // class FolderBrowserMod
