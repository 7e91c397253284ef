package nlk.code;

import core.base.Core;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;

import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;

/**
 * Module that sends map editing and window events to LPSuggesterModHelper, which does the linking
 * phrase suggesting.
 */
public class LPSuggesterMod implements core.base.Module {
	/**
	 * Initializes this Module.
	 */
	public void initialize(Core c) throws Exception {
		_core = c;
		_thisMod = this;
		// The helper gets the core and this module; it must exist before addEvtHandlers, which
		// names it as the target of every handler.
		_lpSuggesterModHelper = new LPSuggesterModHelper(_core, _thisMod);
	}

	public String getName() {
		return "Linking Phrase Suggester Module";
	}

	public String getVersion() {
		String version = "$Revision$";
		// Same slice as in ClassViewMod: characters 11 up to two before the end when the keyword
		// is expanded; an unexpanded keyword is returned as it is.
		if (version.length() < 13) {
			return version;
		}
		return version.substring(11, version.length() - 2);
	}

	public String getDescription() {
		return "This Module is responsible for suggesting appropriate linking phrases.";
	}

	/**
	 * Called in order to register all data with ResourceIndex that this Module
	 * wishes to export.
	 */
	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	/**
	 * Called in order to register any menu items. Module must handle adding
	 * items to the splash screen and "Help/Module Detail" as well
	 */
	public void addMenus() throws Exception {
		// NOT NEEDED
	}

	/**
	 * Called in order to register any event handlers for events exposed by
	 * other Modules
	 */
	public void addEvtHandlers() throws Exception {
		// One execution type is used for every registration below.
		int execTypeNonSwing = 17;
		_core.registerForModuleEvt(_thisMod, new CMapKeyTypedEvt(),
				_lpSuggesterModHelper, "cmapKeyTypedEvtHdlr",
				execTypeNonSwing);
		_core.registerForModuleEvt(_thisMod, new CMapKeyPressedEvt(),
				_lpSuggesterModHelper, "cmapKeyPressedEvtHdlr",
				execTypeNonSwing);
		_core.registerForModuleEvt(_thisMod, new CMapStopTextEditNodeEvt(),
				_lpSuggesterModHelper, "cmapStopTextNodeEvtsHdlr",
				execTypeNonSwing);
		_core.registerForModuleEvt(_thisMod, new CMapStartTextEditNodeEvt(),
				_lpSuggesterModHelper, "cmapStartTextNodeEvtHdlr",
				execTypeNonSwing);
		// Handler names are given as strings, so renaming a helper method silently breaks the link
		// to its event.
		_core.registerForModuleEvt(_thisMod,
				new CMapEntityLocationModifiedEvt(), _lpSuggesterModHelper,
				"cmapEntityLocationModifiedEvtHdlr", execTypeNonSwing);
		_core.registerForModuleEvt(_thisMod, new CMapDeselectEntityEvt(),
				_lpSuggesterModHelper, "cmapDeselectEntityEvtHdlr",
				execTypeNonSwing);
		_core.registerForModuleEvt(_thisMod, new ResourceWndShownEvt(),
				_lpSuggesterModHelper, "resourceWndShownEvtHdlr",
				execTypeNonSwing);
		// Window activate and close events are tied to CMapWnd windows only.
		_core.registerForWndEvt(_thisMod, "CMapWnd",
				new WndActivatedEvt(), _lpSuggesterModHelper,
				"cmapWndActivatedEvtHdlr", execTypeNonSwing);
		_core.registerForWndEvt(_thisMod, "CMapWnd",
				new WndClosedEvt(), _lpSuggesterModHelper,
				"cmapWndClosedEvtHdlr", execTypeNonSwing);
	}

	/**
	 * Called to register all internal data structures with Core
	 */
	public void addDSInstances() throws Exception {

	}

	/**
	 * Called in order to acquire from Core all the DS instances created by
	 * other modules.
	 */
	public void getFromCore() throws Exception {

	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	/**
	 * Called in order to release all DS instances provided by other modules
	 * from usage. Use Core.releaseX() on each DS instance created by another
	 * Module.
	 */
	public void preliminaryCleanup() throws Exception {
		// Nothing
	}

	/**
	 * Called by Core so that Modules may release any non-DS objects, stop
	 * sub-Threads, do anything needed to shutdown.
	 */
	public void finalCleanup() {
	}

	public String getAuthorAddress() {
		return "lpsuggester.author@mail.example";
	}

	private Core _core;

	/**
	 * Set again in initialize; registrations use it as the owning module.
	 */
	private core.base.Module _thisMod = this; // this Module

	private LPSuggesterModHelper _lpSuggesterModHelper;

}
