/*
 * Adds ontology-editing commands to the host's concept-map and folder-browser windows, and steers
 * drags of ontology items onto a concept map. The host drives it through the Module lifecycle. The
 * constructor publishes the instance in the static _mod and joins the drag-over listeners.
 * initialize stores the Core and builds the localized CodeModHelper. addMenus adds window menu
 * items and popup menus, and addEvtHandlers binds those same path strings and several map and
 * browser events to named handler methods on that helper. Once start-up ends, initCompleted
 * changes one setting and posts events that ask for three ontology MIME types to be ignored, while
 * getDropAction answers each drag-over with copy or no action.
 */
package nlk.code;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndOpenedEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.util.List;

import nlk.resourceManager.ResourceManagerMod;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.MIMEType;
import nlk.code.oc.JTreeOntologyContents;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEventAuthenticator;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.code.CodeTagNodesEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.CMapSettings;
import nlk.util.DragOverListener;

/**
 * Acts as a core module, as an event authenticator that lets every event through, and as the
 * drag-over listener that picks the drop action for ontology flavors.
 */
public class CodeMod implements core.base.Module, CMapEventAuthenticator, DragOverListener {
    public CodeMod() {
        // The static reference always points at the most recently built instance, and it is set
        // before initialize runs. Code that reads _mod early sees _core, _i18N and _codeModHelper
        // still null.
        _mod = this;
        // The listener is added once per construction, so building a second instance would
        // register a second listener.
        CMapListener.addDragOverListener(this);
    }

    /**
     * Must run before addMenus and addEvtHandlers, because both read _i18N or _codeModHelper,
     * which are first assigned here.
     */
    public void	initialize(Core core) throws Exception {
        // Rejects a null core before any field is set, so a failed call leaves the module
        // untouched.
        if (core == null)
            throw new NullPointerException("core");

        _core = core;

        // Internationalized components
        _i18N = new I18N("nlk.code.encodings.CodeMod");
        // The helper receives the bundle built on the line above, so those two steps must stay in
        // this order.
        _codeModHelper = new CodeModHelper(_core, this, _i18N);
        // Style set-up and the part writer registration run only after the helper exists, each
        // once per initialize call.
        CodeStyles.init();
        ResourceManagerMod.addPartWriter(new OntologyPartWriter());
    }

    public String getName() {
        return "CODE module";
    }
    
    public String getVersion() {
        // With the unexpanded keyword (10 characters) the length test fails and the text comes
        // back as is. An expanded "$Revision: X $" is 14 characters long, and substring(11, 12)
        // leaves just "X" by dropping the 11-character prefix and the 2-character " $" suffix.
        String version = "$Revision$";
        // Strip the keyword markers only when the keyword has been expanded
        if (version.length() >= 13)
            version = version.substring(11, version.length() - 2);
        return version;
    }

    public String getDescription() {
        return "The module that implements general interface changes for CODE";
    }

