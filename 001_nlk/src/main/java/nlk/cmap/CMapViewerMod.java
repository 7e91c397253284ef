/*
 * Shows concept maps in windows and keeps each map's unsaved-change, save and edit-lock state as
 * transient values on the map's ResourceInfo. The module registers menu items and event handlers
 * with the core, and builds each map window from a LayerManagerComponent holding one CMapComponent
 * plus an EditMode toolbar toggle. Edits reach hndlCMapDSChangedEvt, which sets MAP_MODIFIED and
 * posts a LockResourceEvt; hndlGetResLockRepEvt stores the granted token under CMVM_LOCK_TOKEN and
 * runs any save parked under SAVE_AFTER_LOCK_OBTAINED. Saves go from hndlCMapSaveEvts to MapSaveAs
 * or MapSave, which posts a SaveResourceEvt, waits for its reply and moves the transient values
 * onto the returned ResourceInfo. Window closing, program exit and auto-save read the same keys to
 * decide whether to prompt, save or release a lock.
 */
package nlk.cmap;

import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.cyverix.exception.GenericXcp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtImageIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.autosave.AutoSaveNowEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resio.RawClient;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.EmptyEnumeration;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.IOUtils;
import nlk.util.LayerManagerComponent;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SaveCMapDialog;

/**
 * Acts both as a core module, driven through initialize, addMenus, addEvtHandlers and the
 * termination hooks, and as the ResourceViewer for the x-cmap/x-storable type. The transient keys
 * it reads and writes on a ResourceInfo are its shared state: MAP_MODIFIED and SAVED_ONCE hold the
 * save state, CMVM_LOCK_TOKEN and CMVM_REQUESTED_LOCK_TOKEN the lock state, and MAP_IS_CLOSING and
 * PROMPTING_USER_TO_SAVE guard the close and auto-save paths.
 */
public class CMapViewerMod implements core.base.Module, ResourceViewer
{
    // Used to format the resource modified times
    public static  SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");


    /**
     * Each instance gets its own I18N bundle, but the icon fields are static and are loaded only
     * while editModeIcon is still null, so in practice the first instance loads them for all later
     * ones.
     */
    public CMapViewerMod()
    {
        _i18N = new I18N("nlk.cmap.encodings.CMapViewerMod");

        if(editModeIcon == null)
        {

            try
            {
                EmptyEnumeration emptyEnumeration = new EmptyEnumeration();

                // The casts assume the loader returns ImageIcon objects; a different type throws
                // ClassCastException and lands in the catch below.
                editModeIcon   = (ImageIcon)ImageLoader.getImageAsImageIcon(emptyEnumeration,"toolbar/editMode.gif");
                browseModeIcon = (ImageIcon)ImageLoader.getImageAsImageIcon(emptyEnumeration,"toolbar/browseMode.gif");

                ImageIcon eIcon = (ImageIcon)ImageLoader.getImageAsImageIcon(emptyEnumeration, "mini/CmapWindowIcon.gif");
                _icon = eIcon.getImage();
            }
            catch (Exception xcp)
            {
                // A failed load is printed, not rethrown, so construction still completes; the
                // EditMode button later sizes itself from editModeIcon.
                xcp.printStackTrace();
            }
        }

    }


    // Used for the On Screen Edit/Browse toggle buttons.
    protected static ImageIcon editModeIcon   = null;
    protected static ImageIcon browseModeIcon = null;
    // Used by the button in the CMapWnd to display the Resource Container.
    protected static ImageIcon openFolderIcon = null;


    /**
     * Only stores the core; every method below that registers handlers, posts events or creates
     * windows reads _core, so it is null until this has run.
     */
    public  void    initialize(Core c) throws Exception
    {
        this._core = c;
    }

    @Override
    public String getName()
    {
        // The module name comes from the resource bundle, so it follows the bundle's locale rather
        // than a fixed string.
        return _i18N.getString("Module_Name");
    }

    public String getVersion()
    {
        // The literal is a keyword placeholder that may be expanded in the source.
        String version = "$Revision$";
        // Once the text is at least 13 characters long, the first 11 characters and the last two
        // are cut off; the unexpanded literal shown here is only 10 characters, so it is returned
        // whole.
        if(version.length() >= 13)
            version = version.substring(11,version.length() - 2);
        return version;
    }

    public String getDescription()
    {
        return _i18N.getString("Module_Description");
    }

    public void registerDSTypes() throws Exception
    {
        // No DataSpace Types
    }

    public void registerPopupTypes() throws Exception
    {
        // No PopUpMenus to register
    }

    public void addMenus() throws Exception
    {
        // The order value goes through Integer.parseInt, so a bundle entry that is not a whole
        // number throws NumberFormatException out of addMenus and stops the remaining items from
        // being added.
        MenuItemParams mip = new MenuItemParams(_i18N.getString("File_CloseMap_MenuItem_Text"),
            Integer.parseInt(_i18N.getString("File_CloseMap_MenuItem_Order")),
            SysUtils.getKeyCode(_i18N.getString("File_CloseMap_MenuItem_Mnemonic")),
            SysUtils.getKeyStroke(_i18N.getString("File_CloseMap_MenuItem_ShortCutKey")) );

        // The menu path strings used here must match, character for character apart from case,
        // those registered in addEvtHandlers and compared in handleMenuItemChosenEvents and
        // handleFBDefaultMap.
        _core.addWndMenuItem(this,"CMapWnd","File/CloseMap",mip);

        mip = new MenuItemParams( _i18N.getString("Edit_FindInViews_MenuItem_Text"),
            Integer.parseInt(_i18N.getString("Edit_FindInViews_MenuItem_Order")),
            SysUtils.getKeyCode(_i18N.getString("File_FindInViews_MenuItem_Mnemonic")),
            SysUtils.getKeyStroke(_i18N.getString("Edit_FindInViews_MenuItem_ShortCutKey")) );

        _core.addWndMenuItem(this,"CMapWnd","Edit/FindInViews",mip);

        // Print Preview and the default-map item get only a text and an order, with no mnemonic or
        // shortcut key.
        mip = new MenuItemParams(_i18N.getString("File_PrintPreview_MenuItem_Text"), Integer.parseInt(_i18N.getString("File_PrintPreview_MenuItem_Order")));
        _core.addWndMenuItem(this,"CMapWnd","File/PrintPreview",mip);

        mip = new MenuItemParams(_i18N.getString("File_NewDefaultMap_MenuItem_Text"), Integer.parseInt(_i18N.getString("File_NewDefaultMap_MenuItem_Order")));
        // This item goes on the FolderBrowserWnd instead of the CMapWnd, so its choice reaches
        // handleFBDefaultMap rather than handleMenuItemChosenEvents.
        _core.addWndMenuItem(this,"FolderBrowserWnd","File/NewDefaultMap",mip);
    }

    public void addEvtHandlers() throws Exception
    {
        // The same value is passed to every registration in this method and as the second argument
        // of each EventSynchronizer.go call in this class.
        int execType = 17;

        // CMapWnd Menu Items
        {
            // The three CMapWnd items share one handler, which tells them apart by the menuSpec
            // string of the chosen event.
            _core.registerForWndMenuItemEvt(this,"CMapWnd","File/CloseMap",         new MenuItemChosenEvt(), this, "handleMenuItemChosenEvents", execType);
            _core.registerForWndMenuItemEvt(this,"CMapWnd","Edit/FindInViews",       new MenuItemChosenEvt(), this, "handleMenuItemChosenEvents", execType);
            _core.registerForWndMenuItemEvt(this,"CMapWnd","File/PrintPreview",      new MenuItemChosenEvt(), this, "handleMenuItemChosenEvents", execType);
            _core.registerForWndMenuItemEvt(this,"FolderBrowserWnd","File/NewDefaultMap", new MenuItemChosenEvt(), this, "handleFBDefaultMap", execType);

            // Find In Views starts with its vote off; MapSave and getWindowWithDisplayedResource
            // turn the vote on once a map has a saved location to look up.
            _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Edit/FindInViews",                 false);

            // Ask about unsaved changes before a window closes
            _core.registerForWindowClosePolling(this,"CMapWnd",this,"hndlCMapWndClosePolling");
        }

        // Save requests are handled here and also posted by this module itself, from auto-save and
        // the save prompt, which then wait for the CMapMapSavedEvt reply.
        _core.registerForModuleEvt(this,new CMapSaveMapEvt(),               this,"hndlCMapSaveEvts",execType);

        // Direct data changes, the start of a text edit and resource-info changes all end in
        // hndlCMapDSChangedEvt, the single place that marks a map modified and asks for a lock.
        _core.registerForModuleEvt(this, new CMapDSChangedEvt(),            this,"hndlCMapDSChangedEvt",execType);
        _core.registerForModuleEvt(this, new CMapStartTextEditNodeEvt(),    this,"hndlCMapStartTextEditModeEvt",execType);
        _core.registerForModuleEvt(this, new CMapResourceInfoChangedEvt(),  this,"hndlCMapResourceInfoChangedEvt",execType);
        // Replies to resource-info updates let an open window adopt the new ResourceInfo without
        // losing its transient state.
        _core.registerForModuleEvt(this, new SetResourceInfoRepEvt(),       this,"hndlSetResourceInfoRepEvt",execType);
        // Lock replies for every module arrive here; hndlGetResLockRepEvt drops those whose
        // originating module is not this one.
        _core.registerForModuleEvt(this, new LockResourceRepEvt(),          this,"hndlGetResLockRepEvt",execType);

        // Lets getWindowWithDisplayedResource, and other modules, swap the map shown in an
        // existing component rather than opening a new window.
        _core.registerForModuleEvt(this, new CMapReplaceVisibleMapEvt(),    this,"hndlReplaceVisibleMapEvt",execType);

        // Periodic auto-save requests trigger a background save of every modified map that has
        // been saved before.
        _core.registerForModuleEvt(this,new AutoSaveNowEvt(),               this,"hndlAutoSaveNowEvt",execType);

    }

    public void addDSInstances() throws Exception
    {
        return; // no Data Sources
    }

    public void getFromCore() throws Exception
    {
        return; // no Data Sources
    }


    /**
     * Builds the built-in sample map, places it in the folder the folder browser has selected, and
     * asks for it to be shown in a window.
     */
    public void handleFBDefaultMap(MenuItemChosenEvt e)
    {
        if(e.menuSpec.equalsIgnoreCase("File/NewDefaultMap"))
        {
            // The sample map is built before the location is known; only its cached server and
            // project ids depend on the query below.
            ConceptMap cm = generateDefaultMap();

            // Get the location to create/save this.
            GetSelectedViewNodeRepEvt gsvr = new GetSelectedViewNodeRepEvt();
            // Placeholder ids: if the synchronous query throws, the catch below only prints, and
            // the map is still opened with these values.
            gsvr._folderId = new ObjectId("0");
            gsvr._serverId = new ObjectId("0");
            try
            {
                GetSelectedViewNodeEvt gsv = new GetSelectedViewNodeEvt(this);
                EventSynchronizer es = new EventSynchronizer(_core,this);
                // A single reply is expected, and the reply is read as soon as go returns.
                es.addEventToPost(gsv);
                es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
                es.setNrExpectedReplies(1);
                es.setTimeout(-1);
                es.go(0,17);

                gsvr = (GetSelectedViewNodeRepEvt)es.getReplyEvent();
                System.out.println("serverID = "+gsvr._serverId);
                System.out.println("folderID = "+gsvr._folderId);
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }

            cm.getResourceInfoRef().cacheServerId( gsvr._serverId );
            // When the selected node is itself a folder, its own id becomes the project id;
            // otherwise the folder that contains the selected resource is used.
            cm.getResourceInfoRef().cacheProjectId( gsvr._isFolder ? gsvr._resourceId : gsvr._folderId );


            // The event carries both the map and its ResourceInfo, the same pair
            // getWindowWithDisplayedResource takes.
            ShowResourceInWnd_Res_ResInfoEvt srwe =  new ShowResourceInWnd_Res_ResInfoEvt(this);
            srwe.resource = cm;
            srwe.resInfo  = cm.getResourceInfoRef();

            // Never saved, so Save asks where. Marked at its first change or save, because a map
            // whose window opens never saved is taken for a new ontology map.
            _unmarkedNewMaps.add(cm.getResourceInfoRef());
            // Posting happens after the map is added to _unmarkedNewMaps, so the mark is in place
            // before any window or handler sees the map.
            try {
                _core.postModuleEvt( srwe );
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }
        }

    }


    /**
    * Registers this module as the viewer for the CMap MIME type.
    */
    public void initCompleted(){
        // The viewer is registered for the same MIME type that generateDefaultMap gives its sample
        // maps.
        RegisterResourceViewerEvt rrve = new RegisterResourceViewerEvt(this);
        rrve.mt = new MIMEType("x-cmap","x-storable");
        rrve.resViewer = this;
        // its name, as other types have theirs; no icon, as the tree draws maps with its own
        IconMapper.mapIconToMimeType(rrve.mt.toString(), rrve.mt.toString(), null, "Concept Map");
        // A failed post is printed only; the module then stays unregistered as the viewer for this
        // type and initCompleted still returns normally.
        try{
            _core.postModuleEvt(rrve);
        }
        catch(Exception xcp){
            System.out.println("Exception while trying to register the CMap Viewer with the ResourceViewerFactory.");
            xcp.printStackTrace();
        }

    }

    /**
     * Window icon taken from the mini icon in the constructor and set on each CMapWnd that
     * getWindowWithDisplayedResource creates.
     */
    protected Image       _icon = null;
    /**
     * Set once by initialize and used by every handler to post events, create and destroy windows
     * and read application settings.
     */
    protected Core         _core;

