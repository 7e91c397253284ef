package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.placeManager.gui.GenericPKIConfigPanel;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * This Module provides a folderbrowser given the information supplied by <code>fbHelper</code>.
 */

public class FolderBrowserMod implements core.base.Module {

    // The Core that this Module uses
    private Core _core;

    // This will help us if we need to reference "this" in an inner class
    private FolderBrowserMod _thisModule;

    // The helper that carries out the folder browsing work
    protected FBHelper _fbHelper = null;

    /**
     * The first window in this vector is treated differently when a thumb is double-clicked.
     */
    protected Vector _folderBrowserWnds;

    /**
     * Popups and the menu votes for the keyboard shortcuts are tied to this window.
     */
    protected FolderBrowserWnd _folderBrowserWnd;

    private I18N _i18N = new I18N ("nlk.folderBrowser.encodings.FolderBrowserMod");
    
    protected ViewNode _rootNodeMyView;

    // This is set on mousePressed and keyPressed.  This is how the class knows whether to clearSelection
    // in the mouseReleased handler or not
    private boolean _isSingleSelection = true;
    
    private CMapSettings _cmapSettings;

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
     * Passes an expansion event to the helper off the event thread.
     */
    private class HandleNodeExpandedThread extends Thread {

      private TreeExpansionEvent _evt;
      public HandleNodeExpandedThread (TreeExpansionEvent evt) {
        _evt = evt;
      }
      @Override
      public void run() {
        System.out.println ("calling fbHelper.handleNodeExpanded");
        _fbHelper.handleNodeExpanded (_evt);
      }
    }
    
    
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

    
    /***
     * Renders JLabels in JTables as their text and icon.
     */
    public static class MyDefaultTableCellRenderer extends DefaultTableCellRenderer {
      
      private Border _emptyBorder;
      
      public MyDefaultTableCellRenderer (int top, int left, int bottom, int right) {
        _emptyBorder = new EmptyBorder (top, left, bottom, right);
      }
      
      @Override
      public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected,
                      boolean hasFocus, int row, int column) {
        
        if (value instanceof JLabel) {
          JLabel label = (JLabel) value;
          value = label.getText();
          setIcon (label.getIcon());
        } else {
          // One renderer instance paints every cell, so the icon must be reset here. Otherwise a
          // non-label cell would show the icon of the last label painted.
          setIcon (null);
        }
        
        super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
        // The border is set after the super call because that call installs its own focus border.
        // Doing it the other way round would lose this padding.
        setBorder (_emptyBorder);
        
        return this;
      }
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

    
    public static class MyPlacesTreeModel extends SortableTreeModel {

      public MyPlacesTreeModel (TreeNode root, int sortBy) {
        super (root, sortBy);
      }
      
      /***
       * Only PlaceNodes whose server info is preferred are kept; the others are
       * removed before sorting.
       */
      @Override
      protected void sortNodes (Vector nodes) {
        Iterator it = nodes.iterator();
        
        while (it.hasNext()) {
          TreeNode node = (TreeNode) it.next();
          if (node instanceof PlaceNode) {
            if ( ! ((PlaceNode)node).getServerInfo().isPreferred()) {
              // Removal goes through the iterator so the loop does not fail on concurrent
              // modification. The caller's vector itself is shortened. Nodes that are not
              // PlaceNodes are always kept.
              it.remove();
            }
          }
        }
        super.sortNodes (nodes);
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


}
