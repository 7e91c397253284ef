package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.acl.gui.ACLDialog;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements core.base.Module
{

  private Core                _core;
  private FolderBrowserMod             _thisModule;

  protected FBHelper          _fbHelper = null;
  protected FolderBrowserWnd  _folderBrowserWnd;

  protected SelectedNodeInfo  _selectedNodeInfo;
  
  private I18N _i18N = new I18N ("nlk.folderBrowser.encodings.FolderBrowserMod");

  private ResourceInfo _localRootResourceInfo = null;

  /**
   * A private Clipboard instance, not the system clipboard. Being static, it is shared by every
   * FolderBrowserMod, so nodes cut or copied in one window can be pasted in another.
   */
  private final static Clipboard _clipboard = new Clipboard ("ViewNodes");
  /**
   * True when the clipboard content came from a cut. Paste then moves instead of copying, and
   * resets the flag.
   */
  private boolean _isCut = false;
  private boolean _enablePaste = false;
  private boolean _enablePasteFavorites = false;
  private boolean _enablePasteMyPlaces = false;

  private FolderFetcher _folderFetcher;
  private DefaultTreeModel _favoritesTreeModel;
  
  /**
   * Tree model for the My Places view. It lists only places whose ServerInfo is preferred; every
   * other node is kept and sorted as usual.
   */
  public static class MyPlacesTreeModel extends SortableTreeModel
  {
    public MyPlacesTreeModel (TreeNode root, int sortBy)
    {
      super (root, sortBy);
    }

    @Override
    protected void sortNodes (Vector nodes)
    {
      // Removal goes through the iterator so the Vector can shrink during the loop. The caller's
      // Vector itself loses every PlaceNode whose server is not preferred before sorting.
      Iterator it = nodes.iterator ();
      while (it.hasNext ())
      {
        TreeNode node = (TreeNode) it.next ();
        if (node instanceof PlaceNode)
        {
          PlaceNode pn = (PlaceNode) node;
          if (!pn.getServerInfo ().isPreferred ())
            it.remove ();
        }
      }
      super.sortNodes (nodes);
    }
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
  
} // end class FolderBrowserMod
