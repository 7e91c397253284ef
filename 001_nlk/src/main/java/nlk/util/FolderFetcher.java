/*
 * Gives the desktop client blocking access to a resource-manager and viewer service that answers
 * through request and reply events. Each instance method builds a fresh EventSynchronizer from the
 * stored core and module, posts one request event, waits for exactly one reply of the matching
 * type, and then either rethrows the exception carried in the reply or returns the reply's payload
 * field. getLocalInfo caches the local root ResourceInfo, and getParentResourceInfos reads that
 * cache. Opening by URL runs extractResourceId, getServerId, getServerIdByPing (with a ServerList
 * fallback), getResourceInfo, and then the static openResource, which reports failures through
 * showException. Static helpers turn vectors of names or infos into path strings and build
 * resource URLs.
 */
package nlk.util;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.net.HostConnectionInfo;

import java.awt.Component;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetPrincipalEvt;
import nlk.event.resourceManager.GetPrincipalRepEvt;
import nlk.event.resourceManager.GetPrincipalsEvt;
import nlk.event.resourceManager.GetPrincipalsRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetSearchFilterInfoEvt;
import nlk.event.resourceManager.GetSearchFilterInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.ModifyDirectoryUserEvt;
import nlk.event.resourceManager.ModifyDirectoryUserRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.resio.EffectivePermissions;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * Holds no per-request state apart from the cached local root info, so one instance can serve many
 * sequential calls, and each call blocks until its single reply arrives.
 */
public class FolderFetcher {
    /**
     * Static because the static methods getRIPathStr, openResource and showException also need
     * localized strings, and they have no instance to draw on.
     */
    private static I18N _i18N = new I18N("nlk.util.encodings.FolderFetcher");

    public static final int PROGRESS_DIALOG_DELAY=1;  

    /**
     * Paired with _module in every instance method to build an EventSynchronizer, and _module is
     * also passed into each request event's constructor.
     */
    private Core _core;
    private core.base.Module _module;

    /**
     * Set only by getLocalInfo, which replaces it on every successful call and never stores null,
     * and read by getParentResourceInfos, which fills it lazily.
     */
    private ResourceInfo _localRootResourceInfo = null;
    /**
     * Prefix placed in NullPointerException messages raised by getFolderTOC and the static
     * getResourceReader.
     */
    private static String _classname="FolderFetcher::";
    private static String _funcname;

    /**
     * Neither argument is checked, and both are used later by every instance request method.
     */
    public FolderFetcher(Core core, core.base.Module module) {
        _core = core;
        _module = module;
    }

    /**
     * Reuses the info's own cached server and project ids as the server and folder arguments of
     * the four-argument overload, so those cached ids must already be set on ri.
     */
    public void setResourceInfo(ResourceInfo ri) throws Exception {
        setResourceInfo(ri.getCachedServerId(),ri.getCachedProjectId(),ri.getResourceId(),ri);
    }

    /**
     * Asks the given server for the id of its default home-folders directory, passing the caller's
     * progress reporter along with the fixed account and password strings "guest".
     */
    public ObjectId getDefaultHomeFoldersDirectory(ObjectId serverId, ProgressReporter progress) throws Exception {
        // This is the request pattern every event method here follows: post one event, register a
        // reply prototype of the expected class, expect exactly one reply, call go, and cast
        // getReplyEvent to that class.
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);

        eventSync.addEventToPost(
            new GetServerDefaultHomeFoldersDirectoryIdEvt(_module,serverId,"guest","guest",progress));
        eventSync.addExpectedReplyEvent(new GetServerDefaultHomeFoldersDirectoryIdRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetServerDefaultHomeFoldersDirectoryIdRepEvt defaultFolderIdRepEvt
            = (GetServerDefaultHomeFoldersDirectoryIdRepEvt)eventSync.getReplyEvent();

        // A failure reported by the service arrives as a field of the reply, not as a thrown
        // exception, so it is rethrown here. The returned id may still be null, because no null
        // check follows.
        if (defaultFolderIdRepEvt._exception != null) {
            throw defaultFolderIdRepEvt._exception;
        }

        return defaultFolderIdRepEvt._homeFoldersDirectoryId;
    }

