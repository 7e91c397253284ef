/*
 * Adds a proposition search panel to the side panel of each concept map window. At initialization
 * the module only stores the core, and it registers for side panel events. When an event reports a
 * newly created side panel, it adds a button backed by a new PropSidePanel unless the window
 * already has one of this type, and records the panel against its window. The other lifecycle
 * hooks do nothing.
 */
package nlk.code;

import core.base.Core;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.indexer.PropSidePanel;

public class PropositionSidePanelMod implements core.base.Module{

    public void initialize(Core c)
    	throws Exception
    {
        _core = c;     
    }

    public void addEvtHandlers()
    	throws Exception
    {
        // The core calls the handler back by the method name given here, so renaming
        // handleCMapSidePanelEvt would stop delivery.
        _core.registerForModuleEvt(this,
        		new CMapSidePanelEvt(),
        		this,
        		"handleCMapSidePanelEvt",
        		18);
    }

    public void addMenus()
    	throws Exception
    {
    }


    public String getName()
    {
        return "propositionSidePanelMod";
    }

    public String getVersion()
    {
        return "1.0";
    }


    public String getDescription()
    {
        return "propositionSidePanelMod";
    }


    public String getAuthorAddress()
    {
        return "developer@mail.example";
    }


    public boolean okToTerminate()
    {
        return true;

    }

    public void registerDSTypes()
    	throws Exception
    {
    }


    public void registerPopupTypes()
    	throws Exception
    {        

    }

    public void addDSInstances()
    	throws Exception
    {

    }


    public void getFromCore()
    	throws Exception
    {

    }

    public void initCompleted()
    {

    }

    public void preliminaryCleanup()
    	throws Exception
    {

    }


    public void finalCleanup()
    {

    }
    
    /**
     * Other side panel events are ignored; only creation events lead to a button.
     */
    public void handleCMapSidePanelEvt(CMapSidePanelEvt e) {
   		if (e instanceof CMapSidePanelCreatedEvt)
   			handleCMapSidePanelCreated((CMapSidePanelCreatedEvt)e);
    }
    
    public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt e) {
    	addComponentToSidePanel(e.getOwnerCMapWnd());
    }
    
    private void addComponentToSidePanel(CMapWnd cmw) {
    	CMapSidePanel sidePanel = cmw.getSidePanel();
    	CMapSidePanelButton spButton = sidePanel.getSidePanelButton(BUTTON_TYPE);
    	
    	// Checking first for an existing button of BUTTON_TYPE keeps a second creation event for
    	// the same window from adding another button and panel.
    	if (spButton == null) {
    		PropSidePanel psp = new PropSidePanel(_core,this);
	    	Class c = PropositionSidePanelMod.class;

	    	try {
	        	sidePanel.addSidePanelButton(
	        					new ImageIcon(c.getResource("images/icons/searchSP.gif")),
				                new ImageIcon(c.getResource("images/icons/searchSP.gif")),
				                new ImageIcon(c.getResource("images/icons/searchSP.gif")),
				                "Matching Propositions",
				                BUTTON_TYPE,
				                psp,
				                this,
				                4500);
	        	// Reached only when the button was added; if addSidePanelButton throws
	        	// DuplicateElementXcp the new panel is dropped and not recorded.
	        	_panelsControlTable.put(cmw,psp);
	    	} catch (DuplicateElementXcp xcp){
	
	    	}
    	}
    }
    
    public static String BUTTON_TYPE = "PropositionSidePanel";
    private Core _core;
    private Hashtable _panelsControlTable = new Hashtable();
}
