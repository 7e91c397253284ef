package nlk.profile;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;

import java.util.Vector;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;

/**
 * Owns the Preferences dialog. Other modules add their settings panels by posting
 * AddProfilePanelEvt.
 */
public class ProfileMod implements core.base.Module
{
	/**
	 * The "General" default is replaced by the localized string in initialize. ProfileTabbedPane
	 * compares group titles to this value to place that group first.
	 */
	public static String GENERAL_PROFILE_TAB = "General";//we need a better way to handle that
		
	/**
	 * Parent core code instance.
	 */
	private Core _core;
	private ProfileMod _thisModule = this;

	//Informational strings.
	private String _moduleInfo = "Profile Module";
	private String _version = "$Revision$";
	private String _description = "The profile stores user specific settings and "+
								  "information in memory and on disk. The location of the "+
								  "profile is wherever the operating system stores user data.";
	private String _authorEmailAddress = "developers@lists.example";
	private I18N _i18N;
	private ProfileTabbedPane _tabbedPane;
	
	/**
	 * Called when this module should initialize itself.
	 * @param c The parent core code instance.
	 * @exception Exception If an error occurs and the module fails to initialize.
	 */
	public void initialize(Core c) throws Exception
	{
		_i18N = new I18N("nlk.profile.encodings.ProfileMod");
		_core = c;
		_tabbedPane = new ProfileTabbedPane();
		// This must run before any panel is added, or the general group would not be listed first.
		GENERAL_PROFILE_TAB = _i18N.getString("generalTab");
	}

	/**
	 * Returns informational string about this module.
	 * @return An informational string about this module.
	 */
	@Override
	public String getName()
	{
		return _moduleInfo;
	}

	public String getVersion()
	{
		return _version;
	}
    
    
	public String getDescription()
	{
		return _description;
	}


	/**
	 * Called when this module should add it's custom data structures to core.
	 * @exception Exception If an error occurs while trying to register the data structure types.
	 */
	public void registerDSTypes() throws Exception
	{
	}


	/**
	 * Called when this module should add it's custom wnd popups to core.
	 * @exception Exception If an error occurs while trying to register the window popups.
	 */
	public void registerPopupTypes() throws Exception
	{
	}


	/**
	 * Called when this module should add it's custom menu items to core.
	 * @exception Exception If an error occurs.
	 */
	public void addMenus() throws Exception
	{


		MenuItemParams menuItemParams = new MenuItemParams(_i18N.getString("preferences"), 6500, 70);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Preferences", menuItemParams);

	}


	/**
	 * Called when this module should add it's event handlers to core.
	 * @exception Exception If an error occurs. 
	 */
	public void addEvtHandlers() throws Exception
	{
	
		// The handler is found by method name, so this string must keep matching
		// handleAddProfilePanel.
		_core.registerForModuleEvt(this,
							   new AddProfilePanelEvt(),
							   this,
							   "handleAddProfilePanel",
							   17);
		
		// The menu path must match the one registered in addMenus.
		_core.registerForWndMenuItemEvt(this,
						 "FolderBrowserWnd",
						 "Edit/Preferences",
						 new MenuItemChosenEvt(),
						 this,
						 "handleEditProfile",
						 17);
		
	}

	/**
	 * Called when this module should add data structures to core.
	 * @exception Exception If an error occurs.
	 */
	public void addDSInstances() throws Exception
	{
	}


	/**
	 * Called when all modules have been initialized.
	 * This method does not throw an exception; modules should handle
	 * their own error conditions if one should occur during this method.
	 */
	public void initCompleted()
	{
	}
	/**
	 * Called when this module should get its instances
	 * of other modules so that it may function properly.
	 * @exception Exception If an error occurs.
	 */
	public void getFromCore() throws Exception
	{
	}


	/**
	 * Called when core wants to know if it is okay
	 * to terminate this module's execution.
	 * @return true if it is okay to terminate.
	 */
	public boolean okToTerminate()
	{
		// This module will *always* give the OK to terminate (no data lost)
		return true;
	}


	/**
	 * Called when this module should do any preliminary cleanup
	 * before it exits.
	 * @exception Exception Cleanup failed.
	 */
	public void preliminaryCleanup() throws Exception
	{
	}


	/**
	 * Called when this module should do any cleanup during
	 * the last phase of the exit process.
	 * This method should not throw an exception to ensure
	 * that the program terminates gracefully.
	 */
	public void finalCleanup()
	{
	}


	/**
	 * Used by core to ask a module for the address that it
	 * would like questions, comments, etc to be sent to.
	 * @return An e-mail address.
	 */
	public String getAuthorAddress()
	{
		return _authorEmailAddress;
	}

	public void handleAddProfilePanel(AddProfilePanelEvt evt)
	{
		try{
			_tabbedPane.addProfilePanel(evt._panel,evt._tabTitle, evt._gbc);			
			// A reply is sent only when the panel was added. On failure the requester gets no
			// reply.
			AddProfilePanelRepEvt repEvt = new AddProfilePanelRepEvt(_thisModule, null);
			evt.reply(repEvt);
		}catch(Exception ex){
			System.out.println("ProfileMod::handleAddProfilePanel:: received request from module "+evt.getOwnerModule().getClass().toString());
			ex.printStackTrace();
		}
	}

	public void handleEditProfile(MenuItemChosenEvt mice){
		CoreWnd coreWnd = null;
		// coreWnd stays null when the menu belongs to something other than a CoreWnd.
		if (mice.menuContainer instanceof CoreWnd){
			coreWnd = (CoreWnd)mice.menuContainer;
		}
		ProfileDialog dlg = new ProfileDialog(_tabbedPane, coreWnd);
		Vector profilePanels = _tabbedPane.getProfilePanels();		
		for (int i=0;i<profilePanels.size();i++){
			ProfilePanel pp = (ProfilePanel)profilePanels.elementAt(i);
			// Every panel loads its current values before the dialog is shown.
			pp.initializeValues(dlg);
		}
		
		dlg.setModal(true);
		dlg.centerOnScreen();
		// 1 is the dialog's OK result
		if (dlg.showDlg() == 1)
		{
			Vector evts = dlg.getEvents();			
			for (int i=0;i<evts.size();i++){
				try
				{
				// A failure posting one event is logged and does not stop the remaining events.
				_core.postModuleEvt((ModuleEvt)evts.elementAt(i));
				}
				catch(Exception xcp){
					xcp.printStackTrace();
				}
			}
		}
	}
}