    /**
     * Collects every CMapWnd whose map has MAP_MODIFIED set to 1; if there is at least one, it
     * starts a thread that asks about each of them and returns false at once, before any answer is
     * given. That thread calls _core.terminate itself once every prompt has been answered with
     * Save or Not Save.
     */
    public boolean okToTerminate()
    {
        Enumeration en = null;

        try
        {
            // Failing to list the windows is read as having nothing to save, so termination may go
            // ahead.
            en = _core.getAllWndInstances("CMapWnd");
        }
        catch(Exception e)
        {
            // ok to terminate
            en = null;
        }

        if(en == null) return true;

        Vector vUnsavedMaps = new Vector(5);

        CMapWnd wnd = null;

        ResourceInfo ri  = null;
        while(en.hasMoreElements())
        {
            try
            {
                // A window whose component, map or info lookup throws is printed and skipped, so
                // it cannot hold up termination.
                wnd = (CMapWnd)en.nextElement();
                ri  = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();


                Integer iModified = (Integer)ri.getTrans("MAP_MODIFIED");

                // MAP_MODIFIED is set to 1 by hndlCMapDSChangedEvt and removed by MapSave and by
                // the Not Save answer, so a value of 1 means unsaved changes.
                if((iModified != null) && (iModified.intValue() == 1))
                {
                    System.out.println("Need to save this Map before Closing it.");
                    vUnsavedMaps.addElement( wnd );
                }
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }
        }

        if(!vUnsavedMaps.isEmpty())
        {
            // The prompts run on a new thread, so this method returns without waiting for the
            // user.
            HNDLCMapChangedAndExitingDLG chgThread = new HNDLCMapChangedAndExitingDLG();
            chgThread._vUnsavedMaps = vUnsavedMaps;
            chgThread.start();
            return false;
        }

        // No modified map was found, so termination is allowed straight away.
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup(){
    }



    public String getAuthorAddress()
    {
        return "maintainer@cmap.example";
    }

    /**
     * Passed as the originating module of the events posted here, including from the inner
     * classes; hndlGetResLockRepEvt compares a reply's origin to it by identity.
     */
    protected core.base.Module  _thisMod = this;

    // new sample maps not yet marked SAVED_ONCE=0
    private final Vector<ResourceInfo> _unmarkedNewMaps = new Vector<>();

    /**
     * Vector.remove matches by equals and removes one entry, so SAVED_ONCE is set to 0 only on the
     * first change or save of a sample map; later calls find nothing and leave the flag as MapSave
     * left it.
     */
    private void markIfNew(ResourceInfo ri)
    {
        if(_unmarkedNewMaps.remove(ri)) ri.putTrans("SAVED_ONCE",0);
    }

    /**
     * Resource bundle for every user-visible string, menu text, order value, mnemonic and shortcut
     * used by this module and its inner classes.
     */
    protected  I18N _i18N;

    /**
     * Handles menu selection events for this module.
     */

    public void handleMenuItemChosenEvents(core.event.MenuItemChosenEvt e)
    {
        // menuContainer is the window in which the item was chosen, so Close Map destroys that
        // window; an exception from destroyWnd is only printed.
        if(e.menuSpec.equalsIgnoreCase("File/CloseMap"))
        {
            CoreWnd cwnd = (CoreWnd)e.menuContainer;
            try
            {
                _core.destroyWnd(cwnd);
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
        else if(e.menuSpec.equalsIgnoreCase("Edit/FindInViews"))
        {
            CMapWnd cwnd = (CMapWnd)e.menuContainer;
            ResourceInfo ri  = cwnd.getResourceInfo();

            // The lookup makes two synchronous round trips through the core, so it runs on its own
            // daemon thread instead of inside the menu handler, and that thread does not keep the
            // JVM alive.
            Thread thrd = new Thread( new OpenContainingViewRunnable(ri,cwnd) );
            thrd.setDaemon(true);
            thrd.start();
        }
        else if(e.menuSpec.equalsIgnoreCase("File/PrintPreview"))
        {
            CMapWnd cwnd = (CMapWnd)e.menuContainer;
            // The preview gets the graphical map of the component in focus and the window title;
            // the last argument is passed as null.
            new CMapPrintPreviewDLG(cwnd, cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef(), cwnd.getTitle(), null).setVisible(true);
        }
    }


    /**
     * Turns the start of a text edit into a CMapDSChangedEvt carrying the same component and
     * entity, so the modified mark and the lock request follow the same path as any other change.
     */
    public void hndlCMapStartTextEditModeEvt(CMapStartTextEditNodeEvt e)
    {
        CMapDSChangedEvt dsEvt = new CMapDSChangedEvt(e.getOriginatingModule(),false);
        dsEvt._cmapComp = e._cmapComp;
        dsEvt._ge       = e._ge;
        this.hndlCMapDSChangedEvt(dsEvt);
    }

    /**
     * A resource-info change is treated the same way, as a change to the map in the event's
     * component.
     */
    public void hndlCMapResourceInfoChangedEvt(CMapResourceInfoChangedEvt e)
    {

        CMapDSChangedEvt dsEvt = new CMapDSChangedEvt(e.getOriginatingModule(),false);
        dsEvt._cmapComp = e._cmapComp;
        dsEvt._ge       = e._ge;
        this.hndlCMapDSChangedEvt(dsEvt);
    }



    /**
     * Marks a map modified and makes sure an edit lock is held or requested. Failed changes and
     * changes that need no permissions stop at once; then the lock request is skipped for a
     * never-saved map, while a request is pending, when an unrestricted LockToken or a
     * non-LockToken marker is held, or for a transient change with any token. Otherwise a held
     * restricted token is released, a WRITE_LOCK or ANY_LOCK request is posted, and the EditMode
     * toggle is selected.
     */
    public void hndlCMapDSChangedEvt(CMapDSChangedEvt e)
    {
        // if there was an exception then ignore this
        if(e._xcp != null) return;

        // only changes that require permissions need a lock
        if(e._bRequiresPerms == false) return;

        // The event must carry a component: _cmapComp is dereferenced here without a null check.
        ConceptMap     cmap = e._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();

        ResourceInfo ri = null;

        try
        {
            ri = cmap.getResourceInfoRef();
        }
        catch(Exception xcp){}

        // A map without ResourceInfo can neither be marked nor locked.
        if(ri == null) return;
        // Called before MAP_MODIFIED is set, so a sample map's first change gets SAVED_ONCE 0 and
        // stops at the never-saved check below without asking for a lock.
        markIfNew(ri);

        Integer IMod =  (Integer)ri.getTrans("MAP_MODIFIED");

        // Written only when it is not already 1, so repeated changes leave the value unchanged.
        if( ( IMod == null) || (IMod.intValue() != 1))
            ri.putTrans("MAP_MODIFIED" , 1);

        // maps that were never saved need no lock
        {
            // The three keys give the save and lock state: SAVED_ONCE 0 for a map not yet saved,
            // CMVM_LOCK_TOKEN for the held token or marker, CMVM_REQUESTED_LOCK_TOKEN for a
            // request still waiting for its reply.
            Integer ISavedOnce = (Integer)ri.getTrans("SAVED_ONCE");
            Object  oLT        = ri.getTrans("CMVM_LOCK_TOKEN");
            Integer IRLT       = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");

            // A map with no stored copy has nothing on the server to lock, so it can be edited
            // freely until Save As gives it a location.
            if((ISavedOnce != null) && (ISavedOnce.intValue() == 0 ) ) return;
            // A request is already out; its reply, handled in hndlGetResLockRepEvt, clears the
            // flag, so a second request is not sent meanwhile.
            if(IRLT  != null) return;

            if( oLT  != null)
            {
                // A ResourceReference stored by hndlGetResLockRepEvt when a reply had no token is
                // kept as it is, and no new lock is requested.
                if(!(oLT instanceof LockToken)) return;
                // Only an unrestricted lock counts as an edit lock; a token with no lock info
                // falls through and is treated as needing a new lock.
                if( (((LockToken)oLT).getLockInfo() != null) && (((LockToken)oLT).getLockInfo().isRestricted() == false ) )
                    return;           // already holding an edit lock
            }

            // a transient change can keep the lock that is already held
            if((oLT != null) && e._bTransient) return;

            // the changes require an edit lock and we don't have one so release what ever
            if( oLT  != null )
            {
                // The restricted token is released before the write lock is requested, using the
                // map's cached project id with the token's server and resource ids.
                UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod,((LockToken)oLT).getServerId(),ri.getCachedProjectId(), ((LockToken)oLT).getResourceId(),null);
                System.out.println(">>> CMVM -   1. Releasing Old lockToken = "+oLT);
                try{
                    _core.postModuleEvt(ulre);
                }
                catch(Exception xcp){ xcp.printStackTrace(); }
            }

            // request a write lock (or any lock for transient changes)
            ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN" , 1 );
            // The request carries its context as transient values: the ResourceInfo, the map and,
            // when present, the window, which hndlGetResLockRepEvt reads back from the originating
            // event.
            LockResourceEvt lre = new LockResourceEvt(_thisMod,ri.getCachedServerId(),ri.getCachedProjectId(), ri.getResourceId(),"WRITE_LOCK",null);
            // CMVM_LT_RES_ID is the key the reply handler needs; without it that handler logs and
            // returns.
            lre.putTrans("CMVM_LT_RES_ID",ri);
            lre.putTrans("CMVM_LT_CMAP",e._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
            if(e._cmapComp.getContainingCoreWnd() != null)
                lre.putTrans("CMVM_LT_CWND",e._cmapComp.getContainingCoreWnd()  );

            System.out.print(">>> CMVM - Requesting a write");

            // A transient change asks for ANY_LOCK instead of WRITE_LOCK; the log line is
            // assembled to match.
            if(e._bTransient)
            {
                lre._lockType = "ANY_LOCK";
                System.out.print(" or Annotate");
            }

            System.out.println(" lock.");

            try{
                // A failed post is only printed, and CMVM_REQUESTED_LOCK_TOKEN stays set, so later
                // changes and button clicks keep treating a request as pending.
                _core.postModuleEvt(lre);
            }
            catch(Exception xcp){  xcp.printStackTrace(); }

            CoreWnd cwnd = e._cmapComp.getContainingCoreWnd();

            // A component with no containing window has no toolbar to update.
            if(cwnd == null) return;

            // fix the Toolbar buttons
            Enumeration en = cwnd.getToolBarItems();

            // Finds the first toolbar item in the EditMode group, the MyEditModeBtn added when the
            // window was built, and shows it selected before the lock reply arrives.
            while(en.hasMoreElements())
            {
                CoreWnd.ToolbarCompInfo tbci = (CoreWnd.ToolbarCompInfo)en.nextElement();

                if( tbci.group.equals("EditMode") )
                {
                    ((javax.swing.JButton)tbci.comp).setSelected(true);
                    break;
                }
            }
            System.out.println(">>> CMVM - Finished handling CMapDSChangedEvt.");
        }

    }



    /**
     * Handles the reply to a lock request made by this module. On an error with code 47 or 55 it
     * shows a dialog and moves the map onto a fresh, never-saved ResourceInfo so it can only be
     * saved as a new map. On success it stores the token, compares the map with the server copy
     * when the lock info carries a ResourceInfo, and runs any save that was waiting for the lock.
     */
    public void hndlGetResLockRepEvt(LockResourceRepEvt e)
    {
        System.out.println(">>> CMVM - Got a LockReqReply");
        // Replies to requests from other modules arrive here too; the identity test keeps this
        // handler to its own requests.
        if(e.getOriginatingModule() != _thisMod)
        {
            System.out.println(">>> CMVM -    Not originated from CMVM so Ignoring it.");
            return;
        }

        // The ResourceInfo travels on the originating event under CMVM_LT_RES_ID, put there by
        // hndlCMapDSChangedEvt, MapSave or MyEditModeBtn.
        ResourceInfo ri = (ResourceInfo)e.getOriginatingEvt().getTrans("CMVM_LT_RES_ID");

        if(ri == null)
        {
            System.out.println(">>> CMVM -    No ResourceInfo value in hashtable can't do anything.");
            return;
        }
        // Logging only; the three ids are printed only when all of them are set.
        if( (ri.getCachedServerId() != null) && ( ri.getCachedProjectId() != null) && ( ri.getResourceId() != null ) )
            System.out.println(">>> CMVM -    Handling reply for lock of " + ri.getCachedServerId().toString() + " : " + ri.getCachedProjectId().toString() + " : " + ri.getResourceId());
        else
        {System.out.println("RI is not null, but is not filled in");}

        if(e._exception != null)
        {
            System.out.println(">>> CMVM -    There was an Exception.");
            // Code 47 shows the dialog built from the CMap_Locked keys with an error icon, then
            // detaches the map from the stored resource.
            if( (e._exception instanceof ResioXcp) && (e._exception.getCode() == 47) )
            {
                // Map and window come from the originating event; the window key is absent when
                // the requesting component had no window.
                ConceptMap cm		  = (ConceptMap)e.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
                CoreWnd  cwnd		  = (CoreWnd)e.getOriginatingEvt().getTrans("CMVM_LT_CWND");

                System.out.println(">>> CMVM -    This Resource is already locked.");
                System.out.println(">>> CMVM -    cwnd = " + (cwnd == null ? "NULL" : cwnd.toString() ));

                String[] options  = { (_i18N.getString("CMap_Locked_Dialog_Ok_Text"))     };

                CoreOptionPane.showMessage(cwnd, _i18N.getString("CMap_Locked_Dialog_Title"), _i18N.getString("CMap_Locked_Dialog_Message"), options, _i18N.getString("CMap_Locked_Dialog_Ok_Text"), JOptionPane.ERROR_MESSAGE);

                // The old info drops its modified mark so it no longer reads as unsaved; the mark
                // moves to the new info below.
                ri.removeTrans("MAP_MODIFIED");

                // The new info takes the default new-map name as its resource name and copies
                // description, owner, creator, MIME type and both cached ids from the old one.
                ResourceInfo riNew = new ResourceInfo(_i18N.getString("Default_New_Map_Prefix"),ri.getResourceDescription(),ri.getResourceOwner(),ri.getResourceCreator(),ri.getResourceMIMETypeRef());
                riNew.cacheProjectId(ri.getCachedProjectId());
                riNew.cacheServerId(ri.getCachedServerId());

                // Every transient value of the old info is copied, lock keys included, before
                // SAVED_ONCE and MAP_MODIFIED are set.
                Enumeration tk = ri.getTransKeys();
                Object key = null;
                Object value = null;
                while(tk.hasMoreElements())
                {
                    key = tk.nextElement();
                    value = ri.getTrans(key);
                    riNew.putTrans(key,value);
                }

                // SAVED_ONCE 0 sends the next save through MapSaveAs and makes
                // hndlCMapDSChangedEvt skip lock requests for this map; MAP_MODIFIED 1 keeps the
                // changes counted as unsaved.
                riNew.putTrans("SAVED_ONCE",0);
                riNew.putTrans("MAP_MODIFIED",1);

                try{
                    // A failure to link the new info back to the map is ignored; the map is still
                    // switched to it below.
                    riNew.cacheResourceRef(cm);
                }
                catch(Exception e1) {}

                // Map and window now point at the new info, so the window title changes to the
                // default new-map name.
                cm.setResourceInfoRef(riNew);

                if(cwnd instanceof ResourceWnd)
                    ((ResourceWnd)cwnd).setResourceInfo(riNew);

                 cwnd.setTitle( riNew.getResourceName());

            }
            else if( (e._exception instanceof ResioXcp) && (e._exception.getCode() == 55) )
            {
                // Code 55 gets the same treatment as code 47, with the dialog built from the
                // No_Valid_Perms keys and a warning icon instead of an error icon.
                ConceptMap cm		  = (ConceptMap)e.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
                CoreWnd  cwnd		  = (CoreWnd)e.getOriginatingEvt().getTrans("CMVM_LT_CWND");


                System.out.println(">>> CMVM -    No Valid Account to edit this Resource.");
                System.out.println(">>> CMVM -    cwnd = " + (cwnd == null ? "NULL" : cwnd.toString() ));

                String[] options  = { (_i18N.getString("No_Valid_Perms_Dialog_Ok_Text"))     };

                CoreOptionPane.showMessage(cwnd, _i18N.getString("No_Valid_Perms_Dialog_Title"), _i18N.getString("No_Valid_Perms_Dialog_Message"), options, _i18N.getString("No_Valid_Perms_Dialog_Ok_Text"), JOptionPane.WARNING_MESSAGE);

                ri.removeTrans("MAP_MODIFIED");

                ResourceInfo riNew = new ResourceInfo(_i18N.getString("Default_New_Map_Prefix"),ri.getResourceDescription(),ri.getResourceOwner(),ri.getResourceCreator(),ri.getResourceMIMETypeRef());
                riNew.cacheProjectId(ri.getCachedProjectId());
                riNew.cacheServerId(ri.getCachedServerId());

                Enumeration tk = ri.getTransKeys();
                Object key = null;
                Object value = null;
                while(tk.hasMoreElements())
                {
                    key = tk.nextElement();
                    value = ri.getTrans(key);
                    riNew.putTrans(key,value);
                }

                riNew.putTrans("SAVED_ONCE",0);
                riNew.putTrans("MAP_MODIFIED",1);

                try{
                    riNew.cacheResourceRef(cm);
                }
                catch(Exception e1) {}

                cm.setResourceInfoRef(riNew);

                if(cwnd instanceof ResourceWnd)
                    ((ResourceWnd)cwnd).setResourceInfo(riNew);

                cwnd.setTitle( riNew.getResourceName());
            }

        }
        else
        {

            // The parked save is taken off the info before anything else, so it is run at most
            // once; it is null when the lock was requested by an edit or by the EditMode button.
            CMapSaveMapEvt csme = (CMapSaveMapEvt)ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
            ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");

            System.out.println(">>> CMVM -    I got the Lock.");

            // A reply with no token still counts as granted: a ResourceReference of server,
            // project and resource id is stored as the token marker, and the unlock code elsewhere
            // builds its release event from those ids.
            if(e._lockToken == null)
            {
                System.out.println(">>> CMVM -    lockToken collaboration");
                ri.putTrans("CMVM_LOCK_TOKEN" , (Object)(new ResourceReference(ri.getCachedServerId(),ri.getCachedProjectId(),ri.getResourceId()))   );
                // hndlCMapSaveEvts returns at once for a null event, so this is harmless when no
                // save was waiting.
                hndlCMapSaveEvts(csme);
            }
            else
            {
                System.out.println(">>> CMVM -    lockToken = "+e._lockToken);
                System.out.println(">>> CMVM -    lockType = "+(((e._lockToken.getLockInfo() != null) && e._lockToken.getLockInfo().isRestricted()) ? "Annotate" : "Edit") );

                // The granted token is stored as it is; MapSave sends it with the save and the
                // close and release paths unlock with it.
                ri.putTrans("CMVM_LOCK_TOKEN" , e._lockToken );

                // The server copy is checked only when the lock info carries a ResourceInfo;
                // otherwise the waiting save runs directly.
                if((e._lockToken.getLockInfo() != null) && (e._lockToken.getLockInfo().getResourceInfo() != null) )
                {
                    CMapWnd        cwnd = (CMapWnd)e.getOriginatingEvt().getTrans("CMVM_LT_CWND");

                    ResourceInfo   newRI = null;

                    try
                    {
                        // A fresh ResourceInfo is fetched from the raw client; if that throws
                        // ResioXcp, the copy inside the lock info is used instead.
                        RawClient rawClient = ResourceManagerMod.getRawClient();
                        newRI = rawClient.getResourceInfo(ri.getCachedServerId(),ri.getCachedProjectId(),ri.getResourceId(),"guest","guest",new ACLXcpHelper(true),null);
                        System.out.println(">>> CMVM - Got the newRI via the rawClient.");
                    }
                    catch(ResioXcp xcp)
                    {
                        xcp.printStackTrace();
                        newRI = e._lockToken.getLockInfo().getResourceInfo();
                        System.out.println(">>> CMVM - ERROR:Had to get the newRI via the lockInfo. Couldn't get it from the rawClient!");
                    }

                    System.out.println(">>> CMVM - oldRI ID       = "+ri.getResourceId());
                    System.out.println(">>> CMVM - newRI ID       = "+newRI.getResourceId());
                    System.out.println(">>> CMVM - oldRI ModifiedTime = "+ri.getTimeResourceModifiedRef() +" == "+_dateFormatter.format(ri.getTimeResourceModifiedRef()));
                    System.out.println(">>> CMVM - newRI ModifiedTime = "+newRI.getTimeResourceModifiedRef()+" == "+_dateFormatter.format(newRI.getTimeResourceModifiedRef()));

                    // Maps identified by a URL skip the check; for others any difference in
                    // modification time, earlier or later, counts as a newer version and prompts
                    // the user.
                    if( (!IOUtils.isURL(ri.getResourceId())) && (newRI.getTimeResourceModifiedRef().compareTo(ri.getTimeResourceModifiedRef()) != 0 ) )
                    {
                        String[] options  = { ( _i18N.getString("Newer_Verson_On_Disk_Yes_Text"))  ,
                                              ( _i18N.getString("Newer_Verson_On_Disk_No_Text")) };

                        // Option 0 reloads from the server; option 1 and any other result, such as
                        // a closed dialog, keep the map as it is.
                        int iRetValue =  CoreOptionPane.showMessage(cwnd, _i18N.getString("Newer_Verson_On_Disk_Title"), _i18N.getString("Newer_Verson_On_Disk_Message"), options, _i18N.getString("Newer_Verson_On_Disk_Yes_Text"));

                        switch(iRetValue)
                        {
                            // Reload: a synchronous reader request, a full read with part readers,
                            // then the focused component switches to the new graphical map. If the
                            // read fails the map and window stay unchanged. The waiting save is
                            // not run on this path.
                            case 0:{ // Download the Resource and refresh the screen
                                       try{
                                           GetResourceReaderEvt grre = new GetResourceReaderEvt(_thisMod,ri.getCachedServerId(),ri.getCachedProjectId(),ri.getResourceId(),"Guest","Guest",null);
                                           EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
                                           es.addEventToPost(grre);
                                           es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                                           es.setNrExpectedReplies(1);
                                           es.setTimeout(-1);
                                           es.go(0, 17);
                                           GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt)es.getReplyEvent();

                                           ConceptMap cmap = null;
                                           Exception  xcp2  = null;
                                           if(grrre._exception == null)
                                           {
                                               try{
                                                    // readResourceWithPartReaders also fills in the
                                                    // parts, the same way windows opened from a reader
                                                    // are filled.
                                                    cmap = (ConceptMap)readResourceWithPartReaders(grrre._resourceReader);
                                                  }
                                               catch(Exception xcp)
                                               {
                                                   xcp.printStackTrace();
                                                   xcp2 = xcp;
                                                   cmap = null;
                                               }
                                           }
                                           else
                                           {
                                               grrre._exception.printStackTrace();
                                           }

                                           if(cmap != null)
                                           {
                                               GraphicalConceptMap gcm = (GraphicalConceptMap)cmap.getSelectedGraphicalRepRef();
                                               // The token moves from the old info to the info read
                                               // from the server, which becomes the window's info
                                               // and title.
                                               newRI = cmap.getResourceInfoRef();
                                               newRI.putTrans("CMVM_LOCK_TOKEN",e._lockToken);
                                               ri.removeTrans("CMVM_LOCK_TOKEN");

                                               CMapComponent cmapComp = cwnd.getCMapComponentInFocus();

                                               cmapComp.setGraphicalConceptMap(gcm);
                                               cmapComp.repaint();

                                               cwnd.setResourceInfo(newRI);
                                               cwnd.setTitle(newRI.getResourceName());
                                           }

                                       }
                                       catch(Exception xcp){ xcp.printStackTrace(); }

                                       break;
                                     }

                            case 1:{ // ignore it.

                                     break;
                                   }
                            default:{ // ignore it.

                                     break;
                                    }
                        }
                    }
                    else
                    {
                        // The times match, so the parked save, if any, can run now that the lock
                        // is held.
                        if(csme != null) hndlCMapSaveEvts(csme);
                    }

                    // CMVM_LT_SYNC_COLLAB is set by MyEditModeBtn when the map's server id differs
                    // from the local server.id setting.
                    Integer syncCollab = (Integer)e.getOriginatingEvt().getTrans("CMVM_LT_SYNC_COLLAB");

                    // The notice is shown only when the granted token is unrestricted.
                    if( (syncCollab != null) && (syncCollab.intValue() == 1) && (e._lockToken.isRestricted() == false) )
                    {
                        // if this is a remote Resource Nag them that they will need to save it as a local map
                        // before collaboration can occur
                        String[] options  = { (_i18N.getString("SyncCollabNotice_Dialog_Ok_Text"))     };

                        CoreOptionPane.showMessage(cwnd, _i18N.getString("SyncCollabNotice_Dialog_Title"), _i18N.getString("SyncCollabNotice_Dialog_Message"), options, _i18N.getString("SyncCollabNotice_Dialog_Ok_Text"), JOptionPane.WARNING_MESSAGE);
                    }

                }
                else
                {
                    // No ResourceInfo in the lock info, so there is nothing to compare against;
                    // the parked save runs directly.
                    hndlCMapSaveEvts(csme);
                }
            }
            // Cleared on this success path once the token is stored, so edits and the EditMode
            // button stop treating a request as pending.
            ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");

        }

        System.out.println(">>> CMVM - Finished handling LockReqReply");
    }


    public void hndlCMapWndClosingEvts(WndClosingEvt e){

    }


     /**
      * Decides whether a window may close. A modified map keeps the window open while a separate
      * thread asks whether to save; an unmodified map has its token or marker released and both
      * lock keys removed before the window is allowed to close.
      */
     public boolean hndlCMapWndClosePolling(CoreWnd coreWnd){


        // Windows of other types are never held open here.
        if(!(coreWnd instanceof CMapWnd) ) return true;

        CMapWnd wnd = (CMapWnd)coreWnd;


        ResourceInfo ri = null;

            try{
                // If the chain of lookups throws, ri stays null and the window closes without any
                // save or unlock step.
                ri = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                }
                catch(Exception e) {  }

                if(ri != null)
                {
                    Integer iModified = (Integer)ri.getTrans("MAP_MODIFIED");

                    if((iModified != null) && (iModified.intValue() == 1))
                    {
                        System.out.println("Need to save this Map before Closing it.");

                        // The prompt runs on its own thread and, for Save or Not Save, destroys
                        // the window itself through RequestChangesBeSaved; false keeps the window
                        // open for now.
                        HNDLCMapChangedDLG chgThread = new HNDLCMapChangedDLG();
                        chgThread._wnd = wnd;
                        chgThread._ri  = ri;
                        chgThread.start();

                        return false;
                    }
                    // Only reached when there are no unsaved changes, so any held token or marker
                    // can be released.
                    Object  oLT  = ri.getTrans("CMVM_LOCK_TOKEN");

                    if( oLT  != null )
                    {
                        // release thier lock token
                        UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod);
                        // A ResourceReference marker supplies all three ids itself; a LockToken
                        // has no project id here, so the map's cached project id is used.
                        if(oLT instanceof ResourceReference)
                        {
                            ulre._serverId	 = ((ResourceReference)oLT).getServerId();
                            ulre._folderId	 = ((ResourceReference)oLT).getProjectId();
                            ulre._resourceId = ((ResourceReference)oLT).getResourceId();
                        }
                        else
                        {
                            ulre._serverId     = ((LockToken)oLT).getServerId();
                            ulre._folderId     = ri.getCachedProjectId();
                            ulre._resourceId   = ((LockToken)oLT).getResourceId();
                        }

                        System.out.println(">>> CMVM -   1. Releasing lockToken = "+oLT);

                        try{
                            _core.postModuleEvt(  ulre );
                        }
                        catch(Exception xcp){  xcp.printStackTrace(); }

                        // Both lock keys are removed so nothing later tries to release or wait on
                        // this lock again.
                        ri.removeTrans("CMVM_LOCK_TOKEN");
                        ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                    }
                    else
                        System.out.println(">>> CMVM -   1. No Lock Token to release so just let the window close.");
                }
                // Resets _cwnd, the window getWindowWithDisplayedResource reuses instead of
                // creating a new one while it is set.
                _cwnd = null;
                return true;
       }


    /**
     * Handles a CMapSaveMapEvt by saving the map or saving it under a new name.
     */
    public void hndlCMapSaveEvts(final nlk.event.cmap.CMapSaveMapEvt cme)
    {
        // Callers in hndlGetResLockRepEvt may pass a null parked save, which ends here.
        if(cme == null) return;
        // The pre-save notice is posted before the component check, so listeners receive it even
        // when the request is then answered with an error.
        postCMapSaveMapPreEvt(cme._cmapComp);

        // A request without a component gets an error reply instead of a save, so a caller waiting
        // for the reply is not left waiting.
        if(cme._cmapComp == null)
        {
            CMapMapSavedEvt reply = new CMapMapSavedEvt(this);
            reply._xcp = new NullPointerException("_cmapComp is null");
            cme.reply(reply);
            return;
        }

        GraphicalConceptMap        gcm = cme._cmapComp.getGraphicalConceptMapRef();
        ConceptMap                  cm = gcm.getConceptMapRef();
        ResourceInfo                ri = cm.getResourceInfoRef();
        CoreWnd               cwnd     = cme._cmapComp.getContainingCoreWnd();
        // A sample map being saved for the first time gets SAVED_ONCE 0 here, which routes it to
        // Save As below.
        markIfNew(ri);

        ObjectId sid  = ri.getCachedServerId();
        ObjectId fid  = ri.getCachedProjectId();

        System.out.println("***>>> hndlSaveEvt RI.id = "+ri.getResourceId());

        // For a map not yet saved, creator and owner are set to the name from the user settings
        // when one is known; otherwise they stay as they were.
        Integer iSavedOnce = (Integer)ri.getTrans("SAVED_ONCE");
        if(iSavedOnce != null)
        {
            if(iSavedOnce.intValue() == 0)
            {
                CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
                UserInfo ui = UserInfo.getUserInfo(cmapSettings);
                if( (ui != null) && (ui.getName() != null) )
                {
                    ri.setResourceCreator(ui.getName());
                    ri.setResourceOwner(ui.getName());
                }
            }
        }

        // without a known location the map has to be saved as a new one
        if((sid == null) || (fid == null))
            iSavedOnce = 0;

        // An explicit Save As event, or a map not yet saved or without a known server or project,
        // goes through the dialog in MapSaveAs.
        if( (cme instanceof CMapSaveMapAsEvt) || ((iSavedOnce != null) && (iSavedOnce.intValue() == 0)) )
        {
           MapSaveAs(cm,ri,cwnd,cme);
        }
        else // its just a regular save
        {
            // A plain save of a stored map needs a lock first.
            Object oLT   = ri.getTrans("CMVM_LOCK_TOKEN");
            Integer IRLT = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");

            // With no token, no pending request and an id that is not a URL, the save is parked
            // under SAVE_AFTER_LOCK_OBTAINED and a lock request is started; hndlGetResLockRepEvt
            // runs the save when the reply arrives.
            if((oLT == null) && (IRLT == null) && (!IOUtils.isURL(ri.getResourceId())) )
            {
                // no lock yet, so request one and save once it is obtained
                CMapDSChangedEvt cdsce = new CMapDSChangedEvt(cme.getOriginatingModule(),false);
                cdsce._cmapComp        = cme._cmapComp;

                ri.putTrans("SAVE_AFTER_LOCK_OBTAINED", cme);

                hndlCMapDSChangedEvt(cdsce);
            }
            else
            {
                // A token or marker is held, a request is already pending, or the id is a URL, so
                // the map is saved at once.
                MapSave(cm,ri,cwnd,cme);
            }

        }
    }

    /**
     * Notifies the other modules that the map is about to be saved.
     */
    private void postCMapSaveMapPreEvt(CMapComponent cmc)
    {
        // Lets other modules act on the map before its data is written; a failed post is printed
        // and the save continues.
        CMapSaveMapPreEvt preSaveEvt = new CMapSaveMapPreEvt(this);
        preSaveEvt._cmapComp         = cmc;

        try
        {
            _core.postModuleEvt(preSaveEvt);
        }
        catch (Exception xcp)
        {
            System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
            xcp.printStackTrace();
        }
    }

    /**
     * A plain save does not ask the resource manager to overwrite.
     */
    public CMapMapSavedEvt MapSave(ConceptMap cm, ResourceInfo ri, CoreWnd cwnd, CMapSaveMapEvt cme)
    {
        return MapSave(cm,ri,cwnd,cme,false);
    }


    /**
     * Saves cm under ri and waits for the result. The map is pointed at ri for the save and, on
     * success, at the ResourceInfo the reply returns, which receives the old info's transient
     * values, the token, and a new write-lock request when no token was held and the map is not
     * closing. On failure the old info is restored and the user may choose Save As instead. cme
     * receives the reply unless the Save As branch hands that job to MapSaveAs.
     */
    public CMapMapSavedEvt MapSave(ConceptMap cm, ResourceInfo ri, CoreWnd cwnd, CMapSaveMapEvt cme, boolean bOverwrite)
    {

        ObjectId sid  = ri.getCachedServerId();
        ObjectId fid  = ri.getCachedProjectId();

        ResourceInfo  riNew = null;
        SaveResourceRepEvt srre = null;

        String args[] = { ri.getResourceName() };

        CoreProgressDialog cpd = null;

        // cme is read here without a null check, so callers must pass one; a background save shows
        // no progress dialog.
        if(cme._bBackground == false)
        {
            cpd = new CoreProgressDialog(_i18N.getString("Saveing_Map_Progress_Dialog_Title"), _i18N.getString("Saveing_Map_Progress_Dialog_Message",args), "", 1, cwnd, true);
            cpd.showDialog(1, true);
        }

        // does this map have a lockToken that needs to be sent with the saveEvt
        LockToken lt = null;
        // Only a real LockToken is sent with the save; a ResourceReference marker is not.
        Object  oLT  = ri.getTrans("CMVM_LOCK_TOKEN");

        if((oLT != null) && (oLT instanceof LockToken))
        {
            lt = (LockToken)oLT;
        }

        SaveResourceEvt sre = null;

        // From hndlCMapSaveEvts ri is the map's current info, so oldRI and ri are the same object;
        // from MapSaveAs ri can be a new target chosen in the dialog.
        ResourceInfo oldRI= cm.getResourceInfoRef();

        try
        {
            // The map is pointed at the target before saving so the stored data carries the
            // target's id; the failure branch further down points it back at oldRI.
            cm.setResourceInfoRef(ri);
            cm.setIdToNewId(ri.getResourceId());
            ri.cacheResourceRef(cm);
        }
        catch(Exception xcp)
        {
            System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
            System.out.println("stack trace in CMapViewerMod::MapSaveAs");
            xcp.printStackTrace();
        }


        System.out.println("***>>> Saving Map OldRI id = "+oldRI.getResourceId().toString());
        System.out.println("***>>>               RI id = "+ri.getResourceId().toString());

        // Fixed guest credentials are passed; the old info goes along as the source of the save.
        sre = new SaveResourceEvt(this,sid,fid,ri,"guest","guest",cm,cpd,bOverwrite);
        sre._srcResourceInfo = oldRI;


        if(lt != null)
        {
            sre._lockToken = lt;

            // With a restricted token the event is told not to save the principal part.
            if(lt.isRestricted())
                sre._savePrincipalPart = false;
        }

        // the reply to the save event
        CMapMapSavedEvt savedReply = new CMapMapSavedEvt(this);

        if(cme != null)
        {
            savedReply._cmapComp = cme._cmapComp;
            savedReply._name     = cme._name;
        }
        try
        {
            // Posts sre and waits for one SaveResourceRepEvt; the progress dialog is closed as
            // soon as go returns, whether the save worked or not.
            EventSynchronizer es = new EventSynchronizer(_core,this,sre,new SaveResourceRepEvt(),-1,1);

            es.go(0,17);

            if(cpd != null)
            {
                cpd.setVisible(false);
                cpd.dispose();
                cpd = null;
            }

            srre = (SaveResourceRepEvt)es.getReplyEvent();

            // A missing reply or a reply carrying an exception both become the error of the reply
            // to cme, which sends control to the restore-and-ask step below.
            if(srre == null)
            {
                savedReply._xcp = new NullPointerException("Null Reply to SaveResourceEvt");
            }
            else
            {
                if(srre._exception != null)
                {
                    System.out.println("*** Error Saving the Resource: "+srre._exception.getCode());
                    srre._exception.printStackTrace();
                    savedReply._xcp = srre._exception;
                }
                else
                {
                    riNew = srre._resourceInfo;

                    // The old info's save flags are cleared first; MAP_IS_CLOSING is read before
                    // it is removed so the lock decision below can use it.
                    oldRI.removeTrans("SAVED_ONCE");
                    oldRI.removeTrans("MAP_MODIFIED");

                    Boolean bClosing = (Boolean)oldRI.getTrans("MAP_IS_CLOSING");
                    oldRI.removeTrans("MAP_IS_CLOSING");

                    System.out.println("***>>>            newRI id = "+riNew.getResourceId().toString());

                    // copy the transient values of the old RI over to the new one
                    Enumeration en = oldRI.getTransKeys();

                    // Every non-null transient value moves to the new info, so lock state and
                    // other keys follow the map to its saved location.
                    while(en.hasMoreElements())
                    {
                        java.lang.Object key = en.nextElement();

                        java.lang.Object obj = oldRI.getTrans(key);

                        if(obj != null)
                        {
                            riNew.putTrans(key,obj);
                        }

                    }

                    // Removed from the new info as well, so after the save the map reads as
                    // unmodified and as already saved, whichever info is consulted.
                    riNew.removeTrans("SAVED_ONCE");
                    riNew.removeTrans("MAP_MODIFIED");

                    // The old info gives up its lock keys; a held token is put back on the new
                    // info just below.
                    oldRI.removeTrans("CMVM_LOCK_TOKEN");
                    oldRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");

                    // A held token is kept; a map saved without one, such as a first save or a
                    // Save As to a new place, gets a write-lock request unless it was saved on its
                    // way to closing.
                    if(oLT != null)
                    {
                        riNew.putTrans("CMVM_LOCK_TOKEN",oLT);
                    }
                    else if((bClosing == null) || (bClosing.booleanValue() == false) )
                    {
                        riNew.putTrans("CMVM_REQUESTED_LOCK_TOKEN",1);
                        LockResourceEvt lre = new LockResourceEvt(_thisMod,riNew.getCachedServerId(),riNew.getCachedProjectId(), riNew.getResourceId(),"WRITE_LOCK",null);
                        lre.putTrans("CMVM_LT_RES_ID",riNew);
                        // The lock request carries the map and window of the saving component, the
                        // same context hndlCMapDSChangedEvt attaches.
                        lre.putTrans("CMVM_LT_CMAP",cme._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
                        if(cme._cmapComp.getContainingCoreWnd() != null)
                            lre.putTrans("CMVM_LT_CWND",cme._cmapComp.getContainingCoreWnd()  );

                        System.out.println(">>> CMVM - Requesting a write lock.");

                        try{
                            _core.postModuleEvt(lre);
                        }
                        catch(Exception xcp){ xcp.printStackTrace(); }

                        // As in hndlCMapDSChangedEvt, the EditMode toggle is shown selected while
                        // the lock request is out.
                        if(cwnd != null)
                        {
                            // fix the Toolbar buttons
                            en = cwnd.getToolBarItems();

                            while(en.hasMoreElements())
                            {
                                CoreWnd.ToolbarCompInfo tbci = (CoreWnd.ToolbarCompInfo)en.nextElement();

                                if( tbci.group.equals("EditMode") )
                                {
                                    ((javax.swing.JButton)tbci.comp).setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    try
                    {
                        // From here on the map belongs to the returned info, including its
                        // possibly new id.
                        cm.setResourceInfoRef(riNew);
                        cm.setIdToNewId(riNew.getResourceId());
                        riNew.cacheResourceRef(cm);
                    }
                    catch(Exception xcp)
                    {
                        System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
                        System.out.println("stack trace in CMapViewerMod::MapSaveAs");
                        xcp.printStackTrace();
                    }

                    if(cwnd != null)
                    {
                        if(cwnd instanceof ResourceWnd)
                        {
                            ((ResourceWnd)cwnd).setResourceInfo(riNew);

                            try
                            {
                                // The map now has a saved location, so Find In Views can be
                                // enabled for this window.
                                cwnd.setMenuItemEnableVote(_thisMod,"Edit/FindInViews",true);
                            }
                            catch(InvalidModuleXcp e)
                            {
                                e.printStackTrace();
                            }
                            catch(InvalidMenuItemXcp e)
                            {
                                e.printStackTrace();
                            }

                        }

                        // The title follows the returned name, which differs from the old one
                        // after Save As.
                        cwnd.setTitle(riNew.getResourceName());
                    }
                }
            }
        }
        catch (Exception xcp)
        {
            // Any exception during the synchronous save closes the dialog and becomes the reply's
            // error.
            if(cpd != null)
            {
                cpd.setVisible(false);
                cpd.dispose();
            }

            savedReply._xcp = xcp;
        }

        // After a failure the map is pointed back at its old info and id, so nothing refers to the
        // failed target.
        if(savedReply._xcp != null)
        {
            try
            {
                cm.setResourceInfoRef(oldRI);
                cm.setIdToNewId(oldRI.getResourceId());
                oldRI.cacheResourceRef(cm);
            }
            catch(Exception xcp)
            {
                System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
                System.out.println("stack trace in CMapViewerMod::MapSaveAs");
                xcp.printStackTrace();
            }


            savedReply._xcp.printStackTrace();

            String[] options  = { (_i18N.getString("Save_Error_Dialog_Yes_Text")),
                                  (_i18N.getString("Save_Error_Dialog_No_Text")) };

            // Without a window no dialog is shown and NO_OPTION falls to the default case, so the
            // error is simply returned.
            int iRetValue =  JOptionPane.NO_OPTION;

            if(cwnd != null)
                iRetValue =  CoreOptionPane.showMessage(cwnd, _i18N.getString("Save_Error_Dialog_Title",args),
                                                        _i18N.getString("Save_Error_Dialog_Message"),
                                                        options,
                                                        _i18N.getString("Save_Error_Dialog_Yes_Text"));

            switch(iRetValue)
            {
                case 0:{ // Save As
                            // Choosing Save As hands over to MapSaveAs, whose inner MapSave call,
                            // or its cancel step, answers cme; this call does not answer it again.
                            return MapSaveAs(cm,ri,cwnd,cme);
                       }
                default:{
                         }
            }

        }

        // Success, or a failure the user did not turn into Save As, is answered here; the reply
        // carries the component and name from cme.
        if(cme != null)
        {
            cme.reply(savedReply);
        }

        return savedReply;

    }

    /**
     * Asks for a target location, unless the info carries NODIALOG, and then saves there. It
     * returns null when the user cancels, and cme then gets a reply carrying an exception.
     */
    public CMapMapSavedEvt MapSaveAs(ConceptMap cm,ResourceInfo ri,CoreWnd cwnd,CMapSaveMapEvt cme)
    {
        // The folder fetcher is handed to the save dialog to browse locations.
        FolderFetcher ff = new FolderFetcher(_core,this);

        // Empty strings are the defaults for the dialog fields when no user info is stored.
        String author = "";
        String org    = "";
        String email  = "";

        CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
        UserInfo    userInfo = UserInfo.getUserInfo(cmapSettings);

        if(userInfo != null)
        {
            author = userInfo.getName();
            org    = userInfo.getOrganization();
            email  = userInfo.getEmail();
        }

        ResourceInfo OriginalResInfo  = cm.getResourceInfoRef();

        // bNewMap is taken from the map's current info, which can differ from ri; SAVED_ONCE is
        // copied onto ri, the info the dialog receives.
        Integer iSavedOnce = (Integer)OriginalResInfo.getTrans("SAVED_ONCE");
        boolean bNewMap = ((iSavedOnce != null) && (iSavedOnce.intValue() == 0));

        if(iSavedOnce != null)
        {
            ri.putTrans("SAVED_ONCE",iSavedOnce);
        }

        // display the dialog box
        SaveCMapDialog sdlg = null;
        ResourceInfo   newRI = null;

        // Any value under NODIALOG, whatever it is, skips the dialog and saves under ri exactly as
        // given.
        boolean noDialog = (ri.getTrans("NODIALOG") != null);

        if(noDialog)
        {
            newRI = ri;
        }
        else
        {
            sdlg = new SaveCMapDialog(ff,ri,author,org,email,cwnd);
            sdlg.setTitle(_i18N.getString("SaveMapAs_Dialog_Title"));

            System.out.println("***>>> OrigResInfo = "+OriginalResInfo);
            System.out.println("***>>>          ri = "+ri);
            System.out.println("***>>> OrigResInfo.rid = "+OriginalResInfo.getResourceId());
            System.out.println("***>>>          ri.rid = "+ri.getResourceId());

            // let the user choose where to save the map
            int saveDialogResult = sdlg.showDlg();
            // Cancel answers cme with an exception-bearing reply, so callers waiting on a
            // CMapMapSavedEvt learn that nothing was saved.
            if (saveDialogResult == SaveCMapDialog.CANCEL_SELECTED)
            {
                if(cme != null)
                {
                    CMapMapSavedEvt cancelReply = new CMapMapSavedEvt(this);
                    cancelReply._cmapComp = cme._cmapComp;
                    cancelReply._name     = cme._name;
                    cancelReply._xcp      = new Exception("Save As was cancelled");
                    cme.reply(cancelReply);
                }
                return null; // cancel was selected
            }
            newRI = sdlg.getResultingResourceInfo();
        }


        System.out.println("***>>>       newRI = "+newRI);
        System.out.println("***>>>       newRI.rid = "+newRI.getResourceId());


        boolean bGotNewLock = false;
        Object oLtOrig = OriginalResInfo.getTrans("CMVM_LOCK_TOKEN");

        boolean bNeedNewLock = true;
        boolean bOverwrite = true;

        // A new map always needs a fresh lock and overwrite mode; an existing map keeps its lock
        // only when the target is the same resource on the same server.
        if(bNewMap == false)
        {
            // need to check bNeedNewLock condition
            if((newRI.getResourceId().toString().equals(OriginalResInfo.getResourceId().toString())) &&
               (newRI.getCachedServerId().toString().equals(OriginalResInfo.getCachedServerId().toString())) )
            {
                // Same resource and server, for example saving map m1 on server s1 again as m1 on
                // s1, so the save runs without overwrite and keeps the original LockToken;
                // choosing m2 instead leaves both flags true.
                bNeedNewLock = false;
                bOverwrite = false;
                if(oLtOrig != null && oLtOrig instanceof LockToken)
                {
                    // no reason to release this one
                    System.out.println("***>>>   retaining the old lock!!!");
                    newRI.putTrans("CMVM_LOCK_TOKEN",(Object)oLtOrig);
                }
                System.out.println("***>>>    bOverwrite = false");
                System.out.println("***>>>  bNeedNewLock = false");
            }
        }
        System.out.println("***>>>     oLtOrig = "+oLtOrig);
        // bGotNewLock is true whenever there is no original token or a new lock is needed;
        // together with the test below, the original token is released exactly when it exists and
        // a new lock is needed.
        if((oLtOrig == null)  || bNeedNewLock )
        {
            bGotNewLock = true;
        }

        if( bGotNewLock && (oLtOrig!=null))
        {
            System.out.println(">>> CMVM -   Saving as a different Map so need to release original token");
            UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod);

            // As elsewhere, a ResourceReference marker supplies its own project id, and a
            // LockToken uses the project cached on the original info.
            if(oLtOrig instanceof ResourceReference)
            {
                ulre._serverId	 = ((ResourceReference)oLtOrig).getServerId();
                ulre._folderId	 = ((ResourceReference)oLtOrig).getProjectId();
                ulre._resourceId = ((ResourceReference)oLtOrig).getResourceId();
            }
            else
            {
                ulre._serverId     = ((LockToken) oLtOrig ).getServerId();
                ulre._folderId     = OriginalResInfo.getCachedProjectId();
                ulre._resourceId   = ((LockToken) oLtOrig ).getResourceId();
            }

            System.out.println(">>> CMVM -   2. Releasing lockToken = "+oLtOrig);

            try{
                _core.postModuleEvt( ulre );
            }
            catch(Exception xcp){ xcp.printStackTrace(); }

            // The original info drops its lock keys so close and release paths do not unlock it a
            // second time.
            OriginalResInfo.removeTrans("CMVM_LOCK_TOKEN");
            OriginalResInfo.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");

            oLtOrig = null;
        }

        ObjectId  sid = newRI.getCachedServerId();
        ObjectId  fid = newRI.getCachedProjectId();

        // MapSave sends any retained token with the save and, without one, requests a write lock
        // on the new target afterwards.
        return MapSave(cm,newRI,cwnd,cme,bOverwrite);
    }


    //*********************************************
    //**** Methods of ResourceViewer Interface ****
    //*********************************************

    @Override
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter progressListener, String viewHint, Hashtable viewObjects)
    {
        // Building a view from a URL or from a MIME type is not supported and yields null; only
        // the ResourceInfo and reader variants build one.
        return null;
    }
    @Override
    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects)
    {
        return null;
    }
    @Override
    public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mt, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects)
    {
        return null;
    }
    @Override
    public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects)
    {
        // Anything other than a ConceptMap yields null. Otherwise a layer manager gets one
        // CMapComponent as its only layer, sized to the map's canvas, and a
        // CMapRegisterListenersEvt is posted so other modules can attach to the component; if that
        // post fails, no view is returned.
        if(!(resource instanceof ConceptMap)) return null;

        LayerManagerComponent lmc = new LayerManagerComponent();
        ConceptMap cm = (ConceptMap)resource;

        // Generates a CMapComponent for the map's selected graphical representation
        CMapComponent cmc = generateCMapComp(cm);
        cmc.setName(_i18N.getString("Default_CMap_Layer_Name"));

        lmc.addLayer(cmc);

        lmc.setSize(cmc.getGraphicalConceptMapRef().getCanvasWidth() , cmc.getGraphicalConceptMapRef().getCanvasHeight() );

        // register for the appropriate events
        CMapRegisterListenersEvt cme = new CMapRegisterListenersEvt(this);
        cme._cmapComp = cmc;

        try{
                _core.postModuleEvt(cme);
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
            return null;
        }

        return lmc;
    }
    @Override
    public JComponent getComponentWithDisplayedResource(ResourceReader resReader, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects)
    {
        // Reads the info first, then the resource with its parts, and hands both to the Resource
        // variant; any exception is printed and yields null.
        try
        {
            ResourceInfo resInfo = resReader.getResourceInfo();


            Resource res = readResourceWithPartReaders(resReader);

            return getComponentWithDisplayedResource(res, resInfo, progressReporter, viewHint, viewObjects);
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
            return null;
        }
    }
    @Override
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects)
    {
        return null;
    }