    /**
     * Sends ri to be stored for resourceId inside folderId on serverId, using the fixed "guest"
     * credentials and no progress reporter. Returns normally only when the reply carries no
     * exception.
     */
    public void setResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo ri) throws Exception {
        // save in server
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);

        SetResourceInfoEvt evt = new SetResourceInfoEvt(
                _module, serverId, folderId,
                resourceId, ri,
                "guest", "guest", null);

        // The synchronizer was created just above, so reset runs on a fresh object. The same
        // preparation appears in several other methods.
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new SetResourceInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        SetResourceInfoRepEvt repEvt
            = (SetResourceInfoRepEvt)eventSync.getReplyEvent();

        // A missing reply is reported as a NullPointerException before its exception field is
        // read, which would otherwise fail with a less descriptive error.
        if (repEvt == null)
            throw new NullPointerException("FBHelper::setResourceInfo: repEvt = null!");

        if (repEvt._exception != null) {
            System.out.println("FBHelper::setResourceInfo: repEvt contains unhandled exceptions!");
            throw repEvt._exception;
        }
    }

    /**
     * Fetches the ResourceInfo of the local root. Besides returning it, the method caches it for
     * getParentResourceInfos.
     */
    public ResourceInfo getLocalInfo() throws Exception {
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);

        eventSync.reset();
        eventSync.addEventToPost(new GetLocalInfoEvt(_module));
        eventSync.addExpectedReplyEvent(new GetLocalInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetLocalInfoRepEvt repEvt
            = (GetLocalInfoRepEvt)eventSync.getReplyEvent();

        if (repEvt._exception != null)
            throw repEvt._exception;

        // A reply with neither an exception nor an info is treated as an error, so the cache below
        // is only ever overwritten with a non-null value.
        if(repEvt._resourceInfo==null)
            throw new NullPointerException("repEvt._resourceInfo");

        _localRootResourceInfo = repEvt._resourceInfo;

        return repEvt._resourceInfo;
    }

    /**
     * Builds one ResourceInfo per home folder known to HomeFoldersHelper, making a separate
     * getResourceInfo request for each one with a null folder id and the "guest" credentials.
     */
    public List<ResourceInfo> getHomeFolders() {

        ArrayList<ResourceInfo> homeFolders = new ArrayList<ResourceInfo>();

        // The HomeFoldersHelper keeps the list of the users' home folders.
        List<HomeFoldersHelper.HomeFolderInfo> homeFolderInfos =
            HomeFoldersHelper.getInstance().getHomeFolders();

        // Each lookup failure is printed and skipped, so the result can be shorter than the
        // helper's list and is empty, never null, when nothing resolves.
        for (HomeFoldersHelper.HomeFolderInfo info: homeFolderInfos) {
            try {

                homeFolders.add(getResourceInfo(
                    info.serverId, null, info.folderId, "guest", "guest", null));

            } catch (Exception xcp) {
                System.out.println("error getting home folder RI for " + info);
                xcp.printStackTrace();
            }
        }

        return homeFolders;
    }

    /**
     * Fetches the search-filter description for a server. Any exception while posting or waiting
     * is printed and turned into a null result, so only an exception carried in the reply reaches
     * the caller as a ResioXcp.
     */
    public SearchFilterInfo getSearchFilterInfo(ObjectId serverId) throws ResioXcp {
        GetSearchFilterInfoRepEvt repEvt;
        try {
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.reset();
            eventSync.addEventToPost(new GetSearchFilterInfoEvt(_module,serverId));
            eventSync.addExpectedReplyEvent(new GetSearchFilterInfoRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0,17);
            repEvt=(GetSearchFilterInfoRepEvt)eventSync.getReplyEvent();
        } catch (Exception xcp) { xcp.printStackTrace(); return null; }

        if (repEvt._exception!=null)
            throw repEvt._exception;

        return repEvt._searchFilterInfo;
    }

    /**
     * Lists the places visible to the given account. The reply reports errors in a vector
     * _exceptions rather than a single field.
     */
    public Vector getPlaces(String account, String password, ProgressReporter progressReporter)
    throws Exception {
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        GetPlacesEvt evt = new GetPlacesEvt(_module, account, password, progressReporter);
        
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetPlacesRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetPlacesRepEvt repEvt = (GetPlacesRepEvt)eventSync.getReplyEvent();

        // Errors are examined only when no places came back. The first element of _exceptions is
        // cast to ResioXcp and thrown, and the rest are ignored; with no exceptions at all, a
        // NullPointerException is thrown instead.
        if (repEvt._places == null) {
            if (repEvt._exceptions != null) {
                ResioXcp xcp = (ResioXcp)repEvt._exceptions.elementAt(0);
                throw xcp;
            }
            throw new NullPointerException("repEvt._places");
        }
        
        return repEvt._places;
    }
    
    /**
     * Fetches the PlaceInfo for one server entry with the caller's credentials. The reply names
     * its error field _xcp, and a null _placeInfo is returned as is.
     */
    public PlaceInfo getPlaceInfo(ServerInfo serverInfo, String account, String password, ProgressReporter progressReporter)
    throws Exception {
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        GetPlaceInfoEvt evt = new GetPlaceInfoEvt(
                _module, serverInfo, account, password, progressReporter);
        
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetPlaceInfoRepEvt repEvt = (GetPlaceInfoRepEvt)eventSync.getReplyEvent();

        if (repEvt._xcp != null)
            throw repEvt._xcp;
        
        return repEvt._placeInfo;
    }

    /**
     * Delegates with a null ACL helper, so the request carries no "acl.xcp.helper" transient
     * entry.
     */
    public Vector getFolderTOC(
            ObjectId serverId, ObjectId folderId,
            String account, String password,
            ProgressReporter progressReporter)
    throws Exception {
        return getFolderTOC(serverId, folderId, account, password, progressReporter, null);
    }

    /**
     * Returns the folder's table of contents as a raw Vector from the reply. The element types are
     * set by the service and are not checked here.
     */
    public Vector getFolderTOC(
            ObjectId serverId, ObjectId folderId,
            String account, String password,
            ProgressReporter progressReporter,
            ACLXcpHelper aclHelper)
    throws Exception {
        GetFolderTOCEvt evt = new GetFolderTOCEvt(
                _module, serverId, folderId,
                account, password, progressReporter);
        // The helper is attached as a transient entry under the key "acl.xcp.helper", the same key
        // that removeResource, authenticateUser and getPrincipals use.
        if (aclHelper != null)
            evt.putTrans("acl.xcp.helper", aclHelper);

        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetFolderTOCRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetFolderTOCRepEvt repEvt = (GetFolderTOCRepEvt)eventSync.getReplyEvent();

        if (repEvt._exception != null)
            throw repEvt._exception;

        // An empty table of contents must come back as a non-null Vector, because a null one is
        // reported as a NullPointerException that carries the _classname prefix.
        if(repEvt._folderTOC == null)
            throw new NullPointerException(
                _classname+"getFolderTOC:folderTOC");

        return repEvt._folderTOC;
    }

    /**
     * Plain removal: delegates with null movedTo and destPathWithName, and through the next
     * overload with a null ACL helper.
     */
    public void removeResource(ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId,
            String account,
            String password,
            ProgressReporter progressReporter)
            throws Exception {

        removeResource(serverId, folderId, resourceId,
                account, password, progressReporter,
                null, null);
    }


    /**
     * Lets a caller record where the resource was moved to, and under what destination path,
     * without supplying an ACL helper.
     */
    public void removeResource(ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId,
            String account,
            String password,
            ProgressReporter progressReporter,
            ResourceReference movedTo,
            String destPathWithName)
            throws Exception {
        removeResource(serverId, folderId, resourceId,
                account, password, progressReporter,
                movedTo, destPathWithName, null);
    }


    /**
     * Full removal request. Every other overload ends here, and the method returns normally only
     * when the reply carries no exception.
     */
    public void removeResource(ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId,
            String account,
            String password,
            ProgressReporter progressReporter,
            ResourceReference movedTo,
            String destPathWithName,
            ACLXcpHelper aclHelper)
            throws Exception {

        RemoveResourceEvt evt = new RemoveResourceEvt(
                _module, serverId, folderId, resourceId,
                account, password, progressReporter,
                movedTo, destPathWithName);

        // Attached only when the caller supplies a helper. Without one, the request carries no
        // "acl.xcp.helper" entry.
        if (aclHelper != null)
            evt.putTrans("acl.xcp.helper", aclHelper);

        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new RemoveResourceRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        RemoveResourceRepEvt repEvt = (RemoveResourceRepEvt)eventSync.getReplyEvent();

// The reply, and whether it holds an exception, are printed to standard output before the outcome
// is acted on.
System.out.println("FolderFetcher: Got reply event " + repEvt);
        if (repEvt._exception != null) {
System.out.println("FolderFetcher: And it contains an exception: " + repEvt._exception);
            throw repEvt._exception;
        }
System.out.println("FolderFetcher: And it contains NO exceptions.");
    }

    /**
     * Fetches one ResourceInfo with the caller's credentials. getHomeFolders, openResource(String)
     * and other callers depend on it, and a null folderId is passed through unchanged.
     */
    public ResourceInfo getResourceInfo(
            ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId,
            String account,
            String password,
            ProgressReporter progressReporter)
            throws Exception {
        GetResourceInfoEvt evt =
            new GetResourceInfoEvt(
                _module, serverId, folderId,
                resourceId,
                account, password, progressReporter);

        // send the event off and wait for the reply; if it contains exceptions, throw them.
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        eventSync.reset();
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetResourceInfoRepEvt repEvt = (GetResourceInfoRepEvt)eventSync.getReplyEvent();

        if (repEvt._exception != null)
            throw repEvt._exception;

        // A successful reply must carry an info, so callers can use the result without a null
        // check.
        if(repEvt._resourceInfo == null)
            throw new NullPointerException("resourceInfo");

        return repEvt._resourceInfo;
    }

    /**
     * Returns the folder path vector the service reports for a resource. The local root info must
     * be known first, because it decides whether the final element is dropped.
     */
    public Vector getParentResourceInfos(
            ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId)
            throws Exception {
        Vector positiveNoteWrapper = new Vector();

        // if we don't know where our local resources are, we'll try to get that info here.
        if(_localRootResourceInfo==null) {
            // Fills _localRootResourceInfo as a side effect. If that call throws, this method
            // fails before any path request is sent.
            getLocalInfo();
        }

        ObjectId localRootResourceId = _localRootResourceInfo.getResourceId();

        GetResourceInfoPathToResourceEvt evt = new GetResourceInfoPathToResourceEvt(
                _module, serverId, folderId, resourceId, "guest", "guest");

        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetResourceInfoPathToResourceRepEvt repEvt = (GetResourceInfoPathToResourceRepEvt)eventSync.getReplyEvent();

        if (repEvt._exception != null)
            throw repEvt._exception;

        // The final element is dropped only for the local server, whose root entry is left out of
        // the result. An empty path at this point would make removeElementAt(-1) throw.
        if (serverId.equals(_localRootResourceInfo.getCachedServerId()))
            repEvt._folderPath.removeElementAt(repEvt._folderPath.size()-1);

        return repEvt._folderPath;
    }

    /**
     * Asks the viewer factory for an embeddable component that shows ri, copying the info's cached
     * server and project ids into the request.
     */
    public Component getResourceViewerComponent(ResourceInfo ri) {
        try {
            ShowResourceInComponent_SID_PID_ResInfoEvt showRes = new ShowResourceInComponent_SID_PID_ResInfoEvt(_module);
            showRes.serverId = ri.getCachedServerId();
            showRes.projectId = ri.getCachedProjectId();
            showRes.resInfo = ri;
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.reset();
            eventSync.addEventToPost(showRes);
            eventSync.addExpectedReplyEvent(new ResourceCompShownEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            ResourceCompShownEvt repEvt = (ResourceCompShownEvt)eventSync.getReplyEvent();
            // Any exception is printed and null is returned, so null means either failure or a
            // reply without a component.
            return repEvt.component;
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Same component request as the other overload, but addressed by URL and MIME type instead of
     * by resource ids.
     */
    public Component getResourceViewerComponent(URL url, MIMEType mimeType) {
        try {
            ShowResourceInComponent_URL_MIMETypeEvt showRes = new ShowResourceInComponent_URL_MIMETypeEvt(_module);
            showRes.url = url;
            showRes.mt = mimeType;
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.reset();
            eventSync.addEventToPost(showRes);
            eventSync.addExpectedReplyEvent(new ResourceCompShownEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            ResourceCompShownEvt repEvt = (ResourceCompShownEvt)eventSync.getReplyEvent();
            return repEvt.component;
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Gets a reader for the whole resource with the "guest" credentials and no progress reporter.
     * Unlike the static overload, this one neither checks for a null reply nor returns a non-null
     * reader.
     */
    public ResourceReader getResourceReader(
            ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId)
            throws Exception {
        GetResourceReaderEvt grre =
            new GetResourceReaderEvt(
                _module, serverId, folderId, resourceId,
                "guest", "guest", null);

        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        eventSync.reset();
        eventSync.addEventToPost(grre);
        eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)eventSync.getReplyEvent();

        if (repEvt._exception != null)
            throw repEvt._exception;

        return repEvt._resourceReader;
    }

    /**
     * Asks for the chain of folders leading to a resource. includeResourceName is passed through
     * to the service, which decides whether the resource itself appears in the result.
     */
    public Vector getFolderPath(ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId,
            boolean includeResourceName)
    throws Exception{
        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        GetFolderPathToResourceEvt evt = new GetFolderPathToResourceEvt(
                _module, serverId, folderId, resourceId, "guest", "guest", includeResourceName);
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetFolderPathToResourceRepEvt repEvt = (GetFolderPathToResourceRepEvt)eventSync.getReplyEvent();

        // Returns the reply's path, which may be null, when no exception is present, and otherwise
        // rethrows it.
        if (repEvt._exception == null)
        {
            return repEvt._folderPath;
        }
        else throw repEvt._exception;
    }


    /**
     * Wraps getFolderPath for callers that cannot handle exceptions. Any failure is printed and an
     * empty Vector is returned.
     */
    public Vector getFolderPathNoXcp(ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId,
            boolean includeResourceName){
          try {
              return getFolderPath(serverId,
                                   folderId,
                                   resourceId,
                                   includeResourceName);
          }
          catch(Exception xcp){
              xcp.printStackTrace();
          }
          // An empty Vector stands for both a failure and a genuinely empty path, so callers
          // cannot tell the two apart.
          return new Vector();
      }


    /**
     * Builds a colon-terminated path string from the knowledge-model path the service returns.
     * Every failure is printed and leaves the result as the empty string.
     */
    public String getKnowledgeModelPathStr(ObjectId serverId,
                                           ObjectId folderId,
                                           ObjectId resourceId,
                                           boolean includeResourceName) {
        String kmPathStr = "";

        try {
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            GetKnowledgeModelPathToResourceEvt evt = new GetKnowledgeModelPathToResourceEvt(
                    _module, serverId, folderId, resourceId, "guest", "guest", includeResourceName);
        
            eventSync.addEventToPost(evt);
            eventSync.addExpectedReplyEvent(new GetKnowledgeModelPathToResourceRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);

            GetKnowledgeModelPathToResourceRepEvt repEvt = 
              (GetKnowledgeModelPathToResourceRepEvt)eventSync.getReplyEvent();

            if (repEvt._exception == null) {
                // Walks from the second-to-last element down to the first, skipping the last one.
                // For the path [a, b, c] it produces "b:a:", and for a path of zero or one element
                // the loop never runs, so the result stays "".
                for (int i = repEvt._kmPath.size() - 2; i >= 0; i--) {
                    kmPathStr += repEvt._kmPath.elementAt(i);
                    kmPathStr += ":";
                }
            } else repEvt._exception.printStackTrace();
        }

        catch(Exception xcp){
              xcp.printStackTrace();
        }

        return kmPathStr;
    }

    /**
     * Reads the resource's content through a reader and returns it as an AliasResource. The read
     * happens here, on the calling thread.
     */
    public AliasResource getAliasResource(
            ObjectId serverId,
            ObjectId folderId,
            ObjectId resourceId)
            throws Exception {
        GetResourceReaderEvt evt = new GetResourceReaderEvt(
                _module, serverId, folderId, resourceId,
                "guest", "guest", null);

        EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)eventSync.getReplyEvent();

        if (repEvt._exception != null)
            throw repEvt._exception;

        // If the stored resource is not an AliasResource, the cast throws ClassCastException. A
        // null reader in the reply fails here with a NullPointerException.
        AliasResource aliasRes=(AliasResource)repEvt._resourceReader.readResource();

        return aliasRes;
    }

    /**
     * Fetches ACL information for a project folder using the "guest" credentials. As in the other
     * ResioXcp methods, a failure while posting or waiting returns null, and an exception in the
     * reply is thrown.
     */
    public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId,
            ProgressReporter dlg)
    throws ResioXcp {
        GetProjectAclInfoRepEvt repEvt;
        try {
            GetProjectAclInfoEvt getProjectAclInfoEvt = new GetProjectAclInfoEvt(
                _module, serverId, folderId, "guest", "guest", dlg);
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.addEventToPost(getProjectAclInfoEvt);
            eventSync.addExpectedReplyEvent(new GetProjectAclInfoRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            repEvt = (GetProjectAclInfoRepEvt)eventSync.getReplyEvent();
        } catch (Exception xcp) { xcp.printStackTrace(); return null; }
        if (repEvt._exception != null) throw repEvt._exception;
        return repEvt._projectAclInfo;
    }

    /**
     * Shortest authenticateUser overload: the chain fills in checkCachedAccounts true,
     * checkOnlyMatchingAccounts false, promptUser true and includeAllAttributes false.
     */
    public Principal authenticateUser(ObjectId serverId,
            String account, String password,
            ProgressReporter dlg)
    throws ResioXcp {
        return authenticateUser(serverId, account, password, dlg, true);
    }

    /**
     * Fixes checkOnlyMatchingAccounts to false and leaves the remaining defaults to the next
     * overloads.
     */
    public Principal authenticateUser(ObjectId serverId,
            String account, String password,
            ProgressReporter dlg,
            boolean checkCachedAccounts)
    throws ResioXcp {
        return authenticateUser(serverId, account, password, dlg, checkCachedAccounts, false);
    }

    /**
     * Fixes promptUser to true, so by default no ACL helper is attached to the request.
     */
    public Principal authenticateUser(ObjectId serverId,
            String account, String password,
            ProgressReporter dlg,
            boolean checkCachedAccounts,
            boolean checkOnlyMatchingAccounts)
    throws ResioXcp {
        return authenticateUser(serverId, account, password, dlg,
                checkCachedAccounts, checkOnlyMatchingAccounts, true);
    }

    /**
     * Fixes includeAllAttributes to false.
     */
    public Principal authenticateUser(ObjectId serverId,
            String account, String password,
            ProgressReporter dlg,
            boolean checkCachedAccounts,
            boolean checkOnlyMatchingAccounts,
            boolean promptUser)
    throws ResioXcp {
        return authenticateUser(serverId, account, password, dlg,
                checkCachedAccounts, checkOnlyMatchingAccounts,
                promptUser, false);
    }

    /**
     * Full authentication request. The event carries every flag, and the returned Principal is
     * whatever the reply holds, which may be null.
     */
    public Principal authenticateUser(ObjectId serverId,
            String account, String password,
            ProgressReporter dlg,
            boolean checkCachedAccounts,
            boolean checkOnlyMatchingAccounts,
            boolean promptUser,
            boolean includeAllAttributes)
    throws ResioXcp {
        AuthenticateUserRepEvt repEvt;
        try {
            AuthenticateUserEvt authenticateUserEvt = new AuthenticateUserEvt(
                _module, serverId, account, password, dlg, checkCachedAccounts,
                checkOnlyMatchingAccounts, includeAllAttributes);
            // With promptUser false, an ACLXcpHelper built with false is attached under
            // "acl.xcp.helper". With promptUser true, nothing is attached.
            if (!promptUser)
                authenticateUserEvt.putTrans("acl.xcp.helper", new ACLXcpHelper(false));
            
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.addEventToPost(authenticateUserEvt);
            eventSync.addExpectedReplyEvent(new AuthenticateUserRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            repEvt = (AuthenticateUserRepEvt)eventSync.getReplyEvent();
        }
        catch (Exception xcp) { xcp.printStackTrace(); return null; }

        // Reached only when the exchange itself succeeded. A failure before this point has already
        // returned null from the catch block.
        if (repEvt._exception != null)
            throw repEvt._exception;

        // return the principal from the reply event so that the caller can determine whether the
        // user successfully authenticated.
        return repEvt._principal;
    }

    /**
     * Sends updated directory details for an account and returns the principal from the reply. A
     * failure while posting or waiting is printed and yields null.
     */
    public Principal modifyDirectoryUser(ObjectId serverId,
                                         String firstName,
                                         String lastName,
                                         String organization,
                                         String email,
                                         String account,
                                         String password,
                                         ProgressReporter dlg)
                                         throws ResioXcp {
        ModifyDirectoryUserRepEvt repEvt;
        try {
            ModifyDirectoryUserEvt modifyEvt=new ModifyDirectoryUserEvt(
                                                     _module,
                                                     serverId,
                                                     firstName,
                                                     lastName,
                                                     organization,
                                                     email,
                                                     account,
                                                     password,
                                                     dlg);

            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.addEventToPost(modifyEvt);
            eventSync.addExpectedReplyEvent(new ModifyDirectoryUserRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            repEvt=(ModifyDirectoryUserRepEvt)eventSync.getReplyEvent();
        }
        catch (Exception xcp) { xcp.printStackTrace(); return null; }

        if (repEvt._exception != null)
            throw repEvt._exception;

        return repEvt._principal;
    }

    /**
     * Requests a password change from oldPassword to newPassword. An exception while posting or
     * waiting is printed and the method returns normally, so only an exception carried in the
     * reply reaches the caller.
     */
    public void changeDirectoryUserPassword(ObjectId serverId, String account,
                                            String oldPassword, String newPassword,
                                            ProgressReporter dlg)
        throws ResioXcp {
        ChangeDirectoryUserPasswordRepEvt repEvt;
        try {
            ChangeDirectoryUserPasswordEvt changePwdEvt=
                    new ChangeDirectoryUserPasswordEvt(_module, serverId, account,
                                                       oldPassword, newPassword,
                                                       dlg);

            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.addEventToPost(changePwdEvt);
            eventSync.addExpectedReplyEvent(new ChangeDirectoryUserPasswordRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            repEvt=(ChangeDirectoryUserPasswordRepEvt)eventSync.getReplyEvent();
        }
        catch (Exception xcp) { xcp.printStackTrace(); return; }

        if (repEvt._exception != null)
            throw repEvt._exception;
    }    

    /**
     * Looks up a single principal by its user-friendly name, using the "guest" credentials.
     */
    public Principal getPrincipal(ObjectId serverId, String userFriendlyName, ProgressReporter dlg)
    throws ResioXcp {
        GetPrincipalRepEvt repEvt;
        try {
            GetPrincipalEvt getPrincipalEvt=new GetPrincipalEvt(_module, serverId, userFriendlyName, "guest", "guest", dlg);
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.addEventToPost(getPrincipalEvt);
            eventSync.addExpectedReplyEvent(new GetPrincipalRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0,17);
            repEvt=(GetPrincipalRepEvt)eventSync.getReplyEvent();
        } catch (Exception xcp) { xcp.printStackTrace(); return null; }

        if (repEvt._exception!=null)
            throw repEvt._exception;

        return repEvt._principal;
    }

    /**
     * Returns an Enumeration of the principals that match searchFilter. Null comes back when the
     * exchange itself fails.
     */
    public Enumeration getPrincipals(ObjectId serverId,
            SearchFilter searchFilter,
            ProgressReporter dlg)
    throws ResioXcp {
        GetPrincipalsRepEvt repEvt;
        try {
            GetPrincipalsEvt getPrincipalsEvt = new GetPrincipalsEvt(
                    _module, serverId, searchFilter, "guest", "guest", dlg);
            // Attaches a helper built from the localized "accessUserDirectory" text, so that any
            // ACL handling for this request has that text available.
            getPrincipalsEvt.putTrans(
                    "acl.xcp.helper",
                    new ACLXcpHelper(_i18N.getString("accessUserDirectory")));
            EventSynchronizer eventSync=new EventSynchronizer(_core,_module);
            eventSync.addEventToPost(getPrincipalsEvt);
            eventSync.addExpectedReplyEvent(new GetPrincipalsRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            repEvt = (GetPrincipalsRepEvt)eventSync.getReplyEvent();
        } catch (Exception xcp) { xcp.printStackTrace(); return null; }

        if (repEvt._exception != null) {
            throw repEvt._exception;
        }

        return repEvt._enumeration;
    }

    /**
     * Asks for the effective permissions on a folder given currentPerms, with the "guest"
     * credentials and no progress reporter. Null comes back on a failure while posting or waiting.
     */
    public EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId folderId, ProjectAclInfo currentPerms) throws ResioXcp {
        GetEffectivePermissionsRepEvt repEvt;
        try {
            GetEffectivePermissionsEvt gepe=new GetEffectivePermissionsEvt(_module, serverId,
                    folderId, currentPerms, "guest", "guest", null);
            EventSynchronizer eventSync = new EventSynchronizer(_core, _module);
            eventSync.addEventToPost(gepe);
            eventSync.addExpectedReplyEvent(new GetEffectivePermissionsRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);

            repEvt = (GetEffectivePermissionsRepEvt)eventSync.getReplyEvent();
        } catch (Exception xcp) { xcp.printStackTrace(); return null; }

        if (repEvt._exception != null) {
            throw repEvt._exception;
        }

        return repEvt._effectivePermissions;
    }

    /**
     * Same as getEffectivePermissions, but sends the request event meant for a folder that is
     * about to be created inside folderId.
     */
    public EffectivePermissions getEffectivePermissionsForNewFolder(
            ObjectId serverId, ObjectId folderId,
            ProjectAclInfo currentPerms)
                    throws ResioXcp {
        GetEffectivePermissionsForNewFolderRepEvt repEvt;
        try {
            GetEffectivePermissionsForNewFolderEvt gepe=
                    new GetEffectivePermissionsForNewFolderEvt(
                            _module, serverId,
                            folderId, currentPerms,
                            "guest", "guest", null);
            EventSynchronizer eventSync = new EventSynchronizer(_core, _module);
            eventSync.addEventToPost(gepe);
            eventSync.addExpectedReplyEvent(new GetEffectivePermissionsForNewFolderRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);

            repEvt = (GetEffectivePermissionsForNewFolderRepEvt)eventSync.getReplyEvent();
        } catch (Exception xcp) { xcp.printStackTrace(); return null; }

        if (repEvt._exception != null)
            throw repEvt._exception;

        return repEvt._effectivePermissions;
    }

    /**
     * Delegates without trailing separators.
     */
    public static String getRIPathStr(Vector resourceInfos) {
        return getRIPathStr(resourceInfos, false);
    }  

    /**
     * Turns a path of ResourceInfo and PlaceInfo objects, stored innermost first, into a display
     * string. Elements of any other type are skipped.
     */
    public static String getRIPathStr(Vector resourceInfos, boolean appendTrailingSlashes) {
        // make a Vector of Strings (resource/place names) to be
        // fed into getFolderPathStr()
        Vector folderNames = new Vector(resourceInfos.size());
        Iterator it = resourceInfos.iterator();
        boolean addedPlaceName = false;

        while (it.hasNext()) {
            Object o = it.next();
            // A ResourceInfo contributes its resource name, and a PlaceInfo contributes the server
            // name from its server info reference.
            if (o instanceof ResourceInfo) {
                folderNames.add(((ResourceInfo)o).getResourceName());
            } else if (o instanceof PlaceInfo) {
                folderNames.add(((PlaceInfo)o).getServerInfoRef().getServerName());
                addedPlaceName = true;
            }
        }

        // add in the root path stuff if no place name was set.
        if (!addedPlaceName) {
            // Appended last, so it becomes the root and is printed first. For [docInfo "b",
            // folderInfo "a"] with "/" as the separator, the names become [b, a, root-label] and
            // the string is root-label//a/b.
            folderNames.add(_i18N.getString("myCmaps"));
        }

        return getFolderPathStr(folderNames, appendTrailingSlashes);
    }

    /* defaults to no trailing slash */
    public static String getFolderPathStr(Vector folderNames) {
        return getFolderPathStr(folderNames, false);
    }

    /**
     * Builds the string from the last element back to the first, placing a separator between names
     * and a doubled one after the root. With a single name and appendTrailingSlashes false, the
     * result is just that name.
     */
    public static String getFolderPathStr(Vector folderNames, boolean appendTrailingSlashes) {
        String folderPathStr = "";

        // names are stored innermost first, so walk them from the root down
        for (int i = folderNames.size()-1; i >= 0; i--) {
            folderPathStr += (String)folderNames.elementAt(i);
            // A separator follows every element except index 0, unless appendTrailingSlashes is
            // set. For [c, b, root] with "/", the string is "root//b/c", or "root//b/c/" with the
            // flag set.
            if (appendTrailingSlashes || i - 1 >= 0) {
                folderPathStr += File.separator;
                // the root entry gets a double separator
                if (i == (folderNames.size() - 1))
                    folderPathStr += File.separator;
            }
        }

        // An empty vector produces the empty string.
        return folderPathStr;
    }

    /**
     * Pulls the resource id text out of a URL, taking the value after "rid=" or, failing that, the
     * segment after the "/viewer/cmap/" path marker. Returns null when neither marker is present.
     */
    private String extractResourceId(String urlStr) {
        int i = urlStr.indexOf("rid=");
        if (i >= 0) {
            i += "rid=".length();
        }
        else {
            i = urlStr.indexOf("/viewer/cmap/");
            if (i >= 0) {
                i += "/viewer/cmap/".length();
            }
        }
        // i stays -1 only when neither marker was found. A marker at position 0 still yields a
        // positive i once the marker's length is added, so it passes this check.
        if (i <= 0) {
            return null;
        }
        // The id runs from just after the marker up to the first '?', '/' or '&', or to the end of
        // the string.
        String part1 = urlStr.substring(i);

        int endindex1 = part1.indexOf("?");
        int endindex2 = part1.indexOf("/");
        int endindex3 = part1.indexOf("&");
        // An absent terminator is set to Integer.MAX_VALUE so that Math.min picks the nearest
        // terminator actually present.
        if (endindex1 < 0)
            endindex1 = Integer.MAX_VALUE;
        if (endindex2 < 0)
            endindex2 = Integer.MAX_VALUE;
        if (endindex3 < 0)
            endindex3 = Integer.MAX_VALUE;

        // For "...?rid=ABC&x=1", part1 is "ABC&x=1", only '&' is present (at index 3), and the
        // result is "ABC". When no terminator is present, the whole remainder is returned.
        int min = Math.min(endindex1, endindex2);
        min = Math.min(min, endindex3);
        if (min == Integer.MAX_VALUE) {
            return part1;
        }
        return part1.substring(0, min);
    }

    /**
     * Finds a server id for the URL's host by probing it over the network. Returns null when every
     * probe fails, and on success refreshes the ServerManager cache as a side effect.
     */
    public ObjectId getServerIdByPing(URL url)
            throws MalformedURLException, UnknownHostException {

        String funcname = "FF::getServerIdByPing: ";
        
        ServerInfo si = null;

        // determine cmapServerPort
        String host = url.getHost();
        int webServerPort = url.getPort(); // might be -1

        // other code depends on webServerPort not being less than 80
        if (webServerPort < 80) webServerPort = 80;

        // The same string is both the query value sent to the web server and the name of the
        // response header the port is read from.
        String fieldName = "CmapServerPortNumber";
        int cmapServerPort = 0;

        // Ask the web server for the CmapServer port; the answer comes back in a header field.
        URL portURL = null;
        String portURLString = null;
        try {
            // Always uses plain http on the web-server port, whatever scheme the original URL had.
            portURLString = "http://" + host + ":" + webServerPort + "/?getport=" + fieldName;

            portURL = new URL(portURLString);

            HttpURLConnection urlConnection = (HttpURLConnection)portURL.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                // A header that is missing or not an integer yields -1. A non-2xx response, or an
                // exception in the block, leaves the initial 0, so the value tells the outcomes
                // apart.
                cmapServerPort = urlConnection.getHeaderFieldInt(fieldName, -1);
            }

        } catch (Exception e) { e.printStackTrace(); }

        // Any positive port counts as success, and only that port is probed below.
        if (cmapServerPort > 0) { // success!!
            System.out.println(funcname + "Succeeded in obtaining cmapServerPort " + cmapServerPort + " via URL " + portURLString);
        }
        else {
            System.out.println(funcname + "Failed to obtain cmapServerPort via URL " + portURLString + "  return value was " + cmapServerPort);

            // Only logs the failure, with a message that depends on the value. Every failure path
            // then falls through to the same fallback.
            switch (cmapServerPort) {
              case 0:
                System.out.println(funcname + "This CmapServer probably doesn't support that protocol.");
                break;

              case 1:
                System.out.println(funcname + "The CmapServer probably supports the protocol, so I don't know why it didn't send the port number.");
                break;

              default:
                System.out.println(funcname + "Not sure why it failed; not sure why cmapServerPort == " + cmapServerPort);
                break;
            }

            // Resets the port to -1 so the check below falls back to the fixed list of candidate
            // ports.
            cmapServerPort = -1;
            System.out.println(funcname + "We will \"guess\" that maybe the cmapserver port number is one of 80, 443, 4447 and see if we can Ping it.");
        }

        // Now send a full Ping-based request to that host in hopes of obtaining a ServerInfo.
        Vector connectionModes = new Vector();
        // The modes are tried in this order for each port, and the first mode whose ping returns a
        // non-empty result wins.
        connectionModes.addElement("normal");
        connectionModes.addElement("ssl");
        connectionModes.addElement("pki");

        // send ping and retrieve ServerInfo
        // Since we don't know for sure what the cmapServerPort is, let's
        // retry until it works.  We try all connection modes for each cmapServerPort.

        int[] ports;
        // A port that was discovered is probed on its own. Otherwise the three listed ports are
        // probed in turn, for up to nine pings in total.
        if (cmapServerPort <= 0) {
            ports = new int[]{80, 443, 4447};
        }
        else {
            ports = new int[]{cmapServerPort};
        }

        for (int port: ports) {
            // Reusing the variable means the final failure message reports the last port tried.
            cmapServerPort = port;  // just repurposing it
            for (int i = 0; i < connectionModes.size(); i++) {

				String connectionMode = (String) connectionModes.elementAt(i);

                System.out.println(funcname + "Attempting to obtain ServerInfo using sendPing to host " + host + " on cmapServerPort " + cmapServerPort + "using connection mode: " + connectionMode);

				// Here is where we attempt to actually send the HTTP request which contains a Ping command.
				HostConnectionInfo hci
					= new HostConnectionInfo(host, cmapServerPort, webServerPort, connectionMode);
		
                // 30s timeout for the ping.
                Object o = CmapPingClient.sendPing("cmapV3", hci, 30000);

                // A null result means only that this mode failed, so the loop moves on to the next
                // mode on the same port.
                if (o == null) {
                    // that connection mode failed
                    continue;
                }

                // Only the first ServerInfo that we got back is used.
                Vector serverInfos = (Vector) o;
                int numServerInfos = serverInfos.size();
                // An empty result ends the loop over connection modes for this port and moves on
                // to the next port in the list.
                if (numServerInfos > 0) {
                    si = (ServerInfo) serverInfos.elementAt(0);
                    String serverId = si.getServerId();

					System.out.println(funcname + "sendPing succeeded to obtain ServerInfo from host " + host + " via cmapServerPort " + cmapServerPort);
					System.out.println(funcname + "serverId == " + serverId + " cmapServerPort == " + si.getPortNumber() + " webPortNumber == " + si.getWebserverPortNumber());

					// Before we return the serverId, first add or update the local ServerManager cache
					// so that the port number (and webserver port number) stay up-to-date.
					try {
						// A failure while updating the cache is printed and does not stop the
						// server id from being returned.
						ServerManager serverManager = ServerManager.getInstance();
						ServerInfo siCached = serverManager.getServerInfoById(serverId);
						// A cached entry for the same id keeps its identity, and only its two port
						// numbers are copied over from the fresh ping result.
						if (siCached != null) {

							if (siCached.getPortNumber() != si.getPortNumber()) {
								System.out.println(funcname + "siCached port number == " + siCached.getPortNumber() + " but si port number == " + si.getPortNumber() + " so we will update the port number in the cache.");
								siCached.setPortNumber(si.getPortNumber());
							}

							if (siCached.getWebserverPortNumber() != si.getWebserverPortNumber()) {
								System.out.println(funcname + "siCached webserver port number == " + siCached.getWebserverPortNumber() + " but si webserver port number == " + si.getWebserverPortNumber() + " so we will update the webserver port number in the cache.");
								siCached.setWebserverPortNumber(si.getWebserverPortNumber());
							}

						    // Removing and then re-adding the entry, flagged as preferred, puts
						    // the updated entry back into the manager.
						    serverManager.removeServer(siCached);

							/* make sure the siCached remains the preferred one */
							siCached.setPreferred(true);
							serverManager.addServer(siCached);

						} else {
							//fixme: We should prompt the person and ask if they want to add it, rather than adding it silently.
							serverManager.removeServer(si);
							/* make sure this si is marked as preferred one */
							si.setPreferred(true);
							// With no cached entry, the freshly received info is inserted as
							// preferred after a removal call made for the same info.
							serverManager.addServer(si);
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returns an id for the server named by the first entry of the ping result.
                    return new ObjectId(serverId);
                }
                else {  // count not greater than 0
					System.out.println(funcname + "ERROR! Completely unexpected result; sendPing got a response from host " + host + " via cmapServerPort " + cmapServerPort + " but the Vector of ServerInfo records was empty!");

					Thread. dumpStack();
                    break;  // don't bother trying the rest of the connection modes
                }

            } // end loop over connectionModes
        } // end loop over port numbers

		// Reached only when every port and mode combination failed or returned an empty result.
		System.out.println(funcname + "sendPing failed to obtain ServerInfo from host " + host + " via cmapServerPort " + cmapServerPort);

        // No ping succeeded, so this server is "not found".
        return null;
    }

    /**
     * Resolves a URL string to a server id, trying a network probe first and then the ServerList
     * cache. Throws UnknownHostException when neither yields an id.
     */
    public ObjectId getServerId(String urlStr)
            throws MalformedURLException, UnknownHostException {

        String funcname = "FF::getServerId: ";
        String httpURLStr = urlStr;
        ServerInfo si = null;
        if (httpURLStr.startsWith("cmap:")) {
            httpURLStr = "http:" + httpURLStr.substring("cmap:".length());
        }

        // A malformed string throws MalformedURLException here, before any network access happens.
        URL url = new URL(httpURLStr);

        ObjectId serverId = getServerIdByPing(url);

        if (serverId != null) {
            return serverId;
        } // else it failed, and if it failed it already printed out a meaningful diagnostic message

        // Try reverse lookup in the ServerInfo cache
        System.out.println(funcname + "Since getServerIdByPing failed, we will try reverse lookup in the ServerInfo cache for url String " + httpURLStr);

        // The fallback matches the URL against the shared ServerList and waits with
        // waitTilStable(10) first, so entries still being added can be found.
        ServerList serverList = ServerList.getServerList();

        // Maybe a ServerDiscovery fiber is running which might
        // find us some more ServerInfos soon...
        serverList.waitTilStable(10);
        si = serverList.getServerInfo(url);
        if (si != null) {
			int newPort = si.getPortNumber();
			if (newPort == 4447) {
				// A cached port of 4447 is treated as invalid, so the server is reported as unknown.
				throw new UnknownHostException("Failed to find server id for url: " + httpURLStr);
			}
			return new ObjectId(si.getServerId());
		}

		throw new UnknownHostException("Failed to find server id for url: " + httpURLStr);
    }

    /**
     * Opens the resource that a URL string names. Failure to resolve the server propagates as
     * UnknownHostException, and a failure to open it becomes ResourceIdNotFoundXcp.
     */
    public void openResource(String urlStr)
            throws MalformedURLException, UnknownHostException, ResourceIdNotFoundXcp, Exception {

        String funcname = "FF::openResource: ";

        // The result is only logged before it is wrapped, and the null case is not handled
        // separately.
        String resourceIdStr = extractResourceId(urlStr);
        if (resourceIdStr == null) {
            System.out.println(funcname + "Failed to extract a resourceId string from url " + urlStr);
        }
        else {
            System.out.println(funcname + "Extracted resourceId string " + resourceIdStr + " from url " + urlStr);
        }

        ObjectId resourceId = new ObjectId(resourceIdStr);

        // The fixed guest credentials, null folder, null window and null progress reporter are
        // used for every URL opened this way.
        String account = "guest";
        String password = "guest";
        CoreWnd coreWnd = null;
        ObjectId folderId = null;
        ProgressReporter progressReporter = null;
        String resourceName = "";

        ObjectId serverId = getServerId(urlStr);
        System.out.println(funcname + "getServerId(" + urlStr + ") returned " + serverId);
        // Fetched only for its name, which labels the progress and error dialogs shown while
        // opening.
        ResourceInfo ri = getResourceInfo(serverId, folderId, resourceId, account, password, progressReporter);
        resourceName = ri.getResourceName();

        // The instance overload always shows dialogs, so by the time false comes back the user has
        // already seen an error dialog, and this method then throws as well.
        if (!openResource(resourceName, serverId, folderId, resourceId, coreWnd)) {
            System.out.println(funcname + "openResource(" + resourceName + "," + serverId + "," + folderId + "," + resourceId + "," + coreWnd + ") returned false.");
            throw new ResourceIdNotFoundXcp();
        }
        else {
            System.out.println(funcname + "openResource(" + resourceName + "," + serverId + "," + folderId + "," + resourceId + "," + coreWnd + ") returned true.");
        }

        return;
    }

  
    /**
     * Delegates to the static overload with dialogs enabled and with this instance's core and
     * module.
     */
    public boolean openResource(String resourceName, ObjectId serverId, 
                                    ObjectId folderId, ObjectId resourceId, CoreWnd wnd)
    {
        return openResource(resourceName, serverId, folderId, resourceId, wnd, true, _core, _module);    
    }

  
    /**
     * Returns true once the viewer reports a shown window without an exception. Every failure
     * returns false and, when bShowDlgs is set, is reported to the user rather than thrown.
     */
    public static boolean openResource(String resourceName, ObjectId serverId, 
                                ObjectId folderId, ObjectId resourceId, CoreWnd wnd, 
                                boolean bShowDlgs, Core appCore, core.base.Module module)
    {
        
        // The resource name is used both as the argument of the loading message and of the error
        // text.
        String[] args = new String[]{ resourceName };
        CoreProgressDialog progressDialog = null;
        // The dialog is built as not cancelable. Without dialogs it stays null, and null is what
        // gets passed to the reader request and the show request.
        if(bShowDlgs){
            progressDialog = new CoreProgressDialog(
                                _i18N.getString("openResource"),
                                _i18N.getString("loadingResource", args),
                                "", 1, wnd,
                                false); // not cancelable)
            progressDialog.showDialog(1, true, 1);
        }

        try {
            // Passes an empty part name, requesting the resource as a whole through the static
            // reader helper.
            ResourceReader resourceReader = 
                    getResourceReader(serverId, folderId, resourceId, "", 
                                            progressDialog, appCore, module);
                    
            // Now ask for the resource to be shown in a window
            ShowResourceInWnd_ResReaderEvt showResourceEvt =
                                    new ShowResourceInWnd_ResReaderEvt(module);

            showResourceEvt.resReader = resourceReader;
            // Identifies this class as the origin of the show request to the viewer factory.
            showResourceEvt.viewHints = "FolderFetcher";
            showResourceEvt.progressReporter = progressDialog;

            EventSynchronizer eventSync = new EventSynchronizer(appCore,module);
            eventSync.addEventToPost(showResourceEvt);
            eventSync.addExpectedReplyEvent(new ResourceWndShownEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0, 17);
            ResourceWndShownEvt rwse = (ResourceWndShownEvt)eventSync.getReplyEvent();
            // An exception carried in the reply is thrown into the catch block below, so it is
            // handled the same way as a local failure.
            if(rwse._xcp != null){
                throw rwse._xcp;
            }
        }
        catch (Exception xcp) {
            // The progress dialog is disposed before the error dialog opens, so both are never on
            // screen together.
            if(bShowDlgs){
                if(progressDialog != null)
                    progressDialog.dispose();
                // Every exception from showException is swallowed, including its rethrown
                // "cancelSelected", so this method always ends by returning false.
                try{
                    FolderFetcher.showException(
                            _i18N.getString("openResourceErrorTitle"),
                                _i18N.getString("openResourceErrorText", args), 
                                    xcp, false, false, wnd);
                } catch(Exception x) {}
            }
            else {
                xcp.printStackTrace();
            }
            return false;
        }
    
        // On success, the dialog is disposed only after the window has been reported as shown.
        if(progressDialog != null){
            progressDialog.dispose();
        }
    
        return true;
    }

    /**
     * Instance convenience that supplies this object's core and module to the static overload.
     */
    public ResourceReader getResourceReader(
                ObjectId serverId, ObjectId folderId, 
                ObjectId resourceId, String partName,
                CoreProgressDialog dlg) throws Exception {
        return getResourceReader(serverId, folderId, resourceId, partName, dlg, 
                                            _core, _module);
    }


    /**
     * Requests a reader for one named part of a resource with the "guest" credentials, reporting
     * progress to dlg when it is non-null.
     */
    public static ResourceReader getResourceReader(
                    ObjectId serverId, ObjectId folderId, 
                    ObjectId resourceId, String partName, 
                    CoreProgressDialog dlg, Core appCore, core.base.Module module)
        throws Exception {
                
        EventSynchronizer eventSync = new EventSynchronizer(appCore,module);
                
        // ask for a reader on the resource
        GetResourceReaderEvt grre =
            new GetResourceReaderEvt(
                module, serverId, folderId, resourceId, partName,
                "guest", "guest", dlg);

        eventSync.addEventToPost(grre);
        eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0, 17);

        GetResourceReaderRepEvt getResRep =
              (GetResourceReaderRepEvt) eventSync.getReplyEvent();

        // Unlike the instance getResourceReader, this overload guards against a missing reply
        // before reading its fields.
        if (getResRep == null)
            throw new NullPointerException(
                _classname + "getResourceReader:getResRep = null!");

        if (getResRep._exception != null)
            throw getResRep._exception;

        // The reader is returned without a null check, so a reply that carries neither an
        // exception nor a reader yields null.
        return getResRep._resourceReader;
    }

    // Returns the URL prefix to a specific ResourceId.
    public static String getURLToResource(ObjectId serverId,
            ObjectId resourceId) {
        // When the server is unknown the base is "", so the result is just the id's string form.
        return getServerBaseURL(serverId) + resourceId;
    }


	/**
	 * Utility method to return a String which is the base URL for the specified server.
	 * This URL actually points to the ReadResourceServlet on said server.  But the
	 * caller generally needs only append a resource id to the end of this URL to
	 * generate a valid link to a single Resource on that server.
	 *
	 * @param   serverId   The server id you want a base URL to
	 * @return  A String which is the base URL for the specified server, or the
	 *          empty String if the serverId is not recognized.
	 */
	public static String getServerBaseURL(ObjectId serverId) {
		// Looks up the server only in the shared ServerList, so a server absent from that list
		// produces the empty string.
		ServerList slist = ServerList.getServerList();
		ServerInfo si = slist.getServerInfo(serverId);
		String serverName = "";

		if(si!=null) {
			serverName = si.getServerURL();
			serverName += "/servlet/SBReadResourceServlet?rid=";
		}

		return serverName;
	}

    /**
     * Show an exception dialog for an exception within an action. If the
     * exception is cancelSelected, rethrow the exception without showing an
     * exception dialog.
     *
     * @param   xcp    the (probably ResioXcp) exception
     *
     */
    public static void showException(String title, String text, Exception xcp,
                                        boolean allowCancel,
                                        boolean ignoreDuplicateXcp, CoreWnd wnd) throws Exception {

        // A message of exactly "cancelSelected" marks a cancel the user already confirmed, and
        // this method throws that same message below, so such an exception passes straight through
        // without a dialog.
        if (xcp.getMessage() != null &&
            xcp.getMessage().equals("cancelSelected")) {
            throw xcp;
        }

        // The final text is the caller's text, a newline, and then a detail line chosen by the
        // type of the exception.
        String displayText = text + "\n";
        if (xcp instanceof ResioXcp) {
            ResioXcp resioXcp = (ResioXcp) xcp;
            // Because && binds tighter than ||, code 55 is always suppressed, and code 37 is
            // suppressed only when ignoreDuplicateXcp is set. Neither case shows a dialog.
            if (ignoreDuplicateXcp && resioXcp.getCode() == 37 || resioXcp.getCode() == 55) {
                return;
            }
            displayText += ResioXcpHelper.getErrorMsg(resioXcp);
        }
        else if(xcp instanceof GenericXcp && xcp.getCause() instanceof MalformedURLException){
            // Only a GenericXcp whose cause is a MalformedURLException gets this message. Any
            // other GenericXcp falls to the generic branch.
            displayText += _i18N.getString("invalidURLInURLFile");
        }
        else {
            // Unrecognized exceptions are printed in full, because the user sees only the generic
            // text.
            xcp.printStackTrace();
            displayText += _i18N.getString("unexpectedClientError");
        }

        String[] options;
        // With allowCancel set, index 1 is the cancel option. Otherwise there is only OK, and the
        // cancel branch below cannot be reached through that option.
        if (allowCancel) {
            options = new String[]{_i18N.getString("continue"),
                _i18N.getString("cancel")};
        }
        else {
            options = new String[]{_i18N.getString("ok")};
        }

        // Disable delayed progress dialogs while the exception dialog is shown.
        CoreProgressDialog.setEnableDelayedDialogs(false);
        try {
            // The loop repeats so that declining the cancel confirmation brings the original error
            // dialog back.
            for (; ; ) {
                int chosen = CoreOptionPane.showMessage(
                    wnd, title, displayText, options, options[0]);

                // Cancel is confirmed in a second dialog whose default is "no", at index 1.
                if (chosen == 1) {
                    String[] confirmOptions = {_i18N.getString("yes"),
                                              _i18N.getString("no")};
                    int confirmChoice = CoreOptionPane.showMessage(
                        wnd,
                        _i18N.getString("cancelConfirmTitle"),
                        _i18N.getString("cancelConfirmTxt"),
                        confirmOptions, confirmOptions[1]);
                    // Choosing "yes" throws an exception with the "cancelSelected" message, which
                    // the check at the top of this method recognizes when it reaches another
                    // showException call.
                    if (confirmChoice == 0) {
                        throw new Exception("cancelSelected");
                    }
                }
                else {
                    // Any choice other than 1 ends the dialog and the method returns normally.
                    break;
                }
            }
        }
        finally {
            // Runs even when the cancel exception is thrown, so delayed progress dialogs are
            // always turned back on.
            CoreProgressDialog.setEnableDelayedDialogs(true);
        }
    }

}
