package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.importResource.URLDialog;
import nlk.util.ACLXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.HomeFoldersHelper;

public class FolderBrowserMod implements core.base.Module
{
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

  private HomeFoldersHelper _homeFoldersHelper;
  private Core _core;
  private FolderBrowserMod _thisModule;
  protected FolderBrowserWnd _folderBrowserWnd;
  protected SelectedNodeInfo _selectedNodeInfo;
  private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
  protected Hashtable _folderIdToNodeId;
  private Hashtable _resourceIdToNodeId;  
  protected FBHelper _fbHelper = null;
}
