package nlk.folderBrowser;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;

import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;

public class FBHelper {

  //
  // ===================== members ==========================================
  //

  protected FolderBrowserMod _folderBrowserMod;
  protected FolderBrowserWnd _folderBrowserWnd;

  //
  // source and destination names and paths of a resource being copied
  //
  public static class NameAndPath {
    public String _srcName;
    public String _srcPath;
    public String _dstName;
    public String _dstPath;
    public MIMEType _mimeType;

    public NameAndPath(String srcName, String srcPath, String dstName, String dstPath, MIMEType mimeType) {
      _srcName = srcName;
      _srcPath = srcPath;
      _dstName = dstName;
      _dstPath = dstPath;
      _mimeType = mimeType;
    }

    public String getSourcePath(boolean includeResourceName) {
      if (includeResourceName) {
	return FBHelper.generateFolderPath(_srcPath, _srcName);
      }
      return _srcPath;
    }

    public String getDestPath(boolean includeResourceName) {
      if (includeResourceName) {
	return FBHelper.generateFolderPath(_dstPath, _dstName);
      }
      return _dstPath;
    }
  }

  private FolderFetcher _folderFetcher;
  private ResourceInfo _localRootResourceInfo;
  private static I18N _i18N;

  
  //
  // ===================== fix and copy shortcuts ===========================
  //

