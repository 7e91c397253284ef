package nlk.folderBrowser;

import core.base.Core;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.text.Collator;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements core.base.Module {

    private String mutex = "mutex";
    private Core _core;
    private FolderBrowserMod _thisModule;
    private Vector _fbHelpers;
    protected Vector _folderBrowserWnds;
    protected SortableTreeModel _myViewModel;
    protected SortableTreeModel _placesViewModel;
    protected ViewNode _rootNodeMyView;
    protected ViewNode _rootNodePlacesView;
    /**
     * Keys are ObjectId.toString(), so lookups must convert the id the same way.
     */
    private Hashtable _treeNodesCache; // ObjectId -> ViewNode
    protected Hashtable _folderIdToNodeId; // SvrId-FldrId -> ObjectId
    private Hashtable _resourceIdToNodeId; // SvrId-ResId  -> ObjectId
    private ResourceInfo _localRootResourceInfo = null;
    /**
     * Static, so cut and paste state is shared by every instance of this module.
     */
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");
    private boolean _isCut = false;
    private boolean _enablePaste = false;
    private boolean _enablePasteFavorites = false;
    private boolean _enablePasteMyPlaces = false;

    private FolderFetcher _folderFetcher;
    /**
     * Defines the child order used by every insertion path here.
     */
    private Collator _collator = new ViewNodeCollator();
    private DefaultTreeModel _favoritesTreeModel;
    private Vector _favoritesTrees = new Vector(); //FB trees for Favorites view
    private TryingPlaceIconsThread _tryingPlaceIconsThread;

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

        public void run() {
            synchronized (_node.getRoot()) {
                _model.removeNodeFromParent(_node);
            }
        }
    }

    /**
     * The index must lie between 0 and the parent's current child count.
     */
    public static class InsertNodeRunnable implements Runnable {

        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index) {
            _model = model;
            _node = node;
            _parent = parent;
            _index = index;
        }

        public void run() {
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node, _parent, _index);
            }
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
}