    /**
     * No DS types are registered by this module, so this required hook does nothing.
     */
    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
        // Only the concept popup type is registered here, under the same string that CONCEPT_POPUP
        // holds.
        _core.registerPopupType("CMapWndConceptPopup");
    }

    /**
     * Every path string added here is reused verbatim in addEvtHandlers, so renaming an item means
     * changing both places. The numeric second argument of each params object varies per item, and
     * items sharing a submenu are given rising values in the order they are declared.
     */
    public void addMenus() throws Exception {
        MenuItemParams mip;
        
        // This item and the Clone and Unclone items below are the only window items given a
        // mnemonic and a shortcut key. Both are read from the bundle and converted by SysUtils;
        // the other items pass null instead.
        mip = new MenuItemParams(_i18N.getString("New_Ontology"), 500, 
                                 SysUtils.getKeyCode(_i18N.getString("New_Ontology_Mnemonic")),
                                 SysUtils.getKeyStroke(_i18N.getString("New_Ontology_ShortCutKey")));
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/newOntology", mip);
        
        mip = new MenuItemParams(
                _i18N.getString("Clone"),
                3050,
                SysUtils.getKeyCode(_i18N.getString("Clone_Mnemonic")),
                SysUtils.getKeyStroke(_i18N.getString("Clone_ShortCutKey")));
        _core.addWndMenuItem(this, "CMapWnd", "Edit/clone", mip);

        mip = new MenuItemParams(
                _i18N.getString("Unclone"),
                3060,
                SysUtils.getKeyCode(_i18N.getString("Unclone_Mnemonic")),
                SysUtils.getKeyStroke(_i18N.getString("Unclone_ShortCutKey")));
        _core.addWndMenuItem(this, "CMapWnd", "Edit/unclone", mip);
        // A separator splits Clone and Unclone from the Change submenu that follows it in the
        // CMapWnd Edit menu.
        mip = new MenuSeparatorParams(3100);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/--10--", mip);
        
        // The submenu label "Change" is a literal string, not a bundle lookup, and its four change
        // items plus Show tags are nested under Edit/Change.
        MenuParams mp = new MenuParams("Change", 3200);
        _core.addWndMenu(this, "CMapWnd", "Edit/Change", mp);

        mip = new MenuItemParams(_i18N.getString("Change_To_Class"), 3250, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToClass", mip);

        mip = new MenuItemParams(_i18N.getString("Change_To_Individual"), 3300, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToIndividual", mip);

        mip = new MenuItemParams(_i18N.getString("Change_To_Literal"), 3400, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToLiteral", mip);

        mip = new MenuItemParams(_i18N.getString("Change_To_ThingsWhich"), 3600, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToThingsWhich", mip);

        // The label is written in place rather than looked up in the bundle, so it stays the same
        // in every locale.
        mip = new MenuItemParams("Show tags", 3700, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/showtags", mip);
        
        // Name-this-class and the two connection changes sit directly under Edit, outside the
        // Change submenu.
        mip = new MenuItemParams(_i18N.getString("Name_this_Class"), 3800, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/nameThisClass", mip);

        mip = new MenuItemParams(_i18N.getString("Change_To_Property_Conn"), 3900, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/changeToPropertyConn", mip);

        mip = new MenuItemParams(_i18N.getString("Change_To_Class_Conn"), 3950, null);
        _core.addWndMenuItem(this, "CMapWnd", "Edit/changeToClassConn", mip);        
        
        // Show-in-ontology is added only to the concept popup, not to the multiple-entities popup.
        mip = new MenuItemParams(_i18N.getString("ShowInOntology"), 1550, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "showinontology", mip);

        // One params object is handed to both popups for each item, so the concept popup and the
        // multiple-entities popup list matching entries under the same paths.
        mip = new MenuItemParams(_i18N.getString("Clone"), 1600, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "clone" , mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "clone" , mip);        
        
        mip = new MenuItemParams(_i18N.getString("Unclone"), 1700, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "unclone" , mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "unclone" , mip);        

        // The separator is added to both popups under the same name "--20--".
        mip = new MenuSeparatorParams(2000);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "--20--", mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "--20--", mip);        
        
        mp = new MenuParams("Change", 2050);
        _core.addPopupMenu(this, CONCEPT_POPUP, "Change", mp);
        _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Change", mp);        
        
        mip = new MenuItemParams(_i18N.getString("Change_To_Class"), 2100, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "Change/changeToClass" , mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToClass" , mip);        
        
        mip = new MenuItemParams(_i18N.getString("Change_To_Individual"), 2200, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "Change/changeToIndividual", mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToIndividual", mip);        
        
        mip = new MenuItemParams(_i18N.getString("Change_To_Literal"), 2300, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "Change/changeToLiteral", mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToLiteral", mip);        
        
        mip = new MenuItemParams(_i18N.getString("Change_To_ThingsWhich"), 2400, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "Change/changeToThingsWhich", mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToThingsWhich", mip);        
        
        // The same Show Tags params go to three places: under Change in the concept and
        // multiple-entities popups, and at the top level of the linking-phrase popup, which
        // matches the three handler paths bound later.
        mip = new MenuItemParams("Show Tags", 2500, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "Change/showtags", mip);
        _core.addPopupMenuItem(this, LP_POPUP, "showtags", mip);    
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/showtags", mip);
        
        // Builds a Literal submenu with Type and Lang children; the actual items are then
        // generated from _types and _langs.
        mp = new MenuParams("Literal", 2500);
        _core.addPopupMenu(this,CONCEPT_POPUP,"Literal", mp);
        _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Literal", mp);
        
        mp = new MenuParams("Type", 2501);
        _core.addPopupMenu(this,CONCEPT_POPUP,"Literal/Type", mp);   
        _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Literal/Type", mp);        
        
        mp = new MenuParams("Lang",2550);
        _core.addPopupMenu(this,CONCEPT_POPUP,"Literal/Lang", mp);
        _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Literal/Lang", mp);        
        
        // Each type becomes an item whose id is the full prefixed name, for example
        // "Literal/Type/xsd:string". With 37 entries the second argument runs from 2502 to 2538.
        for (int i=0;i<_types.length;i++) {
            mip = new MenuItemParams(_types[i],2502+i,null);
            _core.addPopupMenuItem(this,CONCEPT_POPUP,"Literal/Type/"+_types[i],mip);
            _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Literal/Type/"+_types[i], mip);            
        }
        // Language items follow the same scheme; the four entries get values 2551 to 2554.
        for (int i=0;i<_langs.length;i++){
            mip = new MenuItemParams(_langs[i],2551+i,null);
            _core.addPopupMenuItem(this,CONCEPT_POPUP,"Literal/Lang/"+_langs[i],mip);
            _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Literal/Lang/"+_langs[i], mip);            
        }
        mip = new MenuItemParams(_i18N.getString("Name_this_Class"), 2700, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "nameThisClass" , mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "nameThisClass" , mip);        
        
        mip = new MenuItemParams(_i18N.getString("Change_To_Property_Conn"), 2800, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "changeToPropertyConn" , mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "changeToPropertyConn" , mip);        

        mip = new MenuItemParams(_i18N.getString("Change_To_Class_Conn"), 2900, null);
        _core.addPopupMenuItem(this, CONCEPT_POPUP, "changeToClassConn" , mip);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "changeToClassConn" , mip);        
        
        // This separator is added only to the multiple-entities popup.
        mip = new MenuSeparatorParams(2800);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "--30--" , mip);
        
        // The New submenu exists only on the popup for an empty map area, and its four items
        // create a class, an individual, a literal or a things-which entity.
        mp= new MenuParams("New", 2810);
        _core.addPopupMenu(this, CMAP_POPUP, "New", mp);
        
        mip = new MenuItemParams(_i18N.getString("New_Class"), 210, null);
        _core.addPopupMenuItem(this, CMAP_POPUP, "New/newClass", mip);

        mip = new MenuItemParams(_i18N.getString("New_Individual"), 220, null);
        _core.addPopupMenuItem(this, CMAP_POPUP, "New/newIndividual", mip);
        
        mip = new MenuItemParams(_i18N.getString("New_Literal"), 230, null);
        _core.addPopupMenuItem(this, CMAP_POPUP, "New/newLiteral", mip);
        
        mip = new MenuItemParams(_i18N.getString("New_ThingsWhich"), 240, null);
        _core.addPopupMenuItem(this, CMAP_POPUP, "New/newThingsWhich", mip);

    }

    /**
     * Needs _codeModHelper from initialize. Before that, every registration below would pass null
     * as the handler object.
     */
    public void addEvtHandlers() throws Exception {
        MenuItemChosenEvt mice;
        // One shared value is passed as the execution type to most registrations below; only the
        // copy, paste and dropped-object handlers pass 5 instead.
        int execTypeNonSwing = 17;
        // Each registration names its handler as a method name string on _codeModHelper, so a
        // renamed helper method must be renamed here as well.
        _core.registerForModuleEvt(this, new CMapCopyEntityEvt(), _codeModHelper, "hndlCopy", 5);
        _core.registerForModuleEvt(this, new CMapEntityAddedEvt(),    _codeModHelper, "hndlPasteFromClipboard", 5);
        // This is the only window-level event binding; it reacts to a CMapWnd being opened.
        _core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), _codeModHelper, "hndlCMapWndOpened", execTypeNonSwing);

        _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(), _codeModHelper, "hndlEntityTextModifiedEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new CMapEntityStylesAddedEvt(), _codeModHelper, "hndlEntityStylesAddedEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), _codeModHelper, "hndlViewNodeSelectedEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), _codeModHelper, "hndlViewNodeDeselectedEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new CMapAddConceptEvt(), _codeModHelper, "hndlCMapAddConceptEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new CMapMousePressedEvt(), _codeModHelper, "hndlCMapMousePressedEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new CodeTagNodesEvt(), _codeModHelper, "hndlCodeTagNodesEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), _codeModHelper, "hndlEntitySelectionEvt", execTypeNonSwing);
        _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), _codeModHelper, "handleCMapDroppedObjectEvt", 5);
        
        // A single MenuItemChosenEvt instance is reused as the event template for every menu and
        // popup item binding.
        mice = new MenuItemChosenEvt();
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/newOntology", mice, _codeModHelper, "hndlNewOntologyReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/clone", mice, _codeModHelper, "hndlCloneReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/unclone", mice, _codeModHelper, "hndlUncloneReqEvt", execTypeNonSwing);
        // All four Change items share one handler name, as the two connection changes further down
        // do, so the handler itself has to tell the chosen item apart.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Change/changeToClass", mice, _codeModHelper, "hndlTypeChangeReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Change/changeToIndividual", mice, _codeModHelper, "hndlTypeChangeReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Change/changeToLiteral", mice, _codeModHelper, "hndlTypeChangeReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Change/changeToThingsWhich", mice, _codeModHelper, "hndlTypeChangeReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Change/showtags", mice, _codeModHelper, "hndlShowTags", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/nameThisClass", mice, _codeModHelper, "hndlNameClassReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/changeToPropertyConn", mice, _codeModHelper, "hndlConnChangeReqEvt", execTypeNonSwing);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/changeToClassConn", mice, _codeModHelper, "hndlConnChangeReqEvt", execTypeNonSwing);
                

        // Enable voting is registered for the new-ontology item and nine CMapWnd Edit items. The
        // Edit/Change/showtags item gets a handler but no voting entry. Only the folder-browser
        // item is registered with true.
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/newOntology", true);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/clone", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/unclone", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Change/changeToClass", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Change/changeToIndividual", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Change/changeToLiteral", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Change/changeToThingsWhich", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/nameThisClass", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/changeToPropertyConn", false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/changeToClassConn", false);  
        
        // Popup-opening events from the concept and multiple-entities popups both go to one
        // handler.
        _core.registerForPopupEvt(this, CONCEPT_POPUP, new PopupOpeningEvt(), _codeModHelper, "hndlPopupOpeningEvt", execTypeNonSwing);
        _core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupOpeningEvt(), _codeModHelper, "hndlPopupOpeningEvt", execTypeNonSwing);
        
        // Each popup path here must match the path given to addPopupMenuItem in addMenus exactly,
        // including the "Change/" prefix that the linking-phrase showtags item lacks.
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "showinontology", mice, _codeModHelper , "hndlShowInOntology" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "clone", mice, _codeModHelper , "hndlCloneReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "clone", mice, _codeModHelper , "hndlCloneReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "unclone", mice, _codeModHelper , "hndlUncloneReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "unclone", mice, _codeModHelper , "hndlUncloneReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Change/changeToClass", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Change/changeToClass", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Change/changeToIndividual", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Change/changeToIndividual", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Change/changeToLiteral", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Change/changeToLiteral", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Change/changeToThingsWhich", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Change/changeToThingsWhich", mice, _codeModHelper , "hndlTypeChangeReqEvt" , execTypeNonSwing);        
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Change/showtags", mice, _codeModHelper , "hndlShowTags" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, LP_POPUP, "showtags", mice, _codeModHelper , "hndlShowTags" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Change/showtags", mice, _codeModHelper , "hndlShowTags" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "nameThisClass", mice, _codeModHelper , "hndlNameClassReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "changeToPropertyConn", mice, _codeModHelper , "hndlConnChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "changeToPropertyConn", mice, _codeModHelper , "hndlConnChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "changeToClassConn", mice, _codeModHelper , "hndlConnChangeReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "changeToClassConn", mice, _codeModHelper , "hndlConnChangeReqEvt" , execTypeNonSwing);
        // All four New items on the empty-area popup share one handler.
        _core.registerForPopupMenuItemEvt(this, CMAP_POPUP, "New/newClass", mice, _codeModHelper , "hndlNewEntityReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CMAP_POPUP, "New/newIndividual", mice, _codeModHelper , "hndlNewEntityReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CMAP_POPUP, "New/newLiteral", mice, _codeModHelper , "hndlNewEntityReqEvt" , execTypeNonSwing);
        _core.registerForPopupMenuItemEvt(this, CMAP_POPUP, "New/newThingsWhich", mice, _codeModHelper , "hndlNewEntityReqEvt" , execTypeNonSwing);
        
        // These loops read the same arrays as the menu-building loops, so every generated
        // Literal/Type and Literal/Lang item gets a handler. All type items go to hndlTypeReqEvt
        // and all language items to hndlLangReqEvt.
        for (int i=0;i < _types.length;i++) {
            String type = _types[i];
            _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Literal/Type/"+type, mice, _codeModHelper , "hndlTypeReqEvt" , execTypeNonSwing);
            _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Literal/Type/"+type, mice, _codeModHelper , "hndlTypeReqEvt" , execTypeNonSwing);
        }
        for (int i=0;i < _langs.length;i++) {
            String lang = _langs[i];
            _core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "Literal/Lang/"+lang, mice, _codeModHelper , "hndlLangReqEvt" , execTypeNonSwing);
            _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Literal/Lang/"+lang, mice, _codeModHelper , "hndlLangReqEvt" , execTypeNonSwing);           		
        }
     
        // The voting flag differs by popup: clone and unclone pass true on the concept popup but
        // false on the multiple-entities popup. nameThisClass passes false on both, and every
        // change item passes true on both.
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "clone", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "clone", false);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "unclone", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "unclone", false);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "Change/changeToClass", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Change/changeToClass", true);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "Change/changeToIndividual", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Change/changeToIndividual", true);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "Change/changeToLiteral", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Change/changeToLiteral", true);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "Change/changeToThingsWhich", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Change/changeToThingsWhich", true);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "nameThisClass", false);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "nameThisClass", false);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "changeToPropertyConn", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "changeToPropertyConn", true);
        _core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "changeToClassConn", true);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "changeToClassConn", true);
    }

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    /**
     * Runs after start-up. Here the map settings are read and the ignore requests are posted.
     */
    public void	initCompleted() {
        // The cast assumes the app settings are a CMapSettings. A null settings object only skips
        // the settings change; the event posts below still run.
        CMapSettings cmapSettings = (CMapSettings)_core.getAppSettings();
        if(cmapSettings != null)
            cmapSettings.put("edit.intention.listener.enabled.key", Boolean.FALSE);
        // Ask for the ontology flavors to be left out of the generic dropped-object events
        try {
            // A fresh event is built for each MIME type. If building a MIMEType or posting throws,
            // the remaining posts in the block are skipped and the trace is printed, so the order
            // sets which types are still covered after a failure.
            IgnoreMIMETypeForCMapDroppedObjectEvt evt = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
            evt._mimeType = new MIMEType(JTreeOntologyContents.OntologyClassURLFlavor.getMimeType());
            _core.postModuleEvt(evt);
            evt = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
            evt._mimeType = new MIMEType(JTreeOntologyContents.OntologyDatatypePropertyURLFlavor.getMimeType());
            _core.postModuleEvt(evt);
            evt = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
            evt._mimeType = new MIMEType(JTreeOntologyContents.OntologyObjectPropertyURLFlavor.getMimeType());
            _core.postModuleEvt(evt);
        }
        catch (Exception xcp) {xcp.printStackTrace();}
    }

    /**
     * Never blocks application shutdown.
     */
    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void	finalCleanup() {
    }

    public String	getAuthorAddress() {
        return "code.author@mail.example";
    }

    /**
     * Accepts every ModuleEvt it is asked about, whatever its type or source.
     */
    public boolean	isEventAllowed(ModuleEvt e) {
        return true;
    }

    /**
     * The source must be a DropTarget whose component is a CMapComponent; any other source fails
     * on one of the casts below with a ClassCastException.
     */
    public int getDropAction(DropTargetDragEvent dtde) {
        List flavors = dtde.getCurrentDataFlavorsAsList();
        DropTarget dt = (DropTarget) dtde.getSource();
        CMapComponent cmc = (CMapComponent) dt.getComponent();
        // Converts the drag location from component coordinates to map coordinates, so the entity
        // lookup works whatever the view offset or scale.
        Point ptM = cmc.ComponentToMap(dtde.getLocation());
        GraphicalEntity ge = cmc.getEntityAt(ptM);
        // The entity branches are tested in this order. A null entity matches none of them and
        // falls through to ACTION_NONE.
        if (ge instanceof GraphicalConceptMap) {
            // On the map background only class or individual flavors are accepted. A dragged
            // datatype property over empty space therefore returns ACTION_NONE.
            if (flavors.contains(JTreeOntologyContents.OntologyClassURLFlavor) ||
                    flavors.contains(JTreeOntologyContents.OntologyIndividualURLFlavor))
                return DnDConstants.ACTION_COPY;
        }
        else if (ge instanceof GraphicalConcept) {
            // Over a concept any flavor list is answered with copy, without looking at the
            // flavors.
            return DnDConstants.ACTION_COPY;
        }
        else if (ge instanceof GraphicalLinkingPhrase) {
            // Over a linking phrase only object-property or datatype-property flavors are
            // accepted.
            if (flavors.contains(JTreeOntologyContents.OntologyObjectPropertyURLFlavor) ||
                    flavors.contains(JTreeOntologyContents.OntologyDatatypePropertyURLFlavor))
                return DnDConstants.ACTION_COPY;
        }
        return DnDConstants.ACTION_NONE;
    }

    /**
     * Assigned in initialize and read by every later lifecycle method.
     */
    protected Core       _core = null;
    /**
     * Created in initialize and passed by reference to every handler registration in
     * addEvtHandlers.
     */
    protected CodeModHelper _codeModHelper = null;
    protected I18N	     _i18N = null; // Internationalized components
    public final static String   CODE_NN_LABEL = "code.nn.label";

    protected static final String	LP_POPUP = "CMapWndLinkingPhrasePopup";
    protected static final String	CONCEPT_POPUP = "CMapWndConceptPopup";
    protected static final String   CMAP_POPUP = "CMapWndNoSelectionNoBackgroundPopup";
    protected static final String MULTIPLE_ENTITIES_POPUP = "CMapWndMultipleEntitiesPopup";