  //
  // fix and copy the shortcuts in the given hashtable (and their targets)
  //
  protected Hashtable fixAndCopyShortcuts(Hashtable shortcutsToFix, Hashtable cmapsToUpdate, Hashtable shortcutsToCmaps, Hashtable shortcutsToFixLater, Hashtable idMap, Hashtable riMap, ObjectId dstServerId, ObjectId dstFolderId, boolean isPublish, CoreProgressDialog dlg, boolean isMove) throws Exception 
  {
    // Maps each successfully handled shortcut reference to its NameAndPath. Deferred, queued and
    // failed shortcuts are not included.
    Hashtable successfullyCopiedResources = new Hashtable();
    if (dlg != null) dlg.updateUpperMessage(_i18N.getString("fixAndCopyShortcutsTxt"));
    boolean extFileCopyFileToAll = false;      // Warn user about external files -- ask to copy the file
    boolean extFileCopyShortcutToAll = false;  // Warn user about external files -- ask to copy the shortcut
    for (Iterator it=shortcutsToFix.keySet().iterator(); it.hasNext();) {
      // The abort check sits outside the per-item try, so cancelling ends the whole call with
      // "cancelSelected" rather than being caught and reported as a failure of one shortcut.
      if ((dlg != null) && dlg.checkAbort()) throw new Exception("cancelSelected");

      ResourceReference ref = (ResourceReference)it.next();
      // A shortcut whose folder was copied goes into that folder's copy. Otherwise it lands
      // directly in dstFolderId.
      ObjectId dstPid = (ObjectId)idMap.get(ref.getProjectId());
      if (dstPid == null) {
	dstPid = dstFolderId;
      }
      NameAndPath nameAndPath = (NameAndPath)shortcutsToFix.get(ref);
      // Used only in the error message. Each branch may replace it with the path of what is
      // actually copied.
      String srcPathAndName = nameAndPath._srcPath + File.separator + nameAndPath._srcName + ".alias";
      dlg.updateLowerMessage(_i18N.getString("copyShortcutTo", 
					     new String[] { nameAndPath._dstName,
							      nameAndPath._dstPath }));
      try {
	AliasResource alias = _folderFetcher.getAliasResource(ref.getServerId(), ref.getProjectId(), ref.getResourceId());
	System.out.println("fixAndCopyShortcuts: fixing and copying " + alias.getResourceInfoRef().getResourceName() + ".alias");
	ResourceInfo ri;
	ResourceInfo destRI;
	if (!alias.isTargetExternalFile()) {
	  // does the shortcut point to a resource copied in this operation?
	  ObjectId targetDestId = (ObjectId)idMap.get(alias.getTargetResourceIdRef());
	  // Re-point the shortcut only when its target was copied in this operation and the target's
	  // new id is not the shortcut's own new id.
	  if ((targetDestId != null) && !targetDestId.equals(idMap.get(ref.getResourceId()))) {
	    System.out.println("shortcut points to a copied resource, so updating and saving");
	    // update the alias (using idMap) and then save new resource
	    ObjectId rid = (ObjectId)idMap.get(alias.getTargetResourceIdRef());
	    ObjectId pid = (ObjectId)idMap.get(alias.getTargetProjectId());
	    if (pid == null) {
	      pid = dstFolderId;
	    }
	    alias.setTargetServerId(dstServerId);
	    alias.setTargetProjectId(pid);
	    alias.setTargetResourceId(rid);
	    // The target location is stored as an ExtVector, so the path Vector is copied element by
	    // element.
	    Vector pathToResource = _folderFetcher.getFolderPathNoXcp(dstServerId, pid, rid, false);
	    ExtVector resourcePathExt = new ExtVector(pathToResource.size());
	    for (Enumeration en = pathToResource.elements(); en.hasMoreElements();) {
	      resourcePathExt.addElement(en.nextElement());
	    }
	    ri = (ResourceInfo)riMap.get(ref.getResourceId());
	    if (ri == null) {
	      ri = alias.getResourceInfoRef();
	    }
	    ResourceInfo newRI = CopyUtils.cloneResourceInfoForCopy(ri);
	    newRI.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, resourcePathExt);
	    newRI.setResourceName(nameAndPath._dstName);
	    // Reuse a destination id already assigned to this resource earlier in the copy.
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRI.setNewResourceId(destId);
	    }
	    SaveResourceEvt sre = new SaveResourceEvt(_folderBrowserMod,
					dstServerId, 
					dstPid, 
					newRI, 
					"guest", 
					"guest", 
					alias, 
					null);
	    // Publishing overwrites existing resources at the destination.
	    sre._overwrite = isPublish;
	    destRI = saveResource(sre, nameAndPath._dstPath, true);
	  } else {
	    MIMEType mimeType = (MIMEType)alias.getResourceInfoRef().get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
	    boolean isCmap = false;
	    // a shortcut to a cmap that is part of this copy is fixed after the cmaps are copied
	    if (mimeType != null && mimeType.getMajorType().equals("x-cmap")) {
	      isCmap = true;
	      boolean fixLater = false;
	      // Matching is by resource id alone. Server and project are not compared.
	      for (Iterator it2=cmapsToUpdate.keySet().iterator(); it2.hasNext();) {
		ResourceReference pr = (ResourceReference)it2.next();
		if (pr.getResourceId().equals(alias.getTargetResourceIdRef())) {
		  shortcutsToFixLater.put(ref, nameAndPath);
		  System.out.println("shortcut points to a cmap which is part of this copy, so need to fix after cmaps are copied");
		  fixLater = true;
		  break;
		}
	      }
	      if (fixLater) {
		// A deferred cmap shortcut skips the map updates below and is left out of the returned
		// table. It is handled from shortcutsToFixLater once the cmaps exist.
		continue;
	      }
	    }
	    boolean isShortcutCopy = false;
	    ResourceInfo newRi;
	    // The target lives on the local server and the destination does not, so the target itself
	    // is copied in place of the shortcut.
	    if (alias.getTargetServerId().equals(_localRootResourceInfo.getCachedServerId()) &&
		!dstServerId.equals(_localRootResourceInfo.getCachedServerId())) {
	      System.out.println("shortcut points to a local resource, and dest is not local, so copying target");
	      ResourceInfo aliasRI = alias.getResourceInfoRef();
	      ExtVector srcPathV = (ExtVector)aliasRI.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
	      if (srcPathV != null) {
		String srcPath = FolderFetcher.getFolderPathStr(srcPathV.getVector(), true);
		srcPathAndName = srcPath + aliasRI.get(ResourceInfo.ALIAS_TARGET_NAME_KEY) + MIMETypeFileInfoMapper.getFileExtension((MIMEType)aliasRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
	      }
	      ri = getResourceInfo(alias.getTargetServerId(), 
					    alias.getTargetProjectId(), 
					    alias.getTargetResourceIdRef(), 
					    "guest", 
					    "guest", 
					    dlg);
	      String srcPath = FolderFetcher.getFolderPathStr(_folderFetcher.getFolderPath(alias.getTargetServerId(), 
											   alias.getTargetProjectId(), 
											   alias.getTargetResourceIdRef(), 
											   false));
	      srcPathAndName = srcPath + File.separator + ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
	      if (isCmap) {
		System.out.println("delayed because its a cmap");
		ResourceReference cmapRef = new ResourceReference(ref.getServerId(), ref.getProjectId(), ri.getResourceId());
		cmapsToUpdate.put(cmapRef, new NameAndPath(ri.getResourceName(), srcPath, ri.getResourceName(), nameAndPath._dstPath, 
							   alias.getResourceInfoRef().getResourceMIMETypeRef()));
		shortcutsToCmaps.put(ref, cmapRef);
		// A local cmap target is only queued in cmapsToUpdate, and shortcutsToCmaps links the
		// shortcut to it. Nothing is copied here, and the shortcut does not appear in the returned
		// table.
		continue;
	      } else {
		newRi = CopyUtils.cloneResourceInfoForCopy(ri);
		dlg.updateLowerMessage(_i18N.getString("copyTargetTo", 
						       new String[] { nameAndPath._dstName,
								        nameAndPath._dstPath }));
	      }
	    } else {
	      System.out.println("shortcut just needs to be copied, so copying");
	      ri = (ResourceInfo)riMap.get(ref.getResourceId());
	      if (ri == null) {
		ri = alias.getResourceInfoRef();
	      }
	      newRi = CopyUtils.cloneResourceInfoForCopy(ri);
	      newRi.setResourceName(nameAndPath._dstName);
	      isShortcutCopy = true;
	    }
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRi.setNewResourceId(destId);
	    }
	    CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod,
				      ri.getCachedServerId(), 
				      ri.getCachedProjectId(), 
				      ri.getResourceId(), 
				      "guest", 
				      "guest", 
				      dstServerId, 
				      dstPid, 
				      newRi, 
				      "guest", 
				      "guest", 
				      dlg);
	    cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper
		      (ri.getCachedServerId(), 
		       ri.getCachedProjectId(), 
		       "", 
		       dstServerId, 
		       dstPid, 
		       nameAndPath._dstPath));
	    cre._overwrite = isPublish;
	    // logical move only when the shortcut itself is copied
	    if (isShortcutCopy) {
	      cre._logicalMove = isMove;
	    }
	    destRI = copyResource(cre, nameAndPath._dstPath, true);
	  }
	} else {
	  // shortcut to external file, so ask user if they really want to copy
	  // the file
	  boolean resolveShortcut = false;
	  // Only a non-local destination asks the user. A local destination always keeps the shortcut.
	  if (!dstServerId.equals(_localRootResourceInfo.getCachedServerId())) {
	    // The apply-to-all answers last for the rest of this call only, because the flags are
	    // locals set before the loop.
	    if (extFileCopyFileToAll) {
	      resolveShortcut = true;
	    } else if (extFileCopyShortcutToAll) {
	      resolveShortcut = false;
	    } else {
	      // Copying the file is the default, so any choice other than 1 copies the file.
	      resolveShortcut = true;
	      String[] options = new String[] { _i18N.getString("extFileWarnCopyFile"), _i18N.getString("extFileWarnCopyShortcut") };
	      // disable delayed dialogs, so user interacts immediately
	      CoreProgressDialog.setEnableDelayedDialogs(false);
	      JCheckBox applyToAllBox = new JCheckBox(_i18N.getString("applyToAll"));
	      // tweak apply to all box alignment & font
	      applyToAllBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	      Font f = applyToAllBox.getFont();
	      // The checkbox font is two points smaller than the default.
	      applyToAllBox.setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 2));
	      int choice = CoreOptionPane.showMessage(_folderBrowserWnd,
				      _i18N.getString("extFileWarnTitle"),
				      _i18N.getString("extFileWarnText", new String[] { nameAndPath._srcName, getFilePathFromURL(alias.getTargetURL()) }),
				      options, 
				      options[0], 
				      2, 
				      applyToAllBox);
	      CoreProgressDialog.setEnableDelayedDialogs(true);
	      if (choice == 1) {
		resolveShortcut = false;
		if (applyToAllBox.isSelected()) {
		  extFileCopyShortcutToAll = true;
		}
	      } else if (choice == 0) {
		if (applyToAllBox.isSelected()) {
		  extFileCopyFileToAll = true;
		}
	      }
	    }
	  }
	  if (resolveShortcut) {
	    // copy the external file instead of the shortcut pointing to it
	    System.out.println("shortcut points to an external file, so copying target");
	    ri = (ResourceInfo)riMap.get(ref.getResourceId());
	    if (ri == null) {
	      ri = alias.getResourceInfoRef();
	    }
	    ResourceInfo info = ri;
	    MIMEType mimeType = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
	    ResourceInfo info1 = ri;
	    String otherTypeInfo = (String)ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
	    ResourceInfo newRI = new ResourceInfo(ri.getResourceName(), ri.getResourceDescription(), 
						  ri.getResourceOwner(), ri.getResourceCreator(), mimeType);
	    newRI.setKeywords(ri.getKeywords());
	    newRI.setResourceOtherTypeInfo(otherTypeInfo);
	    // File.lastModified returns 0 when the file is missing, giving an epoch timestamp.
	    newRI.setTimeResourceModifiedRef(new ExtDate(new File(alias.getTargetURL().getFile()).lastModified()));
	    srcPathAndName = getFilePathFromURL(alias.getTargetURL());
	    // reuse the destination id if one is already mapped
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRI.setNewResourceId(destId);
	    }
	    destRI = saveResource(dstServerId, 
				      dstPid, 
				      newRI, 
				      alias.getTargetURL(), 
		                      isPublish,
				      dlg, 
				      nameAndPath._dstPath,
				      true);
	  } else {
	    // copy the shortcut since the external file wasn't okay to copy
	    System.out.println("shortcut just needs to be copied, so copying");
	    ri = alias.getResourceInfoRef();
	    ResourceInfo newRi = CopyUtils.cloneResourceInfoForCopy(ri);
	    newRi.setResourceName(nameAndPath._dstName);
	    ObjectId destId = (ObjectId)idMap.get(ri.getResourceId());
	    if (destId != null) {
	      newRi.setNewResourceId(destId);
	    }
	    CopyResourceEvt cre = new CopyResourceEvt(_folderBrowserMod,
				      ri.getCachedServerId(), 
				      ri.getCachedProjectId(), 
				      ri.getResourceId(), 
				      "guest", 
				      "guest", 
				      dstServerId, 
				      dstPid, 
				      newRi, 
				      "guest", 
				      "guest", 
				      isPublish,
				      isMove,
				      nameAndPath.getSourcePath(true),
				      nameAndPath.getDestPath(true),
				      dlg);
	    cre.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper
		      (ri.getCachedServerId(), 
		       ri.getCachedProjectId(), 
		       "", 
		       dstServerId, 
		       dstPid, 
		       nameAndPath._dstPath));
	    destRI = copyResource(cre, nameAndPath._dstPath, true);
	  }
	}
	// update maps
	idMap.put(ri.getResourceId(), destRI.getResourceId());
	idMap.put(ref.getResourceId(), destRI.getResourceId());
	riMap.put(destRI.getResourceId(), destRI);
	// The shortcut's own MIME type is recorded, even when its target or an external file was
	// copied instead.
	nameAndPath._mimeType = alias.getResourceInfoRef().getResourceMIMETypeRef();
	successfullyCopiedResources.put(ref, nameAndPath);
      } catch (Exception xcp) {
	// A failure affects only this shortcut. It is reported, the loop continues, and the shortcut
	// is absent from the returned table.
	showException(_i18N.getString("copyErrorTitle"), 
		      _i18N.getString("errorCopyingResourceTxt", 
				      new String[] { srcPathAndName, nameAndPath._dstPath }), xcp, true);
      }
    }
    return successfullyCopiedResources;
  }


  //
  // get the file path portion of URL in platform dependent format
  //
  public static String getFilePathFromURL(URL url) {
    // Example: "/C:/dir/a.txt" becomes "C:\dir\a.txt" on Windows. Only an uppercase drive letter
    // has its leading slash removed. With '/' as the separator, the path is returned unchanged.
    String pathStr = url.getFile();
    if (pathStr.matches("^/[A-Z]:.*"))
      pathStr = pathStr.substring(1);
    if (File.separatorChar == '\\') {
      pathStr = pathStr.replaceAll("/", "\\\\");
    }
    return pathStr;
  }

  
  protected Hashtable fixAndCopyCMaps(Hashtable cmapsToFix, Hashtable idMap, Hashtable riMap, ObjectId dstServerId, ObjectId dstFolderId, boolean isPublish, CoreProgressDialog dlg, boolean isMove) throws Exception {
    // Delegates with an empty Vector as the last argument.
    return fixAndCopyCMaps(cmapsToFix,idMap,riMap,dstServerId,dstFolderId,isPublish,dlg,isMove, new Vector());
  }

}
