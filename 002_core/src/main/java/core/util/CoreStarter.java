package core.util;

import core.base.CoreImp;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;

import edu.cyverix.utils.Exiting;
import edu.cyverix.utils.logger.LogAdmin;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import us.quadenia.swing.SafeJFrame;

/**
 * CoreStarter provides the stuff needed to bring up the CoreImp,
 * get all the Modules And CoreWnds registered and initialized.
 */
public class CoreStarter {

    // Static block to set macOS-specific properties BEFORE anything else loads
    static {
        // Check OS using our built-in SysUtils class (4 is macOS)
        if (core.util.SysUtils.currentOS() == 4) {
            // These System properties are the standard way to tell macOS how to treat the native menu bar
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.application.name", "CmapTools");
            
            // Optional: Ensures the application icon and window header look native and seamless
            System.setProperty("apple.awt.application.appearance", "system");
            
            // Optional: Sets the name shown in the macOS application menu
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "CmapTools");
        }
    }

    /**
     * Creates a new CoreStarter, initializes the CoreImp
     */
    public CoreStarter() {

        System.out.println("CoreStarter: Initializing the Core.");

        _core = new CoreImp();

    }    // constructor

    /**
     * Processes a module file. A module file contains the names of all the
     * Modules and CoreWnds to be loaded. Each name should be the full
     * class name "edu.cyverix.coreui.MyModule".
     * <p>
     * <code>loadModuleFile</code> adds all the Module and CoreWnds
     * to the CoreImp.
     */
    protected void loadModuleFile(String xmlFile) {

        String funcname = "CoreStarter::loadModuleFile: ";
        System.out.println(funcname + "xmlFile == " + xmlFile);

        try {
            File f = SysUtils.locatePackagedFile(xmlFile);
            // When the file cannot be opened the FileReader constructor throws
            // FileNotFoundException, so the null check below never fires.
            BufferedReader br = new BufferedReader(new FileReader(f));

            if (br == null) {
                System.out.println(funcname + "Could not read the xmlFile " + xmlFile);
                return;
            }

            // Read the list of modules and load them
            String className;
            while ((className = br.readLine()) != null) {
                // Strips everything from the first "//" to the end of the line, and surrounding
                // spaces; a blank line becomes "" and loadClass ignores it because it has no Mod
                // or Wnd suffix.
                className = className.replaceAll("\\/\\/.*", "").trim();
                loadClass(className);
            }

            br.close();

        } catch (FileNotFoundException e) {
            System.out.println(funcname + "*** ERROR loadModuleFile: Could not open file " + xmlFile);
        } catch (IOException e) {
            System.out.println(funcname + "*** ERROR loadModuleFile: I/O exception error occurred when reading " + xmlFile);
        } catch (Exception e) {
            System.out.println(funcname + "*** ERROR loadModuleFile: exception  occurred when reading " + xmlFile);
            e.printStackTrace();
        }

        System.out.println(funcname + "********** Done with loadModuleFile");
    }    // loadModuleFile

    /**
     * Processes a zip file. Every .class entry of the zip file is taken
     * as a Java class to be loaded, e.g. "edu/cyverix/coreui/MyModule.class".
     * <p>
     * <code>loadZipFile</code> adds all the Module and CoreWnds
     * to the CoreImp.
     */
    protected void loadZipFile(String zipfile) {

        String funcname = "CoreStarter::loadZipFile: ";
        System.out.println(funcname + "zipfile ==  " + zipfile);

        try {
            InputStream inputStream = new FileInputStream(zipfile);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entry = zipEntry.getName();
                if (!entry.endsWith(".class")) {
                    continue;
                }
                // We have a .class
                String className = entry.substring(0, entry.indexOf(".class"));
                // Now replace the '/' with '.'
                className = className.replaceAll("\\/", ".");
                loadClass(className);
                // closeEntry is skipped for entries that are not .class files; getNextEntry moves
                // past them on its own.
                zipInputStream.closeEntry();
            }
        } catch (FileNotFoundException e) {
            System.out.println(funcname + "*** ERROR loadZipFile: Could not open file " + zipfile);
        } catch (IOException e) {
            System.out.println(funcname + "*** ERROR loadZipFile: I/O exception error occurred when reading " + zipfile);
        } catch (Exception e) {
            System.out.println(funcname + "*** ERROR loadZipFile: exception  occurred when reading " + zipfile);
            e.printStackTrace();
        }

        System.out.println(funcname + "********** Done with loadZipFile");
    }    // loadZipFile

    /**
     * Provides the Core with a class implementing CoreWnd
     */
    protected void addCoreWndClass(Class classObject) {
        _core.addCoreWndClass(classObject);
    }    // addCoreWndClass

    /**
     * Tells the Core that no more classes are to be registered.
     */
    protected void finalizeWndClassRegistration() {
        _core.finalizeWndClassRegistration();
    }    // finalizeWndClassRegistration

    /**
     * Tells the Core to call the constructor for all registered modules.
     */
    protected void instantiateModules() throws Exception {
        _core.instantiateModules();
    }    // instantiateModules

    /**
     * Tells the core to print lots of stuff as it goes along.
     */
    private void setTrace(boolean trace) {
        _core.setTrace(trace);
    }


    // ########################################################################
    // #                             STATICS
    // ########################################################################

    private static SafeJFrame _startupFrame;

    /**
     * Returns a frame that should be up during startup. Call its dispose()
     * method when you are ready to get rid of it.
     */
    public static JFrame getStartupFrame() {
        return _startupFrame;
    }    // getStartupFrame

    // ########################################################################
    // #                             DATA
    // ########################################################################
    private CoreImp _core;


    // ########################################################################
    // #                             ACCESSORS
    // ########################################################################

    protected CoreImp getCoreImp() {
        return _core;
    }    // getCoreImp

    // ########################################################################
    // #                             PRIVATE METHODS
    // ########################################################################

    /**
     * Used by loadModuleFile and loadZipFile, this loads the class specified 
     * by (String className) into the CoreImp
     */
    protected void loadClass(String className) {
        // Checked before the Mod and Wnd suffixes, because a name ending in "CoreWnd" also ends in
        // "Wnd"; lines starting with "#" are treated as comments.
        if (className.endsWith("CoreWnd") || className.startsWith("#")) {
            // skipped: the CoreWnd base itself and commented-out lines
        } else if (className.endsWith("Mod") || className.endsWith("Wnd")) {
            Class classObject = null;
            try {
                // Throwable is caught so that a missing class or a failing static initializer
                // skips only this class and does not stop the loading of the rest.
                classObject = Class.forName(className);
            } catch (Throwable xcp) {
                System.out.println("An exception occurred calling Class.forName (" + className + "):");
                xcp.printStackTrace();
                return;
            }

            if (core.base.Module.class.isAssignableFrom(classObject)) {
                try {
                    _core.addModuleClass(classObject);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // A Module that cannot be registered ends the program, whereas a class that
                    // cannot be found is only logged; the message names loadZipFile even when the
                    // call came from loadModuleFile.
                    Exiting.exitWithMessage("CoreStarter::loadZipFile: exiting.");
                }

                
            } else if (CoreWnd.class.isAssignableFrom(classObject)) {

                _core.addCoreWndClass(classObject);
                
            } else {
                // This class is not processed because it is not subclass
                // of Module or CoreWnd.
            }
        } else {
            // This class is not processed because it does not end with Wnd or Mod
        }
    }


    // ########################################################################
    // #                             MAIN
    // ########################################################################


    /**
     * The standard Java main method.
     */
    public static void main(String[] args) {

        // Installed before anything else so that exceptions on the AWT thread during startup are
        // reported too; only a NullPointerException whose top frame is in
        // sun.awt.windows.WInputMethod is swallowed, every other throwable is printed with its
        // thread name.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e instanceof NullPointerException) {
                    StackTraceElement[] st = e.getStackTrace();
                    if (st != null && st.length > 0 && st[0].getClassName().equals("sun.awt.windows.WInputMethod")) {
                        System.out.println("Suppressed sun.awt.windows.WInputMethod NullPointerException in AWT thread.");
                        return; // ignore this trash
                    }
                }
                System.err.print("Exception in thread \"" + t.getName() + "\" ");
                e.printStackTrace(System.err);
            }
        });

        int numArgs = args.length;

        Splash splash = null;
        URL url = null;
        boolean redirectOutput = true;
        boolean establishDebugLogging = false;
        String redirectOutputFilename = "screen.out";

        int i;  // used later in the function

        // ### parse some things needed before we manage to come alive
        for (i = 0; i < numArgs; i++) {

            if (args[i].equalsIgnoreCase("-noredirect")) {
                redirectOutput = false;
            } else if (args[i].equalsIgnoreCase("-redirect")) {
                redirectOutput = true;

                // check for possible extra argument containing the file name

                if (i + 1 < numArgs && args[i + 1].charAt(0) != '-') {
                    redirectOutputFilename = args[i + 1];
                    ++i;    // skip the file argument too
                }
            } else if (args[i].equalsIgnoreCase("-d")) {
                establishDebugLogging = true;
            }
        }    // for i

        // ######################//
        // Initalize Logging     //
        // ######################//
        try {
            LogAdmin.getLogAdmin("cmaptools.cfg");
        } catch (Exception e) {
            System.out.println("!!!!!!! ERROR THE LOGS COULD NOT BEEN INITIALIZED !!!!!!!!!!! ");
            e.printStackTrace();
        }
        System.out.println("\n" + "--------- CMap Tools: Logging started on " + new Date().toString() + " --------" + "\n");
        // ########################//
        // Single Application Instance            //
        // ########################//

        checkEarlySingleInstance();
        // ##########
        // # Initalize a starter class
        CoreStarter coreStarter = new CoreStarter();


        // ##########
        // # Open a Startup Frame
        I18N i18N = new I18N("core.util.encodings.CoreStarter");
        _startupFrame =
            new SafeJFrame(i18N.getString("startingApplication"));

        _startupFrame.setUndecorated(true);

        // locate the center of the default screen
        Rectangle dsb = SysUtils.getDefaultScreenUsableBounds();
        // Center of the usable screen area, rounded up: a 1920-wide area at x 0 gives cx 960. The
        // frame's top-left corner, not its middle, is placed there.
        int cx = dsb.x + (dsb.width + 1) / 2;
        int cy = dsb.y + (dsb.height + 1) / 2;

        _startupFrame.setLocation(cx, cy);

        try {
            // A missing icon is only logged; the frame is still shown without it.
            ImageIcon icon = ImageLoader.getImageAsImageIcon(coreStarter, "applicationIcon.gif");
            _startupFrame.setIconImage(icon.getImage());
        } catch (ImageNotFoundXcp ix) {
            ix.printStackTrace();
        }

        _startupFrame.setVisible(true);

        // ##########
        // # Draw a nice Splash
        url = CoreStarter.class.getResource("splash.jpg");
        System.out.println("url == " + url);

        if (url != null) {
            splash = new Splash(url);
            // Waits without a time limit, polling every 10 ms, until the splash image reports it
            // is loaded.
            do {
                try {
                    Thread.sleep(10L);
                } catch (Exception ex) {
                }
            } while (!splash.isImageLoaded());

        } else {
            System.out.println("Could not find the URL for the splash screen (splash.jpg).");
        }


        System.out.println("Arguments: ");
        for (i = 0; i < numArgs; i++) {
            System.out.println("   [" + i + "] " + args[i]);
        }

        Properties p = System.getProperties();
        System.out.println("This system has the following properties:");

        for (Enumeration e = p.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            System.out.println(key + ": " + p.getProperty(key));
        }    // for


        System.out.println("");
        System.out.println("CoreStarter Main()" );

        // This second pass runs after the Core exists, so "-t" can switch on its trace; arguments
        // the first pass consumed, such as the file name after "-redirect", fall through here as
        // non-dash arguments but are loaded only if they end in .zip, .jar or .xml.
        for (i = 0; i < numArgs; i++) {
            if (args[i].equals("-t")) {
                coreStarter.setTrace(true);
            } else if (args[i].charAt(0) != '-') {

                String arg;

                arg = args[i].toLowerCase();

                if (arg.endsWith(".zip") || arg.endsWith(".jar")) {
                    // If the argument is a zip file, assume it is a zip file - calling loadZipFile
                    coreStarter.loadZipFile(args[i]);
                } else if (arg.endsWith(".xml")) {
                    // If the argument is a .xml file, assume it is a module file - calling loadModuleFile
                    coreStarter.loadModuleFile(args[i]);
                }

            } else {
                // An argument that begins with a '-' is not handled
            }
        }

        // Registration is closed before any module is constructed, so every Wnd and Mod class
        // named on the command line must already have been loaded by the loops above.
        coreStarter.finalizeWndClassRegistration();
        try {
            coreStarter.instantiateModules();
        } catch (Exception xcp) {
            System.out.println("CoreStarter::main: instantiateModules() threw an exception:");
            xcp.printStackTrace();
            coreStarter.getCoreImp().terminate();
            Exiting.exitWithMessage("CoreStarter::main: Since instantiateModules() failed, we are terminating.");
        }

        // ##########
        // # Kill the splash screen
        if (splash != null) {
            splash.goAway();
            splash = null;
        }

        _startupFrame.dispose();

        System.out.println("CoreStarter :: Main returning.");

    }
    
    /**
     * Removes leftover v6.04 files from Windows install directories.
     */
    private static void cleanupLegacyCmapToolsFiles() {
        try {
            String osName = System.getProperty("os.name", "").toLowerCase();
            if (!osName.contains("win")) {
                return;
            }

            java.io.File currentDir = new java.io.File(".").getAbsoluteFile();
            // Falls back to the current directory when it has no parent, so currentDir may be
            // searched twice.
            java.io.File installDir = currentDir.getParentFile() != null ? currentDir.getParentFile() : currentDir;

            
            java.io.File[] searchDirs = {
                currentDir,
                installDir,
                new java.io.File("C:\\Program Files\\IHMC CmapTools"),
                new java.io.File("C:\\Program Files (x86)\\IHMC CmapTools")
            };

            for (java.io.File dir : searchDirs) {
                if (dir == null || !dir.exists() || !dir.isDirectory()) continue;

         
                boolean isV7Dir = new java.io.File(dir, "runtime").exists() || 
                                  new java.io.File(dir, "app").exists() ||
                                  new java.io.File(dir, "IHMC CmapTools.exe").exists() ||
                                  new java.io.File(dir, "IHMC CmapTools.cfg").exists();

                if (isV7Dir) {
                    String[] legacyTargets = {
                        "UninstallerData", "jre", "CmapTools.lax", 
                        "CmapTools.exe", "Uninstall IHMC CmapTools.exe", "uninstall.exe"
                    };

                    for (String targetName : legacyTargets) {
                        java.io.File target = new java.io.File(dir, targetName);
                        if (target.exists()) {
                            System.out.println("[Legacy Cleanup] Removing leftover v6.04 file/folder: " + target.getAbsolutePath());
                            deleteRecursively(target);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[Legacy Cleanup Warning] Could not complete legacy file cleanup: " + e.getMessage());
        }
    }

    /**
     * Recursively deletes a file or folder.
     */
    private static void deleteRecursively(java.io.File file) {
        // Children are deleted first, since File.delete cannot remove a non-empty directory; a
        // failed delete is not reported.
        if (file.isDirectory()) {
            java.io.File[] children = file.listFiles();
            if (children != null) {
                for (java.io.File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        try {
            file.delete();
        } catch (Exception ignored) {}
    }
    
    private static void checkEarlySingleInstance() {
        // Reads the property that controls the single instance check
        String strAux = System.getProperty("checkForMultipleAppInstances", "true");
        
        // Stop here when the property is set to false
        if (!Boolean.parseBoolean(strAux)) {
            return; 
        }

        // A successful connect to port 4450 on the loopback address is taken as proof that another
        // instance is running; any exception from the connect, not only a refused connection, lets
        // startup continue.
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 4450)) {
            // Sends a ping to the running instance
            try {
                java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(socket.getOutputStream());
                String argsToSend[] = new String[2];
                argsToSend[0] = "-ping";
                argsToSend[1] = "";
                out.writeObject(argsToSend);
                out.flush();
            } catch (Exception e) {
                // ping failures are ignored
            }
            
            // Port is occupied, meaning another instance is active
            System.out.println("\n***** Terminating because an instance of CmapTools is already running on port 4450 *****");
            
            try {
                I18N i18n = new I18N("nlk.basic.encodings.MultipleInstancesDialog");
                javax.swing.JOptionPane.showMessageDialog(
                    null,
                    i18n.getString("Multiple_Instances_Dialog_Message"),
                    i18n.getString("Multiple_Instances_Dialog_Title"),
                    javax.swing.JOptionPane.WARNING_MESSAGE
                );
            } catch (Throwable t) {
                // Failsafe: a failing dialog must not stop the termination
            }
            
            // Exits with -2 from inside the try-with-resources, so the socket is not closed
            // explicitly; the process end releases it.
            System.exit(-2);
            
        } catch (Exception e) {
            // Port is free, meaning this is the first instance. Continue startup normally.
        }
    }
}
