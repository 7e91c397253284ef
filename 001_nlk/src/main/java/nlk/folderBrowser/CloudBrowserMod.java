package nlk.folderBrowser;

import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;

import java.security.Principal;

import javax.swing.JOptionPane;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailRepEvt;
import nlk.event.resourceManager.CreateCloudFolderEvt;
import nlk.event.resourceManager.CreateCloudFolderRepEvt;
import nlk.event.resourceManager.CreateDirectoryUserEvt;
import nlk.event.resourceManager.CreateDirectoryUserRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.PlaceManagerMod;
import nlk.resio.PrivServer;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;

public class CloudBrowserMod
{
    /** Name of the cloud account attribute used to indicate that the account is activated */
    public static final String DEFAULT_CLOUD_ACCOUNT_ACTIVATION_ATTR = "activated";

    /** The original server ID of the cloud account server */
    public static final String ORIGINAL_CLOUD_SERVER_ID = "1RKCVQGZD-Z62RZC-1";

    /** Amount of time to wait in milliseconds before showing a progress dialog */
    public static final int PROGRESS_DIALOG_DELAY = 500;

    public CloudBrowserMod(FolderBrowserMod fbMod)
    {
        _fbMod = fbMod;
        _cmapSettings = CMapSettings.getCMapSettings();
    }

    /** Get the server ID of the Cloud server connected to this client */
    public ObjectId getCloudServerId() {
        return _cloudServerId;
    }

    /** Set the server ID of the Cloud server connected to this client */
    public void setCloudServerId(ObjectId cloudServerId) {
        this._cloudServerId = cloudServerId;
    }

    /** 
     * Confirms whether the specified account refers to a valid cloud account.
     * Should be called from a separate thread.
     */
    public void checkIfCloudFolderExists(String email, String password)
    {
        String cloudEmailAddr = (String)_cmapSettings.get("cloud.email.address");
        // A stored cloud email means an account is already linked, so no check is made and
        // existing settings are never overwritten.
        if (cloudEmailAddr != null) {
            return;
        }
        // Authentication needs a resolved server ID; this method never resolves one itself, unlike
        // accessCloudFolder.
        if (_cloudServerId == null) {
            System.err.println("checkIfCloudFolderExists: cloud server has not been found yet, not checking");
            return;
        }
        try {
            /** Check if there is a Cloud folder for the specified email address */
            Principal p = _fbMod.getFolderFetcher().authenticateUser(_cloudServerId, email, password, null, false);
            /** If an exception was not thrown, then assume that the user has an account */
            XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
            // Credentials are saved only after authenticateUser returns without throwing, so
            // failed logins never reach the profile file.
            xph.addPrincipal(email, password, _cloudServerId);
            _cmapSettings.put("cloud.email.address", email);
            _cmapSettings.put("cloud.user.dn", p.getName());
        
        } catch (Exception xcp) {
            /** Ignore this exception since it specifies that the Cloud folder  does not exist */
            if ((xcp instanceof ResioXcp) && 
                ((((ResioXcp)xcp).getCode() == 57) ||
                 (((ResioXcp)xcp).getCode() == 55))) {
                // Codes 57 and 55 are read as "no cloud account for this email" and end the check
                // silently; any other failure is only printed.
                return;
            }
            xcp.printStackTrace();
        }
    }
    // end

    /** Opens the user's Cloud folder */
    public boolean accessCloudFolder(String firstName, String lastName, String organization, String email, String password, boolean createAccount) throws Exception {
        return accessCloudFolder(firstName, lastName, organization, email, password, createAccount, false);
    }
    // end