    /**
     * When set, getWindowWithDisplayedResource shows new maps in this window instead of creating
     * one; hndlCMapWndClosePolling resets it.
     */
    protected CMapWnd _cwnd = null;

    @Override
    public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo resInfo, ProgressReporter progressReporter, String viewHint, Hashtable viewObjects)
    {
        // Non-map resources are left to other viewers.
        if(!(resource instanceof ConceptMap)) return null;

        // With a reusable window, the map replaces the visible one through
        // CMapReplaceVisibleMapEvt, the window comes to front, and null is returned because no new
        // window was made.
        if(_cwnd != null)
        {
            CMapReplaceVisibleMapEvt rvm = new CMapReplaceVisibleMapEvt(_thisMod);
            rvm._cmap = (ConceptMap)resource;
            rvm._cmapComp = _cwnd.getCMapComponentInFocus();

            try{
                    _core.postModuleEvt(rvm);
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }

            _cwnd.toFront();

            return null;
        }

        CMapWnd cwnd = null;

        try
        {
            // The window is created through the core by type name; failure yields null.
            cwnd = (CMapWnd)_core.createWnd("CMapWnd",false);
        }
        catch(Exception xcp)
        {   xcp.printStackTrace();
            return null;
        }

        if (cwnd != null )
        {
            String title = resInfo.getResourceName();

            cwnd.setIcon(_icon);

            // The toggle is added in the EditMode group, the group that hndlCMapDSChangedEvt and
            // MapSave search for when marking the window as editing.
            MyEditModeBtn embtn = new MyEditModeBtn();
            cwnd.addToolBarItem( embtn,0,1,0,"EditMode");

            // A map not yet saved opens with the toggle selected, as it needs no lock; a saved map
            // instead gets Find In Views enabled.
            Integer iSavedOnce = (Integer)resInfo.getTrans("SAVED_ONCE");
            if((iSavedOnce != null) && (iSavedOnce.intValue() == 0))
                embtn.setSelected(true);
            else
            {
                // enable the edit/FindInViews item
                try
                {
                    cwnd.setMenuItemEnableVote(this,"Edit/FindInViews",true);
                }
                catch(InvalidModuleXcp e)
                {
                    e.printStackTrace();
                }
                catch(InvalidMenuItemXcp e)
                {
                    e.printStackTrace();
                }
            }

            LayerManagerComponent lmc = new LayerManagerComponent();
            ConceptMap cm = (ConceptMap)resource;

            // Generates a CMapComponent for the map's selected graphical representation
            CMapComponent cmc = generateCMapComp(cm);
            cmc.setName(_i18N.getString("Default_CMap_Layer_Name"));
            // The view hint matches case-insensitively; only this value has an effect.
            if(viewHint != null && viewHint.equalsIgnoreCase("show.initial.background.help"))
                cmc.setShowInitialBackgroundHelp(true);

            lmc.addLayer(cmc);

            // The layer manager takes the canvas size of the map, for example 500 by 500 for the
            // sample map.
            lmc.setSize(cmc.getGraphicalConceptMapRef().getCanvasWidth() , cmc.getGraphicalConceptMapRef().getCanvasHeight() );

            cwnd.setLayerManger(lmc);
            cwnd.setTitle(title);

            // register for the appropriate events
            CMapRegisterListenersEvt cme = new CMapRegisterListenersEvt(this);
            cme._cmapComp = cmc;

            try{
                    // Posting the listener registration is the last step; if it fails, null is
                    // returned although the window has already been built.
                    _core.postModuleEvt(cme);
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
                return null;
            }
        }

        return cwnd;
    }


