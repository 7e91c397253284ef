package nlk.folderBrowser;
import core.base.Core;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * Module behind the folder browser windows. All windows share the view nodes under _rootNodeMyView
 * and _rootNodePlacesView, so changes to those nodes must go through the models that wrap them.
 */
public class FolderBrowserMod implements core.base.Module
{
    private ViewNode _homeFoldersRoot;
    private FBTree _homeFoldersTree;  
    private SortableTreeModel _homeFoldersModel; 

    private HomeFoldersHelper _homeFoldersHelper; 

    private Vector _folderBrowserTabEvts = new Vector();

    private Core _core;
    private FolderBrowserMod _thisModule;

    private Vector _fbHelpers;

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
     * We need to make sure that we only show PreferredServers.
     */
    public static class MyPlacesTreeModel
        extends SortableTreeModel
    {
        public MyPlacesTreeModel(TreeNode root, int sortBy)
        {
            super(root, sortBy);
        }

        /**
         * Removes non-preferred PlaceNodes from the passed vector itself before sorting. Other
         * node types pass through. A place that stops being preferred drops out the next time its
         * parent's children are sorted.
         */
        protected void sortNodes(Vector nodes)
        {
            Iterator it = nodes.iterator();
            while (it.hasNext())
            {
                TreeNode node = (TreeNode) it.next();
                if (   (node instanceof PlaceNode)
                    && !((PlaceNode) node).getServerInfo().isPreferred())
                    it.remove();
            }
            super.sortNodes(nodes);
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

    protected FBHelper _fbHelper = null;
    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    private Mapper _mapper;
    private ViewNode _selectedNode;
    protected SelectedNodeInfo _selectedNodeInfo;

    private String _moduleName;
    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    private int _maxWndIndex = 0;
    protected JTree _myViewTree;
    protected JTree _placesViewTree;
    protected SortableTreeModel _myViewModel;
    protected SortableTreeModel _placesViewModel;
    protected ViewNode _rootNodeMyView;
    protected ViewNode _rootNodePlacesView;

    /**
     * Cache of view nodes, keyed by ObjectId.
     */
    private Hashtable _treeNodesCache;  
    protected Hashtable _folderIdToNodeId;
    private Hashtable _resourceIdToNodeId;

    protected Vector _myViewTreeModels;
    protected Vector _placesViewTreeModels;
    
    private ResourceInfo _localRootResourceInfo = null;
    private TransferableViewNodes _tvn;
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");
    private boolean _isCut = false;
    private boolean _enablePaste = false;

    private boolean _enablePasteFavorites = false;
    private boolean _enablePasteMyPlaces = false;
    
    private boolean _isSingleSelection = true;
    
    private FolderFetcher _folderFetcher;

    protected CloudBrowserMod _cloudBrowserMod;
    // Used to set or retrieve cloud account activation status from the Cmap profile.
    public static final String DEFAULT_CLOUD_ACCOUNT_ACTIVATION_ATTR = "activated";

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

    private Collator _collator = new ViewNodeCollator();
    private CMapSettings _cmapSettings;

    private static ImageIcon _unknownPlaceIcon;
    private static ImageIcon _downPlaceIcon;
    private static ImageIcon _haventTriedPlaceIcon;
    private static ImageIcon _tryingPlaceIcon1;
    private static ImageIcon _tryingPlaceIcon2;
    private static ImageIcon _upPlaceIcon;


    private HistoryList _historyList;

    private Vector _resWnds = new Vector();

    //
    // Favorites 
    //
    private DefaultTreeModel _favoritesTreeModel;
    private Vector _favoritesTrees = new Vector();
    private String _favoritesFilename = "favorites.idx";

    private TryingPlaceIconsThread _tryingPlaceIconsThread;


    private static int FOLDER_BROWSER_WND_BTNWIDTH = 90;
    private static int FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH = 30;
    private static int FOLDER_BROWSER_WND_WIDTH = 245;
    private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;
    private static int FOLDER_BROWSER_WND_HEIGHT = 585;
    private static int FOLDER_BROWSER_WND_POSX = 75;
    private static int FOLDER_BROWSER_WND_POSY = 100;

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

}
