/*
 * Loads the layout options configuration, a CmapService parsed from LayoutOptions.xml, and turns
 * its menus into window menu items. initialize must run first: it parses the file through a chain
 * of fallback locations and creates the serviceOptions table. addMenus then adds one menu item per
 * menu and stores a ServiceOptions for it under its menu name, and addEvtHandlers registers a
 * handler object and method for each menu. getServiceOptions is the static lookup that fetches
 * those options by menu name.
 */
package nlk.code.layout;

import core.base.Core;
import core.base.MenuItemParams;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.resio.CMapServerListener;
import nlk.util.CMapSettings;

/**
 * The ServiceMod class loads layout options and populates cmap menus based on a configuration file in an XML file
 * format defined in CmapService.java.
 * 
 */
public class ServiceMod implements core.base.Module {
	public static StyleSheet defaultStyleSheet = new StyleSheet();

	/**
	 * Records this instance in _this, so getLayoutMod returns the module initialized most
	 * recently.
	 */
	public void initialize(Core c) throws Exception {
		try {
			_core = c;
			_this = this;
			ServiceParser sp = new ServiceParser();
			Class cl = ServiceMod.class;
			InputStream csFileIS = cl.getResourceAsStream("LayoutOptions.xml");
			try {
				// Turning a missing resource into an exception sends it through the same fallback
				// chain as a parse failure.
				if (csFileIS == null)
					throw new Exception("File not found");
				layoutService = sp.parse(csFileIS);
				System.out.println("LayoutOptions FOUND in JAR location!");
			} catch (Exception e) {
				System.out.println("LayoutOptions NOT FOUND in JAR location");
				// This cast sits outside the inner try, so if it fails, every remaining location
				// is skipped and only the outer catch runs.
				CMapSettings cs = (CMapSettings) _core.getAppSettings();
				try {
					String userPath = cs.getWorkingDirectory() + java.io.File.separator;
					System.out.println("Trying " + userPath);
					layoutService = sp.parse(userPath + "LayoutOptions.xml");
					System.out.println("LayoutOptions FOUND in Build location!" + userPath);
				} catch (Exception NoBuildVersXcp) {
					System.out.println("Styles file not in Build location:\n" + NoBuildVersXcp);
					try {
						String userPath = cs.getWorkingDirectory() + java.io.File.separator;
						layoutService = sp.parse(userPath + "LayoutOptions.xml");
						System.out.println("LayoutOptions FOUND in Mac Bundle location!!");
					} catch (Exception NoMacBundleXcp) {
						System.out.println("LayoutOptions not in Mac Bundle location:\n" + NoMacBundleXcp);
						try {
							// Relative paths resolve against the process's current directory.
							// After the classpath resource and the working directory, the search
							// tries ../nlk/code/styles, ../src/main/resources,
							// ../build-gradle/resources and ../build/resources in that order, and
							// stops at the first file that parses.
							String path = ".." + File.separator + "nlk" + File.separator + "code" + File.separator + "styles"
									+ File.separator;
							layoutService = sp.parse(path + "LayoutOptions.xml");
							System.out.println("LayoutOptions FOUND in cvs location!!");
						} catch (Exception e1) {
							try {
								String path = ".." + File.separator + "src" + File.separator + "main" + File.separator
										+ "resources" + File.separator + "nlk" + File.separator + "code" + File.separator + "styles"
										+ File.separator;
								layoutService = sp.parse(path + "LayoutOptions.xml");
								System.out.println("LayoutOptions FOUND in src/main/resources location!!");
							} catch (Exception e2) {
								try {
									String path = ".." + File.separator + "build-gradle" + File.separator + "resources"
											+ File.separator + "main" + File.separator + "nlk" + File.separator + "code"
											+ File.separator + "styles" + File.separator;
									layoutService = sp.parse(path + "LayoutOptions.xml");
									System.out.println("LayoutOptions FOUND in build-gradle/resources location!!");
								} catch (Exception e3) {
									try {
										String path = ".." + File.separator + "build" + File.separator + "resources" + File.separator
												+ "main" + File.separator + "nlk" + File.separator + "code" + File.separator + "styles"
												+ File.separator;
										layoutService = sp.parse(path + "LayoutOptions.xml");
										System.out.println("LayoutOptions FOUND in build/resources location!!");
									} catch (Exception e4) {
										System.out.println("LayoutOptions not in standard resource locations");
										// A failure here reaches the outer catch, so layoutService
										// keeps its earlier value, which is null on a first run.
										layoutService = sp.parse("LayoutOptions.xml");
										System.out.println("LayoutOptions FOUND in binary location!!");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Could not load the layoutsettings file from jar location.");
		}
		// Placed after the outer try so the table exists even when loading failed; calling
		// initialize again discards options stored by earlier addMenus calls.
		serviceOptions = new Hashtable();
	}

	/**
	 * Returns null for a menu name that addMenus never stored.
	 */
	public static ServiceOptions getServiceOptions(String menuName) {
		System.out.println("Getting service options for " + menuName);
		return (ServiceOptions) serviceOptions.get(menuName);
	}

	@Override
	public String getName() {
		return "Layout";
	}

	public String getVersion() {
		return "Service Loader Module - Version 0.1.0";
	}

	public String getDescription() {
		return "Services functions for cmaps.";
	}

	/**
	 * Not used
	 */
	public void registerDSTypes() throws Exception {
	}

	/**
	 * Not used
	 */
	public void registerPopupTypes() throws Exception {
	}

	/**
	 * Reads layoutService, so it throws NullPointerException if initialize found no file.
	 */
	public void addMenus() throws Exception {
		// Create menus and add them to the main menu bar
		Vector menus = layoutService.getMenus();
		int i = 0;
		for (Enumeration e = menus.elements(); e.hasMoreElements();) {
			Menu m = (Menu) e.nextElement();
			// Add menu item
			MenuItemParams mip = new MenuItemParams(m.getLabel(), 31100 + i++);
			_core.addWndMenuItem(this, m.getType(), m.getMenuname(), mip);
			// Store the service options for this menu
			System.out.println("Setting service options for " + m.getMenuname());
			// Every menu gets its own ServiceOptions, but all of them wrap the same layoutService.
			// A repeated menu name replaces the earlier entry, and a null name throws because
			// Hashtable rejects null keys.
			serviceOptions.put(m.getMenuname(), new ServiceOptions(layoutService));
		}
	}

	public void addEvtHandlers() throws Exception {
		int execType = 18;
		int execType2 = 17;
		// Store the stub for the event here
		MenuItemChosenEvt mice = new MenuItemChosenEvt();
		Vector menus = layoutService.getMenus();
		int i = 0;
		for (Enumeration e = menus.elements(); e.hasMoreElements();) {
			Menu m = (Menu) e.nextElement();
			// Loads the menu's class by name and passes a new no-argument instance, with the
			// menu's method name, to the core. A missing class or constructor throws and stops
			// registration for the remaining menus.
			Class o = Class.forName(m.getClassname());
			_core.registerForWndMenuItemEvt(this, m.getType(), m.getMenuname(), mice, o.newInstance(), m.getMethodname(),
					execType2);
		}

	}

	public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
		System.out.println("++++++++++++++++++++Core inits have been completed in Layout Module++++++++++++++++++++++++++++++++");
	}

	/**
	 * Not used
	 */
	public void addDSInstances() throws Exception {
	}

	/**
	 * Not used
	 */
	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
		System.out.println("Done. \n<Layout Module> Hello. Init is completed.");
	}

	public boolean okToTerminate() {
		return (true);
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public String getAuthorAddress() {
		return "layout.author@mail.example";
	}

	/**
	 * Adds a listener component to the module
	 */
	public void addListener(CMapServerListener l) {
		// The listener is both key and value, so adding the same listener twice keeps a single
		// entry.
		_listeners.put(l, l);
	}

	public static ServiceMod getLayoutMod() {
		return _this;
	}

	public Core _core;

	private Hashtable _listeners = new Hashtable();

	public CmapService layoutService;

	public static ServiceMod _this;

	public static Hashtable serviceOptions;

}