/**
 * Reads the principal resource, then lets each PartReaderInfo stored under part.Reader.Infos fill
 * its part from the secondary readers. Parts are skipped when either list is missing or there are
 * no secondary readers, and a part that throws is printed while the remaining parts are still
 * read.
 */
public Resource readResourceWithPartReaders(ResourceReader resReader) throws nlk.exception.resio.ResioXcp, java.io.IOException
{
    Resource res = resReader.readResource();

    Vector                     partReaderInfos = ( Vector )resReader.get("part.Reader.Infos");
    java.util.Hashtable secondaryResourceReaders = resReader.getSecondaryResourceReaders();

    if( (partReaderInfos != null) && (secondaryResourceReaders != null) && (!secondaryResourceReaders.isEmpty()) )
    {
        // Part readers run in list order, each adding its data to the same resource object.
        for(int i=0;i<partReaderInfos.size();i++)
        {
            PartReaderInfo pri = ( PartReaderInfo )partReaderInfos.elementAt(i);

            try
            {
                pri.getPartReader().readData(res,secondaryResourceReaders);
            }
            catch(Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
    }

    return res;

}


    /**
     * Reads the resource together with its parts and shows it in a window.
     *@throws GenericXcp
     */
    @Override
    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader, ProgressReporter progressReporter, String viewHint, java.util.Hashtable viewObjects) throws GenericXcp
    {

        // Same order as the component variant: info first, then the resource with its parts.
        try
        {
            ResourceInfo resInfo = resReader.getResourceInfo();

            Resource res = readResourceWithPartReaders(resReader);


            return getWindowWithDisplayedResource(res, resInfo, progressReporter, viewHint, viewObjects);
        }
        catch (nlk.exception.resio.ResioXcp xcp)
        {
            // Resource I/O errors pass through unchanged, while a plain IOException is wrapped in
            // a ResioXcp with code 44 and the original message, matching the declared GenericXcp
            // contract.
            throw xcp;
        }
        catch (IOException e)
        {
            throw new ResioXcp(44,e.getMessage());
        }
    }


    /**
     * Adopts a ResourceInfo the resource manager has just set for a concept map. The first open
     * window whose map has the same resource id and the same non-null cached project and server
     * ids has its old permanent values copied into the new info where missing, and all its
     * transient values copied over, replacing any already there, before the map switches to the
     * new info.
     */
    public void hndlSetResourceInfoRepEvt(SetResourceInfoRepEvt e)
    {
        // if there was an exception then ignore this
        if(e._exception != null) return;

        // only concept maps are handled here
        if(e._resourceInfo.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmap/x-storable") == false) return;

        try
        {
            Enumeration en = _core.getAllWndInstances("CMapWnd");

            CMapWnd cwnd = null;
            ResourceInfo ri = null;
            while(en.hasMoreElements())
            {
                cwnd = (CMapWnd)en.nextElement();
                ri   = cwnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

                // All three ids must match, and both cached ids must be non-null on both sides, so
                // a map whose cached ids are null is never matched.
                if( (ri.getResourceId().equals(e._resourceInfo.getResourceId()) &&
                     ((ri.getCachedProjectId() != null) && (e._resourceInfo.getCachedProjectId() != null) && ri.getCachedProjectId().equals(e._resourceInfo.getCachedProjectId()))) &&
                     ((ri.getCachedServerId() != null) && (e._resourceInfo.getCachedServerId() != null) && ri.getCachedServerId().equals(e._resourceInfo.getCachedServerId())))
                {
                    // copy over the info and then set the new RI to the CMapComponent's Wrapped ConceptMap
                    java.util.Enumeration keys = ri.getKeys();

                    // putIfNotThere keeps the new values and only fills gaps from the old info.
                    while(keys.hasMoreElements())
                    {
                        java.lang.Object obj = keys.nextElement();
                        e._resourceInfo.putIfNotThere(obj.toString(), ri.get(obj.toString()));
                    }

                    // Transient values always overwrite, so lock and save state survive the swap.
                    keys = ri.getTransKeys();

                    while(keys.hasMoreElements())
                    {
                        java.lang.Object obj = keys.nextElement();
                        e._resourceInfo.putTrans(obj.toString(), ri.getTrans(obj.toString()));
                    }

                    cwnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().setResourceInfoRef(e._resourceInfo);

                    // Only the first matching window is updated.
                    return;
                }
            }

        }
        catch(Exception xcp)
        {   xcp.printStackTrace();    }

    }

    /**
     * Puts another map into an existing component. When both maps name the same server, project
     * and resource, the old lock state moves to the new info; otherwise the old lock is released.
     * Selected entities are deselected and announced, the graphical map is swapped and redrawn,
     * the window adopts the new info and title, and the event is answered.
     */
    public void hndlReplaceVisibleMapEvt(CMapReplaceVisibleMapEvt e)
    {
        CMapReplaceVisibleMapRepEvt reply = new CMapReplaceVisibleMapRepEvt(_thisMod);

        // Missing parameters are answered with an error reply rather than thrown, so the requester
        // still receives a reply.
        if(e._cmap == null || e._cmapComp == null)
        {
            reply._xcp = new NullPointerException("Invalid Parameters _cmap or _cmapComp == null");
            e.reply(reply);
            return;
        }

        GraphicalConceptMap gcm = (GraphicalConceptMap)e._cmap.getSelectedGraphicalRepRef();

        if(gcm == null)
        {
            reply._xcp = new NullPointerException("No GraphicalConceptMap for _cmap");
            e.reply(reply);
            return;
        }

        ResourceInfo riOld = e._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        // The comparison key joins server, project and resource id with colons, for example
        // s1:f1:m1; all three ids must be non-null on both infos or toString throws.
        String sRiOld  = riOld.getCachedServerId().toString() + ":" +
                         riOld.getCachedProjectId().toString() + ":" +
                         riOld.getResourceId().toString();

        ResourceInfo riNew = e._cmap.getResourceInfoRef();

        String sRiNew  = riNew.getCachedServerId().toString() + ":" +
                         riNew.getCachedProjectId().toString() + ":" +
                         riNew.getResourceId().toString();

        Object oLtOld = riOld.getTrans("CMVM_LOCK_TOKEN");
        Integer irt = (Integer)riOld.getTrans("CMVM_REQUESTED_LOCK_TOKEN");

        // Same key, for example s1:f1:m1 on both sides: the new info takes over the held token and
        // the pending-request flag.
        if(sRiOld.equals(sRiNew))
        {
            if(oLtOld != null)
                riNew.putTrans("CMVM_LOCK_TOKEN",oLtOld);

            if(irt != null)
                riNew.putTrans("CMVM_REQUESTED_LOCK_TOKEN" , irt);
        }
        else
        {
            // A different resource: the old token or marker is released and the old info's lock
            // keys are removed; the new map starts with no lock.
            if(oLtOld != null) {

                // release thier lock token
                UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod);
                if(oLtOld instanceof ResourceReference)
                {
                    ulre._serverId	 = ((ResourceReference)oLtOld).getServerId();
                    ulre._folderId	 = ((ResourceReference)oLtOld).getProjectId();
                    ulre._resourceId = ((ResourceReference)oLtOld).getResourceId();
                }
                else
                {
                    ulre._serverId     = ((LockToken)oLtOld).getServerId();
                    ulre._folderId     = riOld.getCachedProjectId();
                    ulre._resourceId   = ((LockToken)oLtOld).getResourceId();
                }

                System.out.println(">>> CMVM -   3. Releasing lockToken = "+oLtOld);

                try{
                    _core.postModuleEvt(  ulre );
                }
                catch(Exception xcp){  xcp.printStackTrace(); }

                riOld.removeTrans("CMVM_LOCK_TOKEN");
                riOld.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
            }
        }

        // The selection is copied before it is cleared so the deselection event can list what was
        // selected.
        Enumeration en = e._cmapComp.getSelectedGraphicalEntitys();
        Vector vDeselected = new Vector();
        while(en.hasMoreElements())
        {
            vDeselected.add(en.nextElement());
        }

        if(!vDeselected.isEmpty())
        {
            e._cmapComp.unSelectAllGraphicalEntitys();

            // The event names the component and the list of entities, with no single entity.
            CMapVectorOfEntitiesDeselectedEvt cmde = new CMapVectorOfEntitiesDeselectedEvt(_thisMod);
            cmde._vEntities = vDeselected;
            cmde._ge    = null;

            cmde._cmapComp = e._cmapComp;

            try
            {
                _core.postModuleEvt(cmde);
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }

        // The swap happens only after the deselection notice, so listeners still see the old map's
        // entities as they were.
        e._cmapComp.setGraphicalConceptMap( gcm );

        // update everyone
        e._cmapComp.redrawAll();


        // update the window
        CMapWnd cwnd = (CMapWnd)e._cmapComp.getContainingCoreWnd();

        // The window is updated only when the component has a containing window.
        if( (cwnd != null) && (riNew != null) )
        {
            String title = riNew.getResourceName();

            if(cwnd instanceof ResourceWnd)
                ((ResourceWnd)cwnd).setResourceInfo(riNew);

            cwnd.setTitle(title);
        }

        reply._cmapComp = e._cmapComp;
        e.reply(reply);
    }


    /**
     * The component wraps the map's selected graphical representation and is linked back to this
     * module as its viewer.
     */
    protected CMapComponent generateCMapComp(ConceptMap cm)
    {
        GraphicalConceptMap gcm = (GraphicalConceptMap)cm.getSelectedGraphicalRepRef();
        CMapComponent cmc = new CMapComponent(gcm);

        cmc.setViewerModule(this);

        return cmc;
    }


    /**
     * A typesafe way to post CMapEvt values of all kinds.
     * @param evt the event to post
     */

    public void postModuleEvent(CMapEvt evt)
    {
        // Both core exceptions are printed and swallowed, so callers cannot tell whether the event
        // was delivered.
        try
        {
            _core.postModuleEvt(evt);
        }
        catch (EvtHandlersFailedXcp e)
        {
            e.printStackTrace();
        }
        catch (InvalidParameterXcp e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Runs the exit prompts: each unsaved window is asked in order, and the first Cancel or failed
     * save stops the loop without terminating. A window whose info lookup throws is skipped. When
     * every window has been answered, the core is told to terminate and any exception from that is
     * ignored.
     */
    protected class  HNDLCMapChangedAndExitingDLG extends Thread
    {

        @Override
        public void run()
        {
           if( _vUnsavedMaps != null && !_vUnsavedMaps.isEmpty())
           {
               for(int i = 0 ; i < _vUnsavedMaps.size(); i++)
               {
                   try
                   {
                       CMapWnd wnd  = (CMapWnd)_vUnsavedMaps.elementAt(i);
                       ResourceInfo ri  = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

                       if(RequestChangesBeSaved(wnd,ri) == false)
                       {
                           return;
                       }
                   }
                   catch(Exception xcp)
                   {
                       xcp.printStackTrace();
                   }
               }
               try{  _core.terminate();  }
               catch(Exception xcp){  }
               return;
           }

        }
        /**
         * Filled by okToTerminate before start; holds CMapWnd instances.
         */
        public Vector _vUnsavedMaps = null;
    }



    /**
     * Runs the save prompt for a single closing window; the result is not used, so Cancel simply
     * leaves the window open.
     */
    protected class  HNDLCMapChangedDLG extends Thread
    {

        @Override
        public void run()
        {
           RequestChangesBeSaved(_wnd,_ri);
        }

        /**
         * Both are set by hndlCMapWndClosePolling before the thread starts.
         */
        public CMapWnd      _wnd;
        public ResourceInfo _ri;
    }

    /**
     * Saves in the background every open map that is modified, has a stored copy, is not closing
     * and is not being prompted about. For example MAP_MODIFIED 1 with SAVED_ONCE absent is saved,
     * while SAVED_ONCE 0 is skipped because that save would open the Save As dialog. Each save
     * waits for its reply before the next window is handled, and errors are printed per map
     * without stopping the loop.
     */
    public void hndlAutoSaveNowEvt(AutoSaveNowEvt asne)
    {
            Enumeration en = null;
            
            try
            {
                en = _core.getAllWndInstances("CMapWnd");
            }
            catch(Exception e)
            {
                en = null;
            }

            // No window list, or an empty one, means there is nothing to save.
            if(en == null) return;
                
            if(!en.hasMoreElements()) { return; }
            
            CMapWnd wnd = null;
            ResourceInfo ri  = null;
            
            while(en.hasMoreElements())
             {
                 try
                 {
                     wnd = (CMapWnd)en.nextElement();
                     ri  = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                     
                     Boolean bClosing  = (Boolean)ri.getTrans("MAP_IS_CLOSING");
                     if((bClosing == null) || (bClosing.booleanValue() == false))
                     {

                         Integer iModified    = (Integer)ri.getTrans("MAP_MODIFIED");
                         Integer iSavedOnce   = (Integer)ri.getTrans("SAVED_ONCE");
                     
                         // PROMPTING_USER_TO_SAVE and MAP_IS_CLOSING are set by
                         // RequestChangesBeSaved, so a map the user is being asked about, or one
                         // already saving on close, is left alone.
                         Boolean promptingUserToSave = (Boolean)ri.getTrans("PROMPTING_USER_TO_SAVE");
                         if(promptingUserToSave == null) promptingUserToSave = false;
                     
                         Boolean mapClosing = (Boolean)ri.getTrans("MAP_IS_CLOSING");
                         if(mapClosing == null) mapClosing = false;
                     
                     
                     
                         if(!promptingUserToSave && (!mapClosing) && ((iModified != null) && (iModified.intValue() == 1)) && 
                            ( ( (iSavedOnce == null)|| (iSavedOnce != null && (iSavedOnce.intValue() != 0) ) ) )) 
                         
                         {
                             try
                             {
                                 // _bBackground makes MapSave skip the progress dialog; the canvas
                                 // is shrunk to fit before the save request goes out.
                                 CMapSaveMapEvt sme = new CMapSaveMapEvt(_thisMod);
                                 sme._cmapComp = wnd.getCMapComponentInFocus();
                                 sme._cmapComp.shrinkCanvasToFit();
                                 sme._bBackground = true;
            
                                 try
                                 {
                                     // The save event goes through the core and is handled by
                                     // hndlCMapSaveEvts, which may first wait for a lock before
                                     // MapSave replies.
                                     EventSynchronizer es = new EventSynchronizer(_core,this,sme,new CMapMapSavedEvt(),-1,1);
                                     es.go(0,17);
                                     final CMapMapSavedEvt savedReply = (CMapMapSavedEvt)es.getReplyEvent();
                             
                                     if(savedReply._xcp != null)
                                     {
                                         System.out.println(">>> CMVM - Error trying to save the map 1.");
                                         savedReply._xcp.printStackTrace();
                                     }
                                 }
                                 catch(Exception xcp)
                                 {
                                     System.out.println(">>> CMVM - Error trying to save the map 2.");
                                     xcp.printStackTrace();
                                 }
               
                            }
                            catch(Exception xcp)
                            {
                                System.out.println(">>> CMVM - Error trying to save the map 3.");
                                xcp.printStackTrace();
                            }
                        }
                     
                     }// if bClosing
                 }
                 catch(Exception xcp)
                 {
                     xcp.printStackTrace();
                 }
             }
             return;
         }


/**
 * RequestChangesBeSaved
 * Displays a dialog asking if a map should be saved, not saved, or cancel the close.
 */

public boolean RequestChangesBeSaved(CMapWnd wnd,ResourceInfo ri)
{
     // Set for the whole time the dialog is open so auto-save skips this map; each answer removes
     // it again.
     ri.putTrans("PROMPTING_USER_TO_SAVE",new Boolean(true));

     String args[] = { ri.getResourceName() };
     String[] options  = { (_i18N.getString("Save_Changes_Dialog_Yes_Text")),
                           (_i18N.getString("Save_Changes_Dialog_No_Text")),
                           (_i18N.getString("Save_Changes_Dialog_Cancel_Text")) };

     wnd.toFront();

     // Option 0 is Save, option 1 is Not Save, and anything else, Cancel or a closed dialog, keeps
     // the window open.
     int iRetValue =  CoreOptionPane.showMessage(wnd, _i18N.getString("Save_Changes_Dialog_Title"),  _i18N.getString("Save_Changes_Dialog_Message",args), options, _i18N.getString("Save_Changes_Dialog_Yes_Text"));

     switch(iRetValue)
     {
        case 0:{ // Save
                    // The save is started here as an event, exactly like the menu Save, so it
                    // takes the normal lock and Save As routes.
                    CMapSaveMapEvt sme = new CMapSaveMapEvt(_thisMod);
           
                    sme._cmapComp = wnd.getCMapComponentInFocus();
  
                    sme._cmapComp.shrinkCanvasToFit();

                    // MAP_IS_CLOSING stops MapSave from requesting a new write lock after the
                    // save; on a failed save it is removed again so the map behaves as open.
                    ri.putTrans("MAP_IS_CLOSING",new Boolean("true"));
                    ri.removeTrans("PROMPTING_USER_TO_SAVE");

                    try
                    {
                        EventSynchronizer es = new EventSynchronizer(_core,this,sme,new CMapMapSavedEvt(),-1,1);
                        es.go(0,17);
                        final CMapMapSavedEvt savedReply = (CMapMapSavedEvt)es.getReplyEvent();

                        // A save error, including a cancelled Save As, is thrown into the catch
                        // below and the window stays open.
                        if(savedReply._xcp != null) throw savedReply._xcp;
                        
                        // The info is read from the reply's component because the save may have
                        // moved the map onto a new ResourceInfo.
                        final ResourceInfo ri2 = savedReply._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

                        Object  oLT  = ri2.getTrans("CMVM_LOCK_TOKEN");
                   
                        if( oLT  != null )
                        {					
                            // release thier lock token
                            UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod);
               
                            // A ResourceReference marker supplies its own project id; a LockToken
                            // uses the project cached on the saved info.
                            if(oLT instanceof ResourceReference)
                            {
                                ulre._serverId     = ((ResourceReference)oLT).getServerId();
                                ulre._folderId     = ((ResourceReference)oLT).getProjectId();
                                ulre._resourceId   = ((ResourceReference)oLT).getResourceId();
                            }
                            else
                            {
                                ulre._serverId     = ((LockToken) oLT ).getServerId();
                                ulre._folderId     = ri2.getCachedProjectId();
                                ulre._resourceId   = ((LockToken)oLT).getResourceId();
                            }
               
                            System.out.println(">>> CMVM -   4. Releasing lockToken = "+oLT);

                            try{
                                   _core.postModuleEvt(  ulre );
                               }
                            catch(Exception xcp) {  xcp.printStackTrace(); }
               
               
                            ri2.removeTrans("CMVM_LOCK_TOKEN");
                            ri2.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                        }
                        // The map is saved and its lock released, so the window can go; true tells
                        // the exit thread to continue with the next window.
                        _core.destroyWnd(wnd);
                        return true;
                    }
                    catch(Exception xcp)
                    {
                        System.out.println(">>> CMVM - Error Saving Cmap");
                        xcp.printStackTrace();
                        ri.removeTrans("MAP_IS_CLOSING");
                        // False stops the exit thread, so the program does not terminate after a
                        // failed save.
                        return false;
                    }
               }
       case 1:{ // Not Save

                    // clear both provitional marks
                    ri.removeTrans("SAVED_ONCE");
                    // With MAP_MODIFIED removed before destroyWnd, the unsaved-changes check in
                    // hndlCMapWndClosePolling lets the window close if it runs for it.
                    ri.removeTrans("MAP_MODIFIED");
                    ri.removeTrans("PROMPTING_USER_TO_SAVE");

                    // release the Lock Token
                    try{
                        Object  oLT  = ri.getTrans("CMVM_LOCK_TOKEN");
                        if( oLT  != null )
                        {
                            // release thier lock token
                            UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod);
                            if(oLT instanceof ResourceReference)
                            {
                                ulre._serverId	 = ((ResourceReference)oLT).getServerId();
                                ulre._folderId	 = ((ResourceReference)oLT).getProjectId();
                                ulre._resourceId = ((ResourceReference)oLT).getResourceId();
                            }
                            else
                            {
                                ulre._serverId     = ((LockToken)oLT).getServerId();
                                ulre._folderId     = ri.getCachedProjectId();
                                ulre._resourceId   = ((LockToken)oLT).getResourceId();
                            }

                            System.out.println(">>> CMVM -   5. Releasing lockToken = "+oLT);

                            try{
                                _core.postModuleEvt( ulre );
                            }
                            catch(Exception xcp){ xcp.printStackTrace(); }


                            // Both lock keys are removed after the unlock is posted, as in the
                            // other release paths.
                            ri.removeTrans("CMVM_LOCK_TOKEN");
                            ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                        }

                        // close the window
                        _core.destroyWnd(wnd);

                    }
                    catch(Exception xcp) { xcp.printStackTrace(); }

                    // Not Save counts as answered even if releasing or closing threw, so the exit
                    // thread moves on.
                    return true;
               }
       default:{
                    // Cancel or a closed dialog leaves everything as it was apart from the
                    // prompting flag.
                    ri.removeTrans("PROMPTING_USER_TO_SAVE");
                    return false;
               }
     }
}


    /**
     * Borderless icon button that opens the folder containing the window's resource, running the
     * same lookup as the Find In Views menu item.
     */
    public class MyOpenContainingFolderBtn extends JButton implements ActionListener
    {
        public MyOpenContainingFolderBtn()
        {
            setIcon(openFolderIcon);

            setBorderPainted(false);
            setFocusPainted(false);
            setRolloverEnabled(false);
            setContentAreaFilled(false);
            setText(null);
            setIconTextGap(0);
            setToolTipText( _i18N.getString("OpenContainingView") );

            // The button is fixed at the icon size plus 4 pixels in each direction, for example 20
            // by 20 for a 16 by 16 icon, with minimum, maximum and preferred sizes all equal.
            Dimension d = new Dimension(0,0);
            d.width = openFolderIcon.getIconWidth() + 4;
            d.height = openFolderIcon.getIconHeight() + 4;


            setMinimumSize(d);
            setMaximumSize(new Dimension(d));
            setPreferredSize(new Dimension(d));

            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The resource window is found through the top-level CoreFrame; clicks in any other
            // kind of window do nothing.
            Object anc = getTopLevelAncestor();

            if( !(anc instanceof CoreFrame) ) return;

            CoreWnd cwnd = ((CoreFrame)anc).getParentCoreWnd();

            if(!(cwnd instanceof ResourceWnd)) return;

            ResourceInfo ri  = ((ResourceWnd)cwnd).getResourceInfo();

            // As with the menu item, the lookup runs on a daemon thread so the event-dispatch
            // thread is not held up.
            Thread thrd = new Thread( new OpenContainingViewRunnable(ri,(ResourceWnd)cwnd) );
            thrd.setDaemon(true);
            thrd.start();
        }
    }


      /**
     * The toggle button that on the CMapWnd that allows the user to enter and
     * exit Edit mode.
     */
    public class MyEditModeBtn extends JButton implements ActionListener, ChangeListener
    {
        /**
         * A plain JButton whose selected state is set in code: selected shows the edit icon and
         * means an edit lock is held or being requested, unselected shows the browse icon.
         */
        public MyEditModeBtn()
        {
            setIcon(browseModeIcon);
            setSelectedIcon(editModeIcon);

            setBorderPainted(false);
            setFocusPainted(false);
            setRolloverEnabled(false);
            setContentAreaFilled(false);
            setText(null);
            setIconTextGap(0);
            setToolTipText( _i18N.getString("GetEditLock") );

            Dimension d = new Dimension(0,0);
            // Sized from the edit icon, 4 pixels larger each way, with minimum, maximum and
            // preferred sizes all equal.
            d.width = editModeIcon.getIconWidth() + 4;
            d.height = editModeIcon.getIconHeight() + 4;

            setMinimumSize(d);
            setMaximumSize(new Dimension(d));
            setPreferredSize(new Dimension(d));

            addActionListener(this);
            addChangeListener(this);
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // The tooltip tracks the selected state, offering to release the lock when selected
            // and to get one otherwise.
            JButton   btn = (JButton)e.getSource();
            String toolTip = "";

            if(btn.isSelected())
                   toolTip = _i18N.getString("ReleaseEditLock");
            else
                    toolTip = _i18N.getString("GetEditLock");

            btn.setToolTipText(toolTip);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Toggles the edit lock of the map in the window's focused component.
            Object anc = getTopLevelAncestor();
            if( !(anc instanceof CoreFrame) ) return;

            CoreWnd cwnd = ((CoreFrame)anc).getParentCoreWnd();
            if(!(cwnd instanceof CMapWnd)) return;

            CMapComponent cmc = ((CMapWnd)cwnd).getCMapComponentInFocus();

            // Clicks are acted on only while getEditMode returns 0.
            if(cmc.getEditMode() != 0) return;

            ResourceInfo ri = null;
            try{
                ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            }
            catch(Exception e1) { ri = null; }

            // Without ResourceInfo the button is just shown selected and nothing is requested.
            if(ri == null)
            {
                this.setSelected(true);
                return;
            }

            Integer ISavedOnce = (Integer)ri.getTrans("SAVED_ONCE");
            Object  oLT        = ri.getTrans("CMVM_LOCK_TOKEN");
            Integer IRLT       = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");

            // A map not yet saved needs no lock, so the button stays selected and nothing is sent.
            if((ISavedOnce != null) && (ISavedOnce.intValue() == 0 ) )
            {
                this.setSelected(true);
                return;
            }
            // A lock request is already waiting for its reply, so the click is ignored.
            if(IRLT  != null) return;

            if( oLT  != null )
            {
                // A ResourceReference marker cannot be released from here, so the click is
                // ignored.
                if(!(oLT instanceof LockToken)) return;
                // release thier lock token
                this.setSelected(false);

                System.out.println(">>> CMVM -   1. Releasing Old lockToken = "+oLT);

                UnlockResourceEvt ulre = new UnlockResourceEvt(_thisMod,((LockToken)oLT).getServerId(),ri.getCachedProjectId(), ((LockToken)oLT).getResourceId(),null);

                try{
                    _core.postModuleEvt(ulre);
                    ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                    ri.removeTrans("CMVM_LOCK_TOKEN");
                   }
                catch(Exception xcp){ xcp.printStackTrace(); }

            }

            else
            {
                // No token yet: the button is selected and the request is flagged as pending
                // before ANY_LOCK is posted.
                this.setSelected(true);
                ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN" , 1 );

                LockResourceEvt grle= new LockResourceEvt(_thisMod,ri.getCachedServerId(),ri.getCachedProjectId(),ri.getResourceId(),"ANY_LOCK",null);

                // The same three context keys as the other lock requests, so hndlGetResLockRepEvt
                // can find the info, map and window.
                grle.putTrans("CMVM_LT_RES_ID",ri);
                grle.putTrans("CMVM_LT_CMAP",  cmc.getGraphicalConceptMapRef().getConceptMapRef());
                grle.putTrans("CMVM_LT_CWND",  cmc.getContainingCoreWnd()  );

                CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
                String localSvrId         = (String)cmapSettings.get("server.id");

                // A map cached on a server other than the server.id in the settings is flagged, so
                // the reply handler shows the collaboration notice.
                if((ri.getCachedServerId() != null) && (localSvrId.equals(ri.getCachedServerId().toString()) == false))
                {
                    grle.putTrans("CMVM_LT_SYNC_COLLAB",1);
                }
                System.out.print(">>> CMVM - Requesting a write or annotate lock.");

                try{
                    _core.postModuleEvt(grle);
                }
                catch(Exception xcp) { xcp.printStackTrace();  }
            }
        }
    }



    /**
     * Opens the folder-browser view of the folder that holds a resource, using two synchronous
     * requests: the first finds the folder path to the resource on its server, the second asks for
     * that folder to be shown. Each failure shows the Unable_To_Open dialog and beeps.
     */
    public class OpenContainingViewRunnable implements Runnable
    {
        public OpenContainingViewRunnable(ResourceInfo ri, ResourceWnd resWnd)
        {
            _ri = ri; _resWnd = resWnd;
        }



        @Override
        public void run()
        {
            if(_ri == null) return;

            System.out.println("***>>> Need to show the folder containing "+_ri.getResourceName());

            // Without a cached server id nothing can be looked up; this case is only logged, with
            // no dialog.
            if(_ri.getCachedServerId() == null)
            {   System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
                if(_ri.getCachedServerId() == null)
                    System.out.println("***>>> ServerId is null.");
                return;
            }
            // The path request passes a null project, so the lookup is made by server and resource
            // id alone, with guest credentials.
            GetResourceInfoPathToResourceEvt griptre = new GetResourceInfoPathToResourceEvt (_thisMod,_ri.getCachedServerId(),null,_ri.getResourceId(),"guest","guest");

            GetResourceInfoPathToResourceRepEvt repEvt1 = null;

            try
            {
                EventSynchronizer eventSync = new EventSynchronizer(_core,_thisMod);
                eventSync.addEventToPost(griptre);
                eventSync.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
                eventSync.setNrExpectedReplies(1);
                eventSync.setTimeout(-1);
                eventSync.go(0,17);

                repEvt1 = (GetResourceInfoPathToResourceRepEvt)eventSync.getReplyEvent();
            }
            catch(NoReplyEvtXcp e1)
            {
                e1.printStackTrace();
            }
            catch (InvalidParameterXcp e1)
            {
                e1.printStackTrace();
            }

            // The path must have at least two entries, because the entry at index 1 supplies the
            // project id below.
            if( (repEvt1 == null) || (repEvt1._exception != null) || (repEvt1._folderPath==null) || (repEvt1._folderPath.size() < 2) ) {
                String args[] = { _ri.getResourceName() };
                String[] options  = { (_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text")) };

                CoreOptionPane.showMessage(_resWnd,  _i18N.getString("Unable_To_Open_Error_Dialog_Title",args), _i18N.getString("Unable_To_Open_Error_Dialog_Message"), options, options[0]);

                System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
                Toolkit.getDefaultToolkit().beep();
                if((repEvt1 != null) && (repEvt1._exception != null))
                    repEvt1._exception.printStackTrace();
                return;
            }

            // The folder id from the path is cached on _ri before the second request, which reads
            // it back from _ri.
            _ri.cacheProjectId(  ((ResourceInfo) repEvt1._folderPath.elementAt(1)).getResourceId() );

            ShowContainingFolderEvt evt = new ShowContainingFolderEvt(_thisMod,_ri.getCachedServerId(),_ri.getCachedProjectId(),_ri.getResourceId());

            ShowContainingFolderRepEvt repEvt = null;
            try
            {
                EventSynchronizer eventSync = new EventSynchronizer(_core,_thisMod);
                eventSync.addEventToPost(evt);
                eventSync.addExpectedReplyEvent(new ShowContainingFolderRepEvt());
                eventSync.setNrExpectedReplies(1);
                eventSync.setTimeout(-1);
                eventSync.go(0,17);

                repEvt = (ShowContainingFolderRepEvt)eventSync.getReplyEvent();
            }
            catch(NoReplyEvtXcp e1)
            {
                e1.printStackTrace();
            }
            catch (InvalidParameterXcp e1)
            {
                e1.printStackTrace();
            }

            // A reply with an exception shows the error dialog; when no reply arrived, the
            // exception was printed above and nothing is shown.
            if((repEvt != null) && (repEvt._xcp != null))
            {
                 String args[] = { _ri.getResourceName() };
                 String[] options  = { (_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text")) };

                 CoreOptionPane.showMessage(_resWnd, _i18N.getString("Unable_To_Open_Error_Dialog_Title",args), _i18N.getString("Unable_To_Open_Error_Dialog_Message"), options, options[0]);

                 System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
                 Toolkit.getDefaultToolkit().beep();
                 repEvt._xcp.printStackTrace();
            }

        }

        protected ResourceInfo _ri    = null;
        protected ResourceWnd  _resWnd = null;
    }



 /**
  * Builds the built-in sample map: six concepts and one linking phrase, with connections from the
  * first concept through the phrase to the second, three style sheets, and a 500 by 500 graphical
  * map placing every entity. The four unlinked concepts stand in a column at x 400, y 20 to 140 in
  * steps of 40. Any exception is printed and the map built so far is returned.
  */
 private ConceptMap generateDefaultMap()
 {

            ConceptMap cm = new ConceptMap();
            // The map's ResourceInfo is created with the x-cmap/x-storable type, the type this
            // module registers as viewer for.
            ResourceInfo ri = new ResourceInfo(cm,"Plants","Simple Map","Alex Sample","Alex Sample", new MIMEType("x-cmap","x-storable"));
            cm.setResourceInfoRef(ri);

            DrawingContext dc = new DrawingContext();

            try
            {
                Concept c1 = new Concept("Plants");
                cm.addConceptRef(c1);

                Concept c2 = new Concept("Leaves\nAnd\nRoots.");
                cm.addConceptRef(c2);

                Concept c3 = new Concept("wwwww");
                cm.addConceptRef(c3);

                Concept c4 = new Concept("WWWWW");
                cm.addConceptRef(c4);

                Concept c5 = new Concept("ggygg");
                cm.addConceptRef(c5);

                Concept c6 = new Concept("WgWyWg");
                cm.addConceptRef(c6);

                LinkingPhrase lp1 = new LinkingPhrase("Have");
                cm.addLinkingPhraseRef(lp1);

                // Each connection is registered on both of its end nodes and on the map.
                Connection cn1 = new Connection(c1,lp1);
                c1.addOutgoingConnectionRef(cn1);
                lp1.addIncomingConnectionRef(cn1);
                cm.addConnectionRef(cn1);

                Connection cn2 = new Connection(lp1,c2);
                lp1.addOutgoingConnectionRef(cn2);
                c2.addIncomingConnectionRef(cn2);
                cm.addConnectionRef(cn2);

                // Style Sheets ...............
                ExtColor cTrans = new ExtColor(Color.black);
                cTrans.setTransparent(true);

                StyleSheet ss = new StyleSheet();

                ss.put("nlk.base.graphicallinkingphrase.border.shape",      Integer.valueOf(3));
                ss.put("nlk.base.graphicallinkingphrase.background.color",  cTrans);
                ss.put("nlk.base.graphicalconcept.border.shape",            Integer.valueOf(3));
                ss.put("nlk.base.graphicalconcept.line.thickness",          Integer.valueOf(2));
                ss.put("nlk.base.graphicalconcept.line.type",               Integer.valueOf(4));
                ss.put("nlk.base.graphicalconcept.background.color",        cTrans);

                ss.put("nlk.base.graphicalconnection.line.type",            Integer.valueOf(3));
                ss.put("nlk.base.graphicalconnection.line.style",           Integer.valueOf(4));
                ss.put("nlk.base.graphicalconnection.line.thickness",       Integer.valueOf(5));

                StyleSheet ss2 = new StyleSheet();
                ss2.put("nlk.base.graphicalconcept.line.thickness",         Integer.valueOf(2));
                ss2.put("nlk.base.graphicalconcept.border.shape",           Integer.valueOf(2));
                ss2.put("nlk.base.graphicalconcept.line.type",              Integer.valueOf(5));
                ss2.put("nlk.base.graphicalconcept.background.color",       cTrans);
                ss2.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", Integer.valueOf(5));

                ss2.put("nlk.base.graphicalconcept.background.bitmap.layout", Integer.valueOf(1));

                ss2.put("nlk.base.graphicalconcept.insets",                 new ExtInsets(15,15,15,15));
                ss2.put("nlk.base.graphicalconcept.text.horizontal_alignment", Integer.valueOf(2));
                ss2.put("nlk.base.graphicalconcept.text.vertical_alignment",   Integer.valueOf(4));

                ss2.put("nlk.base.graphicalconnection.line.style",          Integer.valueOf(2));

                StyleSheet ssCM = new StyleSheet();
                ssCM.put("nlk.base.graphicalconnection.direction", Integer.valueOf(3));

                ssCM.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode",            Integer.valueOf(5));
                ssCM.put("nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment", Integer.valueOf(1));
                ssCM.put("nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment",   Integer.valueOf(1));


                // Background images come from class resources through getImageIcon; a null result
                // leaves the image key unset.
                ExtImageIcon eImage = getImageIcon("images"+File.separator+"cloudtile.jpg");

                if(eImage != null)
                    ssCM.put("nlk.base.graphicalconceptmap.background.bitmap", eImage);

                eImage = getImageIcon("images"+File.separator+"snowflake.gif");

                if(eImage != null)
                    ss2.put("nlk.base.graphicalconcept.background.bitmap", eImage);

                // Graphical Reps .............

                GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
                // The canvas size also sets the size of the layer manager in
                // getWindowWithDisplayedResource.
                gcm.setCanvasWidth(500);
                gcm.setCanvasHeight(500);
                gcm.setStyleSheet(ssCM);

                dc.styleSheet = gcm.getStyleSheet();

                GraphicalConcept gc1 = new GraphicalConcept(c1);
                gc1.setX(120);
                gc1.setY(140);
                gc1.setGraphicalConceptMapRef( gcm );
                gc1.setStyleSheet(ss2);
                // Each entity is linked to its graphical form for this graphical map, which is
                // what getSelectedGraphicalRepRef later returns for display.
                c1.addGraphicalRepRef(gcm,gc1);

                GraphicalLinkingPhrase glp1  = new GraphicalLinkingPhrase(lp1);
                glp1.setX(300);
                glp1.setY(300);
                glp1.setGraphicalConceptMapRef( gcm );
                glp1.setStyleSheet(ss);
                lp1.addGraphicalRepRef(gcm,glp1);


                GraphicalConcept gc2 = new GraphicalConcept(c2);
                gc2.setX(400);
                gc2.setY(400);
                gc2.setGraphicalConceptMapRef( gcm );
                gc2.setStyleSheet(ss);
                c2.addGraphicalRepRef(gcm,gc2);


                GraphicalConnection gcn1 = new GraphicalConnection(cn1);
                gcn1.setFirstGraphicalNodeRef(gc1);
                gcn1.setSecondGraphicalNodeRef(glp1);
                gcn1.setFirstNodeConnectionPointPos(6);
                gcn1.setSecondNodeConnectionPointPos(1);
                // Control points shape the connection lines; the second connection gets two of
                // them.
                gcn1.addControlPointRef(new ExtPoint(400,100));
                gcn1.setStyleSheet(ss2);
                cn1.addGraphicalRepRef(gcm,gcn1);


                GraphicalConnection gcn2 = new GraphicalConnection(cn2);
                gcn2.setFirstGraphicalNodeRef(glp1);
                gcn2.setSecondGraphicalNodeRef(gc2);
                gcn2.setFirstNodeConnectionPointPos(5);
                gcn2.setSecondNodeConnectionPointPos(8);
                nlk.base.ExtPoint gcn2PT2 = new nlk.base.ExtPoint(382,500);
                gcn2.addControlPointRef(new nlk.base.ExtPoint(300,400));
                gcn2.addControlPointRef(gcn2PT2);
                gcn2.setStyleSheet(ss);
                cn2.addGraphicalRepRef(gcm,gcn2);


                // A new StyleSheet object is made for the unlinked concepts; the linking phrase,
                // second concept and second connection keep the earlier one.
                ss = new StyleSheet();
                ss.put("nlk.base.graphicalconcept.line.thickness",        Integer.valueOf(2));
                ss.put("nlk.base.graphicalconcept.text.font.name",        "SanSerif");
                ss.put("nlk.base.graphicalconcept.text.font.size",        Integer.valueOf(12));

                GraphicalConcept gc3 = new GraphicalConcept(c3);
                gc3.setX(400);
                gc3.setY(20);
                gc3.setGraphicalConceptMapRef( gcm );
                gc3.setStyleSheet(ss);
                c3.addGraphicalRepRef(gcm,gc3);

                GraphicalConcept gc4 = new GraphicalConcept(c4);
                gc4.setX(400);
                gc4.setY(60);
                gc4.setGraphicalConceptMapRef( gcm );
                gc4.setStyleSheet(ss);
                c4.addGraphicalRepRef(gcm,gc4);

                GraphicalConcept gc5 = new GraphicalConcept(c5);
                gc5.setX(400);
                gc5.setY(100);
                gc5.setGraphicalConceptMapRef( gcm );
                gc5.setStyleSheet(ss);
                c5.addGraphicalRepRef(gcm,gc5);


                GraphicalConcept gc6 = new GraphicalConcept(c6);
                gc6.setX(400);
                gc6.setY(140);
                gc6.setGraphicalConceptMapRef( gcm );
                gc6.setStyleSheet(ss);
                c6.addGraphicalRepRef(gcm,gc6);

}
catch(Exception xcp)
{
    xcp.printStackTrace();
}

    return cm;
}


    /**
     * Reads a classpath resource, found relative to the CMapWnd class, into a byte array and wraps
     * it in an ExtImageIcon. It polls available() every 50 ms until it is nonzero, allocates that
     * many bytes and fills them with one read. Any exception prints and returns null.
     */
    private static ExtImageIcon getImageIcon(String relFile)
   {
        byte[] imageData = null;

        try
        {
            java.lang.Class resourceClass = Class.forName("nlk.cmap.CMapWnd");
            // get icons out of the archive file
            InputStream inputStream =  resourceClass.getResourceAsStream(relFile);

            if(inputStream != null )
            {
                int iBytes = inputStream.available();
                while( 0 == (iBytes = inputStream.available()) )
                {
                    try
                    {   Thread.sleep(50);   }
                    catch(InterruptedException xcp)
                    {         }
                }

                imageData = new byte[iBytes];
                inputStream.read(imageData);
                inputStream.close();
            }
        }
        catch (Exception e)
        {
            System.out.println("Error: IOException " + e);
            e.printStackTrace();
            return null;
        }

        ExtImageIcon eImage = new ExtImageIcon(imageData);

        return eImage;
    }

}