/**
 * Shared by addMenus and addEvtHandlers. Editing this list changes the generated items and their
 * handlers together, and it shifts the numeric values given to later type items.
 */
String[] _types = {
        "rdfs:Literal",
        "rdf:List",
        "xsd:string",
        "xsd:normalizedString",
        "xsd:boolean",
        "xsd:decimal",
        "xsd:float",
        "xsd:double",
        "xsd:integer",
        "xsd:positiveInteger",
        "xsd:negativeInteger",
        "xsd:nonPositiveInteger",
        "xsd:nonNegativeInteger",
        "xsd:long",
        "xsd:int",
        "xsd:short",
        "xsd:byte",
        "xsd:unsignedLong",
        "xsd:unsignedInt",
        "xsd:unsignedShort",
        "xsd:unsignedByte",
        "xsd:hexBinary",
        "xsd:base64Binary",
        "xsd:dateTime",
        "xsd:time",
        "xsd:date",
        "xsd:gYearMonth",
        "xsd:gYear",
        "xsd:gMonthDay",
        "xsd:gDay",
        "xsd:gMonth",
        "xsd:anyURI",
        "xsd:token",
        "xsd:language",
        "xsd:NMTOKEN",
        "xsd:Name",
        "xsd:NCName"};
/**
 * Each entry becomes both a Literal/Lang menu item and its handler path, so the strings must stay
 * valid inside a slash-separated path.
 */
String[] _langs = {"usa","fra","ger","ber"};
    /**
     * Set by the constructor.
     */
    public static CodeMod _mod = null;
}