    /** Opens the user's Cloud folder */
    public boolean accessCloudFolder(String firstName, String lastName, String organization, String email, String password, boolean createAccount, boolean promptForCredentials) throws Exception
    {
        Principal p = null;
        /** Keep trying to open the Cloud folder until the user gives us correct credentials */
        boolean tryAgain = true;
        // Loops only when the user is prompted for new credentials after a 57/55 failure; every
        // other path leaves on the first pass.
        while (tryAgain) 
        {
            /** Do not try again unless called by exceptional code */
            tryAgain = false;
            /** Show a dialog to let the user know what is going on if it takes a while to process */
            CoreProgressDialog dlg = new CoreProgressDialog(_fbMod.getI18N().getString("accessCloudFolderTitle"), 
                                                            _fbMod.getI18N().getString("accessCloudFolderText", new String[] {email}),
                                                            "", 1, _fbMod.getFolderBrowserWnd(), true);
            // The dialog appears only if the work takes longer than PROGRESS_DIALOG_DELAY (500
            // ms).
            dlg.showDialog(1, true, PROGRESS_DIALOG_DELAY);
            try {
                if (_cloudServerId == null) 
                {
                    String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
                    System.out.println("[CmapCloud Log] accessCloudFolder: _cloudServerId is null. Attempting initCloudServerId for Config ID: " + cloudServerId);
                    
                    // initCloudServerId sets _cloudServerId only when a matching place node is
                    // found and reports status "up"; otherwise the field stays null and this
                    // method returns false.
                    initCloudServerId(email, password, dlg);
                    if (_cloudServerId == null) {
                        dlg.dispose();
                        showCloudServerNotFound("Could not initialize _cloudServerId for Config ID: " + cloudServerId, null);
                        return false;
                    }
                }
                // A null password triggers the overload with an extra true argument and an empty
                // password; only the password path saves credentials to the XML profile.
                if (password != null) {
                    /** Authenticate the user to be sure they have entered their credentials correctly */
                    p = _fbMod.getFolderFetcher().authenticateUser(_cloudServerId, email, password, null, false);
                    /** If valid account save the user credentials in the XML file */
                    XmlProfileHelper xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                    xph.addPrincipal(email, password, _cloudServerId);
                } else
                    p = _fbMod.getFolderFetcher().authenticateUser(_cloudServerId, email, "", null, true, true);
                dlg.dispose();
                
            } catch (Exception xcp) {
                // The dialog is disposed before any message or prompt is shown so it does not stay
                // over them.
                dlg.dispose();
                /** Exception received when the Cloud folder has not been created yet */
                if ((xcp instanceof ResioXcp) && 
                    (((((ResioXcp)xcp).getCode() == 57) ||
                      (((ResioXcp)xcp).getCode() == 55)))) 
                {
                    // With createAccount true, a 57/55 failure falls through with p still null and
                    // leads to account creation below.
                    if (createAccount == false) {
                        /**
                         * Ask the user for their cloud account credentials.
                         */
                        if (promptForCredentials) {
                            ACLXcpHelper aclXcpHelper = new ACLXcpHelper(_fbMod.getI18N().getString("cloudFolderCredentials"));
                            aclXcpHelper.setDefaultAccount(email);
                            AccountPassword ap = BasicMod.promptForAccountPassword(aclXcpHelper, _cloudServerId, null, null, false);
                            email = ap._account;
                            password = ap._password;
                            tryAgain = true;
                            // Retries with the newly entered credentials, showing a fresh progress
                            // dialog.
                            continue;
                        } else {
                            /** Assume that the user has an account, since we got this exception */
                            CoreOptionPane.showMessage(_fbMod.getI18N().getString("accessCloudFolderErrorTitle"), 
                                    _fbMod.getI18N().getString("cloudUserAccessDenied"), JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }
                } else {
                    _fbMod.getFBHelper().showException(_fbMod.getI18N().getString("accessCloudFolderErrorTitle"),
                                                       _fbMod.getI18N().getString("accessCloudFolderErrorText", new String[]{email}), xcp, false);
                    return false;
                }
            }
        }
        /** User has not created an account or folder yet */
        if (p == null) 
        {
            /**
             * If the account create account button was selected, then collect
             * information from the user to create the Cloud account
             */
            if (createAccount) {
                return createCloudAccount(firstName, lastName, organization, email, password) != null;
            } else {
                return false;
            }
        }
        // Hands off to the principal-based overload, which reads activation and opens the folder.
        return accessCloudFolder(p, email);
    }
    // end

    /** Opens the user's Cloud folder */
    public boolean accessCloudFolder(Principal p, String email) throws Exception
    {
        // The principal must be an LDAPPrincipal; the cast throws ClassCastException otherwise.
        LDAPPrincipal prin = (LDAPPrincipal)p;
        
        /** Determine the location of the account activation attribute */
        String activationAttr = (String)_cmapSettings.get("cloud.account.activation.attribute");
        if (activationAttr == null) 
            activationAttr = DEFAULT_CLOUD_ACCOUNT_ACTIVATION_ATTR;
        /** Get the value of the account activation attribute */
        String activated = (String)prin.getExtraAttributes().get(activationAttr);
        
        /** Save the cloud server ID */
        if (_cloudServerId == null) {
            // This overload only persists _cloudServerId and never resolves it, so callers must
            // set it first.
            throw new IllegalStateException("_cloudServerId must be set prior to calling this function");
        }
        _cmapSettings.put("cloud.server.id", _cloudServerId.toString());
        
        // Boolean.valueOf is true only for a case-insensitive "true"; a missing attribute (null)
        // counts as not activated.
        if (Boolean.valueOf(activated) == true) 
        {
            PlaceNode pn = _fbMod.getPlaceNode(_cloudServerId.toString());
            if (pn == null || pn.getServerInfo() == null) {
                showCloudServerNotFound();
                return false;
            }
            else
            {
                // Marking the server preferred before creating the home folder node makes later
                // logins go to it first.
                ensureCloudServerPreferred(pn.getServerInfo());

                /** Create a place in My Folders for the user's Cloud folder */
                Exception xcp = _fbMod.ensureHomeFolderNodeExists(_cloudServerId, new ObjectId(p.getName()), false);
                /** Success */
                if (xcp == null) {
                    _cmapSettings.put("cloud.email.address", email);
                    _cmapSettings.put("cloud.user.dn", p.getName());
                    return true;
                }
                else /* Exception */
                {
                    // Code 39 from ensureHomeFolderNodeExists is treated as "folder not created
                    // yet" and leads to folder creation on the server.
                    if ((xcp instanceof ResioXcp) && (((ResioXcp)xcp).getCode() == 39))
                    {
                        return createCloudFolderNew(p.getName(), email);
                    }
                    else /* Other exception */ {
                        _fbMod.getFBHelper().showException(_fbMod.getI18N().getString("accessCloudFolderErrorTitle"),
                                _fbMod.getI18N().getString("accessCloudFolderErrorText", new String[]{email}), xcp, false);
                        return false;
                    }
                }
            }
        } else {
            /**
             * Display a dialog to the user that indicates that they need to click on the activation
             * link in the email that was sent to them so that we know that their email address is
             * correct. 
             */
            String[] options = {_fbMod.getI18N().getString("resendActivationEmailBtn"), _fbMod.getI18N().getString("closeBtn")};
            int option = CoreOptionPane.showMessage(_fbMod.getFolderBrowserWnd(),
                    _fbMod.getI18N().getString("activateCloudFolderTitle"), 
                    _fbMod.getI18N().getString("activateCloudFolderText", new String[]{email}), 
                    options, options[1], JOptionPane.WARNING_MESSAGE);
            
            /** Resend activation email that would be sent by the Cloud server */
            if (option == 0) {
                CoreProgressDialog cpd = new CoreProgressDialog(_fbMod.getI18N().getString("activateCloudFolderTitle"), 
                                                              _fbMod.getI18N().getString("confirmEmailText", new String[]{email}),
                                                              null, 1, _fbMod.getFolderBrowserWnd(), true);
                cpd.showDialog(0, true, 500);

                ConfirmDirectoryUserEmailEvt confirmEvt = new ConfirmDirectoryUserEmailEvt(_fbMod, _cloudServerId, email, "guest", cpd);
                EventSynchronizer eventSync = new EventSynchronizer(_fbMod.getCore(), _fbMod);
                eventSync.addEventToPost(confirmEvt);
                eventSync.addExpectedReplyEvent(new ConfirmDirectoryUserEmailRepEvt());
                eventSync.setNrExpectedReplies(1);
                eventSync.setTimeout(-1);
                // A timeout of -1 on the synchronizer, followed by go, waits for the one expected
                // reply before reading it.
                eventSync.go(0L, 17);

                ConfirmDirectoryUserEmailRepEvt repEvt = (ConfirmDirectoryUserEmailRepEvt)eventSync.getReplyEvent();
                cpd.dispose();
                if (repEvt._exception != null) 
                {
                    cpd.dispose();
                    _fbMod.getFBHelper().showException(_fbMod.getI18N().getString("activateCloudFolderTitle"),
                                                       _fbMod.getI18N().getString("confirmEmailErrorText", new String[]{email}), repEvt._exception, false);
                } else {
                    CoreOptionPane.showMessage(_fbMod.getI18N().getString("activateCloudFolderTitle"), 
                                               _fbMod.getI18N().getString("activateCloudFolderText", new String[]{email}),
                                               JOptionPane.WARNING_MESSAGE);
                }
            }
            // The email and DN are stored even for an unactivated account, so
            // checkIfCloudFolderExists returns early from then on.
            _cmapSettings.put("cloud.email.address", email);
            _cmapSettings.put("cloud.user.dn", p.getName());
            return true;
        }
    }

    /** Creates a Cloud account for the specified user */
    public Principal createCloudAccount(String firstName, String lastName, String organization, String email, String password) throws Exception
    {
        CoreProgressDialog cpd = new CoreProgressDialog(_fbMod.getI18N().getString("createCloudAccountTitle"), 
                                                        _fbMod.getI18N().getString("createDirectoryUser", new String[]{email}), 
                                                        "", 1, _fbMod.getFolderBrowserWnd(), true);

        cpd.showDialog(0, true, PROGRESS_DIALOG_DELAY);
        // Null credentials are passed because no login is needed just to locate the cloud server.
        initCloudServerId(null, null, cpd);
        if (_cloudServerId == null) {
            cpd.dispose();
            
            showCloudServerNotFound();
            return null;
        }
        /**
         * Submit event to the Cloud server to create an account
         */
        CreateDirectoryUserEvt createDirectoryUserEvt = new CreateDirectoryUserEvt(_fbMod, 
                                                                                   _cloudServerId, 
                                                                                   firstName, 
                                                                                   lastName, 
                                                                                   organization, 
                                                                                   email, 
                                                                                   password, 
                                                                                   "guest",
                                                                                   "guest",
                                                                                   cpd);
        EventSynchronizer eventSync = new EventSynchronizer(_fbMod.getCore(), _fbMod);
        eventSync.addEventToPost(createDirectoryUserEvt);
        eventSync.addExpectedReplyEvent(new CreateDirectoryUserRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);
        CreateDirectoryUserRepEvt createUserRepEvt = (CreateDirectoryUserRepEvt)eventSync.getReplyEvent();
        if (createUserRepEvt._exception != null) 
        {
            cpd.dispose();
            _fbMod.getFBHelper().showException(_fbMod.getI18N().getString("createCloudAccountErrorTitle"),
                                               _fbMod.getI18N().getString("createDirectoryUserErrorText", new String[]{email}), createUserRepEvt._exception, false);
            return null;
        } 
        else 
        {
            cpd.dispose();

            /** Save the cloud account email address and server ID */
            _cmapSettings.put("cloud.email.address", email);
            _cmapSettings.put("cloud.server.id", _cloudServerId.toString());
            
            /** Display message that indicates that the user account is not activated yet */
            CoreOptionPane.showMessage(_fbMod.getI18N().getString("activateCloudFolderTitle"), 
                                       _fbMod.getI18N().getString("activateCloudFolderText", new String[]{email}),
                                       JOptionPane.WARNING_MESSAGE);
        }
        // May be null if the reply carries no principal; accessCloudFolder treats any non-null
        // result as success.
        return createUserRepEvt._principal;
    }
    // end
    
    /** Creates a new Cloud folder for the user and adds a node to the tree */
    public boolean createCloudFolderNew(String principalName, String email) throws Exception
    {
        // Unlike accessCloudFolder(Principal, String), this reports a missing server ID to the
        // user instead of throwing.
        if (_cloudServerId == null) {
            showCloudServerNotFound();
            return false;
        }
        CoreProgressDialog cpd = new CoreProgressDialog(_fbMod.getI18N().getString("createCloudFolderTitle"), 
                                                        _fbMod.getI18N().getString("createCloudFolderText", new String[] {email}), null, 1, _fbMod.getFolderBrowserWnd(), true);
        cpd.showDialog(0, true, PROGRESS_DIALOG_DELAY);

        /** Submit event to the Cloud server to create a new Cloud folder with associated group resource and ACLs */
        CreateCloudFolderEvt createCloudFolderEvt = new CreateCloudFolderEvt(_fbMod, _cloudServerId, 
                                                                             principalName, 
                                                                             "guest",
                                                                             "guest",
                                                                             cpd);
        EventSynchronizer eventSync = new EventSynchronizer(_fbMod.getCore(), _fbMod);
        eventSync.addEventToPost(createCloudFolderEvt);
        eventSync.addExpectedReplyEvent(new CreateCloudFolderRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);
        CreateCloudFolderRepEvt repEvt = (CreateCloudFolderRepEvt)eventSync.getReplyEvent();
        if (repEvt._exception != null) 
        {
            cpd.dispose();
            _fbMod.getFBHelper().showException(_fbMod.getI18N().getString("createCloudFolderErrorTitle"), _fbMod.getI18N().getString("createCloudFolderErrorText", new String[]{email}), repEvt._exception, false);
            return false;
        }
        else 
        {
            // Settings are stored before the home folder node is created, so they stay even if
            // that step fails.
            _cmapSettings.put("cloud.server.id", _cloudServerId.toString());
            _cmapSettings.put("cloud.email.address", email);
            _cmapSettings.put("cloud.user.dn", principalName);

            /** Create a place in My Folders for the user's Cloud folder */
            Exception xcp = _fbMod.ensureHomeFolderNodeExists(repEvt._resourceInfo.getCachedServerId(), repEvt._resourceInfo.getResourceId(), false);
            cpd.dispose();
            if (xcp == null) {
                /* Success */
            } else {
                _fbMod.getFBHelper().showException(_fbMod.getI18N().getString("createCloudFolderErrorTitle"),
                                                   _fbMod.getI18N().getString("createCloudFolderErrorText", new String[]{email}), xcp, false);
                return false;
            }
        }
        return true;
    }
    // end

    /** Initializes the server ID  of the Cloud server to use */
    public void initCloudServerId(String userId, String password, CoreProgressDialog cpd) 
    {
        // Does nothing once an ID is set, so repeated calls are cheap and never replace the
        // resolved server.
        if (_cloudServerId == null) 
        {
            String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
            System.out.println("[CmapCloud Log] initCloudServerId: Looking for PlaceNode for serverId: " + cloudServerId);
            PlaceNode pn = _fbMod.getPlaceNode(cloudServerId);
            if (pn != null && pn.getServerInfo() != null) {
                ServerInfo sinfo = pn.getServerInfo();
                String actualServerId = sinfo.getServerId();
                
                System.out.println("[CmapCloud Log] initCloudServerId: Found PlaceNode '" + pn.getLabel() + "', host: " + sinfo.getHostName() + ", sinfoId: " + actualServerId + 
                                   ", configId: " + cloudServerId + ", status: " + sinfo.getStatus());
                
                ensureCloudServerPreferred(sinfo);
                if (pn.getPlaceInfo() == null) {
                    System.out.println("[CmapCloud Log] initCloudServerId: PlaceInfo is null. Invoking getPlaceInfoNoXcp...");
                    // Connect to cloud server to make sure it is up
                    PlaceInfo pi = _fbMod.getPlaceInfoNoXcp(pn, cpd);
                    if (pi != null) {
                        System.out.println("[CmapCloud Log] initCloudServerId: getPlaceInfoNoXcp succeeded!");
                        _fbMod.setPlaceStatus(pn, "up");
                    } else {
                        System.err.println("[CmapCloud Log] initCloudServerId: getPlaceInfoNoXcp returned null.");
                    }
                }
                if ("up".equals(sinfo.getStatus())) {
                    // Resolve cloud server ID
                    String targetId = (actualServerId != null && !actualServerId.trim().isEmpty()) ? actualServerId : cloudServerId;
                    if (targetId != null) {
                        _cloudServerId = new ObjectId(targetId);
                        // Save computed server ID for future use
                        _cmapSettings.put("cloud.server.id", targetId);
                        System.out.println("[CmapCloud Log] initCloudServerId: Successfully set _cloudServerId = " + _cloudServerId);
                    }
                } else {
                    System.err.println("[CmapCloud Log] initCloudServerId: PlaceNode status is NOT UP: " + sinfo.getStatus());
                }
            } else {
                System.err.println("[CmapCloud Log] initCloudServerId: PlaceNode NOT FOUND for serverId: " + cloudServerId);
            }
        }
    }

    /* Ensure the cloud server is preferred for authentication */
    public void ensureCloudServerPreferred(ServerInfo sinfo) 
    {
        /** Set the cloud server to be preferred for more efficient logins */
        if (sinfo.isPreferred() == false) {
            // Hides the server from My Places in the same step, so a preferred cloud server is
            // never listed there.
            PlaceManagerMod.getPlaceManager().setHideInMyPlaces(sinfo.getServerId(), true);
            PlaceManagerMod.getPlaceManager().setPreferred(sinfo.getServerId(), true);
        }
    }

    /** Display message that indicates that the cloud server could not be found */
    public void showCloudServerNotFound() 
    {
        showCloudServerNotFound(null, null);
    }

    /** Display message and exception trace that indicates that the cloud server could not be found */
    public void showCloudServerNotFound(String reason, Throwable cause) 
    {
        String cloudServerId = (String)_cmapSettings.get("cloud.server.id");
        PlaceNode pn = (cloudServerId != null) ? _fbMod.getPlaceNode(cloudServerId) : null;
        
        // Each field falls back to "unknown" or -1 when no node or server info exists, so the
        // report can still be printed.
        String host = (pn != null && pn.getServerInfo() != null) ? pn.getServerInfo().getHostName() : "unknown";
        String ip = (pn != null && pn.getServerInfo() != null) ? pn.getServerInfo().getRegIPAddress() : "unknown";
        int port = (pn != null && pn.getServerInfo() != null) ? pn.getServerInfo().getPortNumber() : -1;
        String status = (pn != null && pn.getServerInfo() != null) ? pn.getServerInfo().getStatus() : "unknown";
        
        System.err.println("=========================================================================");
        System.err.println("[CmapCloud Diagnostic Failure]");
        System.err.println("Reason: " + (reason != null ? reason : "Cloud Server not ready / UP"));
        System.err.println("Target Config Cloud ServerID: " + cloudServerId);
        System.err.println("Target Host: " + host + " (IP: " + ip + ", Port: " + port + ")");
        System.err.println("PlaceNode found: " + (pn != null) + ", PlaceNode Status: " + status);
        System.err.println("Runtime _cloudServerId state: " + _cloudServerId);
        if (cause != null) {
            System.err.println("Exception Trace:");
            cause.printStackTrace(System.err);
        }
        System.err.println("=========================================================================");
        CoreOptionPane.showMessage(_fbMod.getFolderBrowserWnd(),
        _fbMod.getI18N().getString("cloudServerNotFoundTitle"),
        _fbMod.getI18N().getString("cloudServerNotFoundText"),
        JOptionPane.ERROR_MESSAGE);
    }

    /** Tests if a PlaceNode corresponds to a CmapCloud server */
    public boolean isCloudPlaceNode(PlaceNode node, String serverId, String configCloudId) 
    {
        if (node == null) return false;
        // A match needs both an ID that looks like the cloud (configured, original or the display
        // name) and a name or host that confirms it.
        if (serverId != null && 
           (serverId.equals(configCloudId) || 
            serverId.equals(CloudBrowserMod.ORIGINAL_CLOUD_SERVER_ID) ||
            "IHMC CmapCloud".equalsIgnoreCase(serverId))) {
            // Server info from place info is preferred over the node's own server info when both
            // exist.
            ServerInfo sinfo = node.getPlaceInfo() != null ? node.getPlaceInfo().getServerInfoRef() : node.getServerInfo();
            if (sinfo != null) {
                String name = sinfo.getServerName();
                String host = sinfo.getHostName();
                if ("IHMC CmapCloud".equalsIgnoreCase(name) || (host != null && host.toLowerCase().contains("cmapcloud"))) {
                    System.out.println("[CmapCloud Log] isCloudPlaceNode: Matched CmapCloud PlaceNode '" + name + "' (host: " + host + ") for lookup ID: " + serverId);
                    return true;
                }
            }
        }
        return false;
    }
    // end
    
    /** Tests if a ServerInfo corresponds to a CmapCloud server */
    public boolean isCloudServer(ServerInfo si, String configCloudId) 
    {
        // Accepts on any one rule, looser than isCloudPlaceNode, which needs both an ID match and
        // a name or host match.
        if (si == null) return false;
        // Check configured cloud server ID
        if (configCloudId != null && configCloudId.equals(si.getServerId())) {
            return true;
        }
        // Fallback to the original Cloud server ID
        if (si.getServerId() != null && si.getServerId().equals(CloudBrowserMod.ORIGINAL_CLOUD_SERVER_ID)) {
            return true;
        }
        // Fallback to host/name matching
        if ("IHMC CmapCloud".equalsIgnoreCase(si.getServerName()) || 
           (si.getHostName() != null && si.getHostName().toLowerCase().contains("cmapcloud"))) {
            return true;
        }
        return false;
    }

    private FolderBrowserMod _fbMod;
    private CMapSettings _cmapSettings;
    private ObjectId _cloudServerId;
}
