package nlk.folderBrowser;

import core.util.I18N;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;
import nlk.util.IconMapper;

/**
 * Home folder node that can forward its children and expansion to a peer folder node, so both show
 * the same subtree.
 */
public class HomeFolderNode extends FolderNode
{
    public HomeFolderNode(ObjectId id, ObjectId parentId, String label, ObjectId serverId, ObjectId folderId, String i18nNotReachableUserLabel)
    {
        super (id, parentId);
        _label = label;
        _serverId = serverId;
        _folderId = folderId;
        _nodeIcon = _homeFolderIcon;
        _openIcon = _homeFolderOpenIcon;
        // Placeholder child shown until real children exist; it is marked invalid and tagged with
        // NOT_REACHABLE_USER_OBJ so it can be recognised.
        ViewNode vn = new ViewNode(IconMapper.getHomeFolderIcon(), i18nNotReachableUserLabel);
        vn.setUserObject(NOT_REACHABLE_USER_OBJ);
        vn.setValid(false);
        this.add(vn);
    }
    // end

    /** Set whether the Home Folder is enabled in place manager */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
    // end

    /** Is the Home Folder enabled in place manager */
    public boolean isEnabled() {
        return _enabled;
    }
    // end
    
    
    /**
     * Setup the resource information. Overridden due to the need to configure
     * the label of the home folder node with the place name.
     */
    public void setResourceInfo (ResourceInfo ri)
    {
        super.setResourceInfo(ri);
        // The label is rebuilt only when the shared static I18N has been set; otherwise the
        // constructor label is kept.
        if (_i18N != null) {
            String placeName = "Unknown";
            try {
                ServerInfo si = ServerManager.getInstance().getServerInfoById(ri.getCachedServerId().toString());
                if (si != null)
                    placeName = si.getServerName();
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
            // If the server lookup fails or finds nothing, the place name stays "Unknown".
            _label = _i18N.getString("homeFolderNodeLabel", new String[] {ri.getResourceName(), placeName}); //$NON-NLS-1$
        }
    }
    // end

    @Override
    public void setExpanded (boolean bool)
    {
        // Expansion goes to the peer and also to this node, so isExpanded, which reads the peer,
        // agrees with the tree.
        if (_peer != null)
            _peer.setExpanded(bool);
        //Implemented for itself too
        super.setExpanded(bool);
    }
    // end

    public FolderNode getFolderNodePeer ()
    {
        return _peer;
    }
    // end

    public void setFolderNodePeer (FolderNode fn)
    {
        _peer = fn;
    }
    // end

    @Override
    public Enumeration children ()
    {
        //Let's read the kids from our peer when there is
        //one for us!
        if (_peer != null)
            return _peer.children();
        else 
            return super.children();
    }
    // end

    @Override
    public TreeNode getChildAt (int index)
    {
        if (_peer != null)
            return _peer.getChildAt(index);
        else
            return super.getChildAt(index);
    }
    // end

    @Override
    public int getChildCount ()
    {
        if (_peer != null)
            return _peer.getChildCount();
        else
            return super.getChildCount();
    }
    // end

    @Override
    public int getIndex (TreeNode node)
    {
        if (_peer != null)
            return _peer.getIndex(node);
        else
            return super.getIndex(node);
    }
    // end

    @Override
    public boolean isExpanded ()
    {
        if (_peer != null)
            return _peer.isExpanded();
        else
            return super.isExpanded();
    }
    // end

    @Override
    public Vector getChildRIs()
    {
        if (_peer != null)
            return _peer.getChildRIs();
        else
            return super.getChildRIs();
    }
    // end
    
    private boolean _enabled = true;
    
    public ObjectId _serverId;
    public ObjectId _folderId;
    public static String NOT_REACHABLE_USER_OBJ = "notReachableUserObj"; //$NON-NLS-1$
    protected static I18N _i18N;
    private FolderNode _peer; 
}
