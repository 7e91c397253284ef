package nlk.folderBrowser;
import core.base.Core;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/** This class implements the Folder Browser module. */
public class FolderBrowserMod implements core.base.Module
{
	private Core _core;
	private FolderBrowserMod _thisModule;
	private Vector _fbHelpers;
	protected Vector _folderBrowserWnds;

	/** Information about this module */
	private String _moduleInfo, _version, _description, _authorEmailAddress;

	/** Provides access to locale-sensitive textual info. */
	private I18N _i18N =
			new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	/** The data model behind the MyCmaps view. */
	protected SortableTreeModel _myViewModel;

	/** The data model behind the Places view. */
	protected SortableTreeModel _placesViewModel;

	/** The root node of the MyCmaps view. */
	protected ViewNode _rootNodeMyView;

	/** The root node of the Places view. */
	protected ViewNode _rootNodePlacesView;

	/** Shared collection of tree nodes, keyed by node id. */
	private Hashtable _treeNodesCache;

	/** Maps resource ids to their tree nodes. */
	private Hashtable _resourceIdToNodeId;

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

	/** Root node of the home folders model. */
	private ViewNode _homeFoldersRoot;
	private FBTree _homeFoldersTree;
	private SortableTreeModel _homeFoldersModel;
	private HomeFoldersHelper _homeFoldersHelper;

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

} // class FolderBrowserMod
