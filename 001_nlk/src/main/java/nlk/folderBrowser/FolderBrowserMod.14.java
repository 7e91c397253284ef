package nlk.folderBrowser;

import core.base.BaseEvt;
import core.event.ModuleEvt;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements core.base.Module {

    /**
     * Runnable that inserts a node into a tree model. Callers hand it to
     * SwingUtilities.invokeAndWait, so the insert runs on the event thread and the caller blocks
     * until the node is in the model.
     */
    public static class InsertNodeRunnable implements Runnable {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;
        public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node,
            DefaultMutableTreeNode parent, int index) {
            _model = model;
            _node = node;
            _parent = parent;
            _index = index;
        }
        public void run() {
            // Holds the monitor of the parent's root node while inserting, so any other code that
            // locks the same root cannot run against this subtree while it changes.
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node, _parent, _index);
            }
        }
    }

    protected FBHelper _fbHelper = null;
    
    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;
    
    protected SortableTreeModel _myViewModel;
    protected SortableTreeModel _placesViewModel;
    protected ViewNode _rootNodeMyView;
    protected ViewNode _rootNodePlacesView;
    
    // cache of serverId + folderId string to node id
    protected Hashtable _folderIdToNodeId;
    // cache of serverId + resourceId string to node id
    private Hashtable _resourceIdToNodeId;
    private ResourceInfo _localRootResourceInfo = null;
    
    private FolderFetcher _folderFetcher;
    
    private HistoryList _historyList;
    private Vector _resWnds = new Vector(); // list of ResourceWnd's open in this session
    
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

}
