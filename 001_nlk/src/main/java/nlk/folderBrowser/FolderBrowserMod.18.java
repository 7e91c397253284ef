package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Component;
import java.awt.Point;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

public class FolderBrowserMod implements core.base.Module {
    private ViewNode _noHomeFolderNode;

    /**
     * Carries the dragged entries. getTransferData returns the same Vector given to the
     * constructor, and only FOLDER_ENTRIES_FLAVOR yields data; any other flavor throws.
     */
    public static class FolderEntriesTransferable implements Transferable, ClipboardOwner {
        public FolderEntriesTransferable(Vector entries) {
            _entries = entries;
        }
        public boolean isDataFlavorSupported(DataFlavor df) {
            return df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR);
        }
        public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
            if (df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
                return _entries;
            } else {
                throw new UnsupportedFlavorException(df);
            }
        }
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{FolderEntry.FOLDER_ENTRIES_FLAVOR, DataFlavor.stringFlavor};
        }
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }
        private Vector _entries;
    }
    private Core _core;
    private FolderBrowserMod _thisModule;
    private Vector _fbHelpers;

    protected FBHelper _fbHelper = null;
    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
    protected SortableTreeModel _placesViewModel;
    protected ViewNode _rootNodeMyView;
    protected ViewNode _rootNodePlacesView;
    protected Hashtable _folderIdToNodeId;
    private Hashtable _resourceIdToNodeId;
    private ResourceInfo _localRootResourceInfo = null;
    private FolderFetcher _folderFetcher;

    private Collator _collator = new ViewNodeCollator();
    private CMapSettings _cmapSettings;
    private static ImageIcon _tryingPlaceIcon1;
    private static ImageIcon _tryingPlaceIcon2;

    private HistoryList _historyList;
    private DefaultTreeModel _favoritesTreeModel;
    private String _favoritesFilename = "favorites.idx";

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


    public static class NodeChangedRunnable implements Runnable {
        public NodeChangedRunnable(DefaultTreeModel model, TreeNode node) {
            _model = model;
            _node = node;
        }
        public void run() {
            _model.nodeChanged(_node);
        }

        private DefaultTreeModel _model;
        private TreeNode _node;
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

    public static class NodeStructureChangedRunnable implements Runnable {
        public NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node) {
            _model = model;
            _node = node;
        }
        public void run() {
            _model.nodeStructureChanged(_node);
        }

        private DefaultTreeModel _model;
        private TreeNode _node;
    }

    private class AddNodesStructureChangedRunnable implements Runnable {
            public AddNodesStructureChangedRunnable(DefaultTreeModel model, ViewNode parent, Collection viewNodes) {
                _model = model;
                _parent = parent;
                _viewNodes = viewNodes;
            }

            /**
             * Adds all nodes and sorts once while holding the root's monitor, so any code locking
             * the same root sees the children either before or after the change. The structure
             * event fires after the lock is released.
             */
            public void run() {
                synchronized (_parent.getRoot()) {
                    Iterator it = _viewNodes.iterator();
                    while (it.hasNext())
                      _parent.add((ViewNode) it.next());
                    _parent.sortChildren(_collator);
                }
                _model.nodeStructureChanged(_parent);
            }

            private DefaultTreeModel _model;
            private ViewNode _parent;
            private final Collection _viewNodes;
        }

        public static class ChangedSortingRunnable implements Runnable {
            public ChangedSortingRunnable(DefaultTreeModel model) {
                _model = model;
            }

            /**
             * The listener array is read once, so exactly the PeerTreeModelListeners disabled here
             * are enabled again. Other listeners still receive the full-structure event.
             */
            public void run() {
                EventListener[] listeners = _model.getListeners(TreeModelListener.class);
                for (int i = 0; i < listeners.length; i++)
                  if (listeners[i] instanceof PeerTreeModelListener)
                    ((PeerTreeModelListener) listeners[i]).setEnabled(false);
                _model.nodeStructureChanged((TreeNode) _model.getRoot());
                for (int i = 0; i < listeners.length; i++)
                  if (listeners[i] instanceof PeerTreeModelListener)
                    ((PeerTreeModelListener) listeners[i]).setEnabled(true);
            }

            private DefaultTreeModel _model;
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
         * Every model event rewrites the whole file. Failures are printed and not rethrown, so
         * tree edits go on.
         */
        private class FavoritesTreeModelListener implements TreeModelListener {
            public void treeNodesChanged(TreeModelEvent e) {
                saveFavoritesTree();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                saveFavoritesTree();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                saveFavoritesTree();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                saveFavoritesTree();
            }

            private void saveFavoritesTree() {
                try {
                    FolderBrowserMod.this.saveFavoritesTree();
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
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


        private boolean _accessingHomeFolder = false;
        /**
         * String literals are interned, so this monitor is shared with any other code that locks
         * the same literal.
         */
        private final String _accessHomeFolderSync = "accessHomeFolderSync";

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

    }
