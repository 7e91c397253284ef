package core.util;

import core.base.CoreDialog;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.exception.NoPrinterXcp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 *
 * System Utilities considered useful for cross platform
 * operations.
 *
 */
public abstract class SysUtils
{
    // OS and Java version constants
    public static final int UNDETECTED_OS = -1;
    public static final int MAC_OS = 0;
    public static final int WIN_OS_NT_2K = 1;
    public static final int SUN_OS = 2;
    public static final int LIN_OS = 3;
    public static final int MAC_OS_X = 4;
    public static final int WIN_OS_9X = 5;
    public static final int UNKNOWN_OS = 255;
    public static final int UNKNOWN = -1;
    public static final int JAVA_11 = 1;
    public static final int JAVA_2 = 2;

    public static final int ST_UNDETERMINED = -1;
    public static final int ST_SMALL = 0;
    public static final int ST_LARGE = 1;

    // Directory Constants and locations
    private static final String APPLICATION_DATA = "Application Data";
    private static final String UNIX_PROFILE_NAME = ".cmapprofile";
    private static final String UNIX_PROFILE_DIR = ".cmaptools";

    protected static ScreenInfo[] _sdi = null;
    protected static int _iOSType = -1;
    protected static String _javaVersion = "";
    protected static int _iJavaVer = -1;
    protected static Properties _props = new Properties();

    /**
     * Sets _iOSType from the first three characters of "os.name": Mac, Win, Lin or Sun, and
     * UNKNOWN_OS for anything else. The plain MAC_OS value is never assigned here. substring(0,3)
     * throws if the name is shorter than three characters.
     */
    public static void checkOS()
    {
        String osName = System.getProperties().getProperty("os.name");
        String osNameSub = osName.substring(0,3);
        if(osNameSub.equals("Mac"))
        {
            // Every Mac is treated as OS X
            _iOSType = MAC_OS_X;
        }
        else if(osNameSub.equals("Win"))
        {
            // Now, what type of Windows do we have - 9x or NT/2000?
            if(osName.equals("Windows 95") || osName.equals("Windows 98") || osName.equals("Windows ME"))
                _iOSType = WIN_OS_9X;
            else
                _iOSType = WIN_OS_NT_2K;
        }
        else if(osNameSub.equals("Lin"))
            _iOSType = LIN_OS;
        else if(osNameSub.equals("Sun"))
            _iOSType = SUN_OS;
        else
            _iOSType = UNKNOWN_OS;

        System.out.println("osName = " + osName);
        System.out.println("osNameSub = " + osNameSub);
        System.out.println("_iOSType = " + _iOSType);
    }

    /**
     * The flag starts out true, so HandlePossibleJFileChooserBug returns at once unless something
     * sets it to false first.
     */
    private static boolean _bFileChooserAlreadyChanged = true;
    /**
     * On Windows, a JFileChooser is built only to see whether it throws NullPointerException. If
     * it does, the cross-platform look and feel's FileChooserUI is installed in UIManager, and
     * every other UI default stays as it is.
     */
    public static void HandlePossibleJFileChooserBug()
    {
        if(_bFileChooserAlreadyChanged)
            return;

        if(_iOSType == WIN_OS_NT_2K || _iOSType == WIN_OS_9X)
        {
            // Now check specifically for the JFileChooser bug that occurs
            // with Windows...
            try
            {
                JFileChooser filechooser = new JFileChooser();
            }
            catch(java.lang.NullPointerException xcp)
            {
                System.out.println("***>>>     Handleing JFileChooser Bug by changing the L&F.");
                // The flag is set before the look and feel is loaded, so a failed load is not
                // tried again on a later call.
                _bFileChooserAlreadyChanged = true;
                Class lnfClass = null;
                LookAndFeel lnf = null;
                try
                {
                    lnfClass = Class.forName(
                        UIManager.getCrossPlatformLookAndFeelClassName());
                }
                catch(ClassNotFoundException e)
                {
                    e.printStackTrace();
                    return;
                }
                try
                {
                    lnf = (LookAndFeel)lnfClass.newInstance();
                }
                catch(InstantiationException e)
                {
                    e.printStackTrace();
                    return;
                }
                catch(IllegalAccessException e)
                {
                    e.printStackTrace();
                    return;
                }
                UIDefaults uid = lnf.getDefaults();
                Object value = uid.get("FileChooserUI");
                // UIManager.put is called only when the cross-platform defaults define a
                // FileChooserUI. Otherwise the current UI delegate is left alone.
                if(value != null)
                    UIManager.put("FileChooserUI", value);
                // End of bug handling
            }
        }
    }

    /**
     * Detects the OS lazily on the first call. After that the cached value is returned, and later
     * calls never re-read os.name.
     */
    public static int currentOS()
    {
        if(_iOSType == -1)
            checkOS();
        return _iOSType;
    }

    /**
     * Reads the first line of "version.txt", resolved relative to this class's package. Returns ""
     * when the resource is missing, empty or unreadable, and never returns null.
     */
    public static String getApplicationVersion() {
        String version = "";
        InputStream is = null;
        
        try {
            // Read the version from the bundled resource
            is = SysUtils.class.getResourceAsStream("version.txt");
            if (is == null)
                return "";
            
            // Read the version from the file
            InputStreamReader isr = new InputStreamReader(is);
            // The reader uses the platform default charset, so a version string with non-ASCII
            // text may decode differently from one machine to another.
            BufferedReader br = new BufferedReader(isr);
            version = br.readLine();
            
        } catch (IOException xcp) {
            xcp.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore close exceptions
                    e.getMessage();
                }
            }
        }
        
        return version == null ? "" : version;
    }

    /**
     * Keeps the leading run of digits and dots, then strips any trailing dots. For example, "
     * 6.04.1-beta " gives "6.04.1" and "7." gives "7". A string that starts with a letter, such as
     * "v1.2", gives "". Null also gives "".
     */
    public static String cleanVersionString(String version) {
        if (version == null)
            return "";
        
        String trimmed = version.trim();
        int i = 0;
        for (; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (!Character.isDigit(c) && c != '.')
                break;
        }
        String core = trimmed.substring(0, i);
        // If ends with dot, remove it
        while (core.endsWith("."))
            core = core.substring(0, core.length() - 1);
        return core;
    }

    public static String getCleanApplicationVersion() {
        return cleanVersionString(getApplicationVersion());
    }
   
    /**
     * Each getDefaultScreen* accessor calls getNumScreenDevices first, which rebuilds _sdi from
     * the current displays on every call. _sdi[0] is always present after that call.
     */
    public static int getDefaultScreenType()
    {
        getNumScreenDevices();
        return _sdi[0].iDSType;
    }

    public static Rectangle getDefaultScreenBounds()
    {
        getNumScreenDevices();
        return _sdi[0].rBnds;
    }

    public static Rectangle getDefaultScreenUsableBounds()
    {
        getNumScreenDevices();
        return _sdi[0].rUsableBnds;
    }

    public static Dimension getDefaultScreenSize()
    {
        getNumScreenDevices();
        return _sdi[0].dSize;
    }

    /**
     * Returns the first screen with a known type whose full bounds contain pt. If no screen
     * matches, it falls back to screen 0, so a point off every screen still gets a result.
     */
    public static ScreenInfo getScreenContaining(Point pt)
    {
        getNumScreenDevices();
        for(int i = 0; i < _sdi.length; i++)
        {
            // Screens whose configuration was null keep their default type and are skipped here.
            if(_sdi[i].iDSType != -1 && _sdi[i].rBnds.contains(pt))
                return _sdi[i];
        }
        return _sdi[0];
    }


    /**
     * Rebuilds _sdi with one ScreenInfo per graphics device and returns the count. The result is
     * never below 1: if device enumeration fails, or the first slot is null, a single entry is
     * built from Toolkit.getScreenSize.
     */
    public static synchronized int getNumScreenDevices()
    {
        ScreenInfo[] sdi = null;
        try {
            GraphicsEnvironment ge =
            GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            // Slots whose GraphicsConfiguration is null are left as bare ScreenInfo objects with
            // no bounds or type set.
            sdi = new ScreenInfo[gs.length];
            Insets ins = null;
            for(int i = 0;i < gs.length;i++)
            {
                // Create the ScreenInfo object
                sdi[i] = new ScreenInfo();
                // Get the graphics device
                GraphicsDevice gd = gs[i];
                // Get the graphics configuration for it
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                // If the device list is empty, the loop does not run. sdi[0] would then throw, the
                // catch sets sdi to null, and the fallback path takes over.
                if (gc == null)
                    continue;
                // Get the bounds of the graphics configuration
                sdi[i].rBnds.setFrame(gc.getBounds());
                // Set the usable bounds to these bounds
                sdi[i].rUsableBnds.setFrame(sdi[i].rBnds);
                sdi[i].dSize.width = sdi[i].rBnds.width;
                sdi[i].dSize.height = sdi[i].rBnds.height;
                // Now get the screen insets for this graphics configuration
                ins = Toolkit.getDefaultToolkit().getScreenInsets(gc);
                // Adjust the usable bounds according to the insets
                sdi[i].rUsableBnds.x += ins.left;
                // Usable bounds are the full bounds minus the screen insets (taskbar, menu bar).
                // For example, a 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040
                // usable.
                sdi[i].rUsableBnds.y += ins.top;
                sdi[i].rUsableBnds.width -= (ins.left + ins.right);
                sdi[i].rUsableBnds.height -= (ins.top + ins.bottom);
                // Now determine the screen type from the usable bounds
                if(sdi[i].rUsableBnds.width < 800)
                    sdi[i].iDSType = ST_SMALL;
                else
                    sdi[i].iDSType = ST_LARGE;
            }
        } catch (Exception xcp) {
            sdi = null;
        }
        // The fallback path assumes one screen at (0,0) with no insets, so its usable bounds equal
        // its full bounds.
        if (sdi == null || sdi[0] == null)
        {
            sdi = new ScreenInfo[1];
            sdi[0] = new ScreenInfo();
            try
            {
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                sdi[0].rBnds.setFrame(0,0,d.width, d.height);
                // The usable bounds will be taken to be the bounds
                sdi[0].rUsableBnds.setFrame(sdi[0].rBnds);
                sdi[0].dSize.width = sdi[0].rBnds.width;
                sdi[0].dSize.height = sdi[0].rBnds.height;
                // Now determine the screen type from the usable bounds
                if(sdi[0].rUsableBnds.width < 800)
                    sdi[0].iDSType = ST_SMALL;
                else
                    sdi[0].iDSType = ST_LARGE;
            } catch (Exception xcp2)
            {
                // If even getScreenSize fails, an empty ScreenInfo is stored so that callers
                // indexing _sdi[0] still find an entry.
                sdi[0] = new ScreenInfo();
            }
        }
        // The array is built locally and published only when complete. Together with synchronized,
        // this means a concurrent reader sees either the old array or the new one, never a partly
        // built one.
        _sdi = sdi;
        return _sdi.length;
    }

    /**
     * If "java.version" is not set, "1.3.0" is assumed. Only versions starting with "1.1" count as
     * JAVA_11; every other version is JAVA_2.
     */
    public static void checkJavaVersion()
    {
        _javaVersion = System.getProperties().getProperty("java.version","1.3.0");
        if(_javaVersion.startsWith("1.1"))
            _iJavaVer = JAVA_11;
        else
        {
            // Assume that we are dealing with JRE 1.2 or greater
            // in all other cases
            _iJavaVer = JAVA_2;
        }
    }

    public static String currentJavaVersion()
    {
        if(_javaVersion.length() <= 0)
            checkJavaVersion();
        return _javaVersion;
    }

    public static int currentJavaType()
    {
        if(_iJavaVer == -1)
            checkJavaVersion();
        return _iJavaVer;
    }

    /**
     * Builds a file URL by hand. Separators become '/', a leading '/' is added (so "C:\x" becomes
     * "/C:/x"), and a trailing '/' is added for directories. Characters are not escaped, so spaces
     * stay as they are.
     */
    public static URL toURL(File f) throws MalformedURLException
    {
        String path = f.getAbsolutePath();
        if (File.separatorChar != '/') {
            path = path.replace(File.separatorChar, '/');
        }
        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }
        if (!path.endsWith("/") && f.isDirectory())
        {
            path = path + "/";
        }
        return new URL("file", "", path);
    }

    /**
     * Looks through at most the first 10 lines and stops early at the first line that is not
     * printable ASCII. The priority is: text after a "URL=" line, then the last line containing
     * "://", then the first non-empty line. Returns null if none of these is found. The reader is
     * closed here.
     */
    public static String getURLInURLFile(Reader reader)
    {
        String url = null;
        String possibleURL = null;
        String firstNonEmptyLine = null;
        try
        {
            BufferedReader buffReader = new BufferedReader(reader);
            String line;
            int i = 0;
            // The isASCII check stops the scan at binary content, so a non-text file does not
            // yield a bogus URL.
            while(i < 10 && (line = buffReader.readLine()) != null && isASCII(line))
            {
                int index = line.indexOf("URL=");
                if(index > -1)
                {
                    url = line.substring(index+4);
                    break;
                }
                else if (line.indexOf("://") > -1)
                    possibleURL = line;
                else if (firstNonEmptyLine == null && line.trim().length() > 0)
                    firstNonEmptyLine = line;
                i++;
            }
            buffReader.close();
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
        }
        if(url == null)
        {
            if(possibleURL != null)
                url = possibleURL;
            else if (firstNonEmptyLine != null)
                url = firstNonEmptyLine;
        }
        return url;
    }

    /**
     * Accepts only characters from 32 to 127, so a tab or a line break also makes the string count
     * as non-ASCII.
     */
    public static boolean isASCII(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            if(chars[i] < 32 || chars[i] > 127)
                return false;
        }
        return true;
    }

    /**
     * Tries three strategies in order, and each one stops on its own errors without affecting the
     * next. First a java.net.URL flavor, then a text/x-moz-url flavor (whose first line is taken),
     * then the best text flavor. Returns null if no strategy gives a URL-like string.
     */
    public static String getURLInTransferable(Transferable tr)
    {
        if(tr == null)
            return null;
        try
        {
            // First try JAVA_URL flavor (most specific)
            DataFlavor JAVA_URL_FLAVOR = new DataFlavor("application/x-java-url;class=java.net.URL");
            if(tr.isDataFlavorSupported(JAVA_URL_FLAVOR))
            {
                Object actualURL = tr.getTransferData(JAVA_URL_FLAVOR);
                if(actualURL != null)
                    return actualURL.toString().trim();
            }
        }
        catch (Throwable xcp) {}

        try
        {
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for(int i = 0; i < flavors.length; i++)
            {
                // Firefox-specific handling (looking at mime-type)
                if(flavors[i].getMimeType().toLowerCase().contains("text/x-moz-url"))
                {
                    Object data = tr.getTransferData(flavors[i]);
                    if(data != null)
                    {
                        String strData = data.toString();
                        String[] lines = strData.split("[\\r\\n]+");
                        if(lines.length > 0)
                        {
                            String firstLine = lines[0].trim();
                            if(isUrlString(firstLine))
                                return firstLine;
                        }
                    }
                }
            }
        }
        catch (Throwable xcp) {}

        try
        {
            // Generic handling to look for text/uri-list or text/plain flavors
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            ArrayList textFlavorsList = new ArrayList();

            for(int i = 0; i < flavors.length; i++)
            {
                String mime = flavors[i].getMimeType().toLowerCase();
                if(mime.contains("text/uri-list") || mime.contains("text/plain") ||
                   flavors[i].equals(DataFlavor.stringFlavor))
                {
                    textFlavorsList.add(flavors[i]);
                }
            }

            DataFlavor[] textFlavors = new DataFlavor[textFlavorsList.size()];
            textFlavorsList.toArray(textFlavors);
            // selectBestTextFlavor picks among text flavors only. If the list is empty, it returns
            // null and this strategy is skipped.
            DataFlavor textFlavor = DataFlavor.selectBestTextFlavor(textFlavors);

            if(textFlavor != null)
            {
                String possibleUrl = null;
                Object data = tr.getTransferData(textFlavor);
                if(data != null)
                {
                    if(data instanceof Reader)
                    {
                        BufferedReader reader = new BufferedReader((Reader)data);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            line = line.trim();
                            // Lines starting with '#' are skipped, because text/uri-list uses them
                            // as comments.
                            if (!line.startsWith("#") && !line.isEmpty())
                                sb.append(line).append("\n");
                        }
                        possibleUrl = sb.toString().trim();
                    }
                    else
                        possibleUrl = data.toString().trim();
                }
                if(possibleUrl != null)
                {
                    String[] lines = possibleUrl.split("[\\r\\n]+");
                    for (int i = 0; i < lines.length; i++)
                    {
                        String candidate = lines[i].trim();
                        if(isUrlString(candidate))
                            return candidate;
                    }
                }
            }
        }
        catch (Throwable xcp)
        {
            xcp.printStackTrace();
        }
        return null;
    }

    /**
     * Counts a string as URL-like if it has a scheme ("://"), or if it has no spaces and a dot
     * that comes before the last '/'. For example, "example.com/page" is accepted, while
     * "example.com" and "a/b.c" are not.
     */
    private static boolean isUrlString(String str)
    {
        if (str == null || str.trim().isEmpty())
            return false;
        String s = str.trim();
        String lower = s.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") ||
            lower.startsWith("ftp://") || lower.startsWith("file://"))
            return true;
        if (lower.contains("://"))
            return true;
        // Simple heuristic for domain
        if (lower.contains(".") && !lower.contains(" ") && lower.indexOf('.') < lower.lastIndexOf('/'))
            return true;
        return false;
    }

    /**
     * Treats each line of the input as a URI and keeps the paths of only the "file" scheme
     * entries. Malformed lines and other schemes are skipped without a message. A null url makes
     * the reader throw, and the method returns an empty list.
     */
    public static List getFilesInURL(String url)
    {
        ArrayList files = new ArrayList();
        try
        {
            BufferedReader reader = new BufferedReader(new StringReader(url));
            String u;
            while((u = reader.readLine()) != null)
            {
                try
                {
                    URI uri = new URI(u);
                    if("file".equals(uri.getScheme()))
                        files.add(new File(uri.getPath()));
                }
                catch(Exception xcp)
                {
                    // if we get an exception ignore this url
                }
            }
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
        }
        return files;
    }

    /**
     * Writes an Internet-shortcut style file named "<name>.url" in the temp directory, replacing
     * any file already there. The file is marked for deletion when the JVM exits. The file is
     * returned even if writing failed.
     */
    public static File createTempURLFile(String name, String url)
    {
        String tempLocation = System.getProperty("java.io.tmpdir");
        File tempURLFile = new File(tempLocation + File.separator + name + ".url");
        tempURLFile.deleteOnExit();
        try
        {
            FileOutputStream fos = new FileOutputStream(tempURLFile);
            PrintWriter pw = new PrintWriter(fos);
            // The URL is written both as a bare first line and as a "URL=" entry, so
            // getURLInURLFile can read it back either way.
            pw.println(url);
            pw.println("[DEFAULT]");
            pw.println("BASEURL=" + url);
            pw.println("[InternetShortcut]");
            pw.println("URL=" + url);
            pw.close();
            fos.close();
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
        }
        return tempURLFile;
    }

    /**
     * On a Mac, the platform popup-trigger rule decides, which covers ctrl-click. Elsewhere,
     * either the middle or the right button being down counts as a right click.
     */
    public static boolean isRightClick(MouseEvent me)
    {
        if(currentOS() == MAC_OS || currentOS() == MAC_OS_X)
        {
            return me.isPopupTrigger();
        }
        else
        {
            // BUTTON2 is accepted as well, so a middle click also counts as a right click.
            return InputEvent.BUTTON3_DOWN_MASK == (me.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) ||
                    InputEvent.BUTTON2_DOWN_MASK == (me.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK);
        }
    }

    public static boolean isLeftClick(MouseEvent me)
    {
        // This uses the older getModifiers mask, where BUTTON1_MASK is set for the button involved
        // in the event.
        if((me.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
        {
            if(currentOS() == MAC_OS || currentOS() == MAC_OS_X)
                return !me.isControlDown();
            else
                return true;
        }
        else
            return false;
    }

    public static boolean anyModifiers(MouseEvent me)
    {
        // Only one OS value can match at a time, so at least one of the two tests always holds. In
        // effect, Control is counted on every platform, including the Mac.
        if((currentOS() != MAC_OS && me.isControlDown()) ||
           (currentOS() != MAC_OS_X && me.isControlDown()) ||
            me.isShiftDown() ||
            me.isAltDown() ||
            me.isMetaDown())
            return true;
        return false;
    }

    public static boolean isMultiSelect(MouseEvent me)
    {
        if(currentOS() == MAC_OS || currentOS() == MAC_OS_X)
        {
            // The mask is button 1 plus button 3 down with nothing else. Comparing with == means
            // any added key modifier makes this test false.
            int MetaMask = (InputEvent.BUTTON1_DOWN_MASK |
                            InputEvent.BUTTON3_DOWN_MASK);
            return ( me.isMetaDown() || me.getModifiersEx() == MetaMask);
        }
        else
            return me.isControlDown();
    }

    public static boolean isMultiSelect(KeyEvent ke) {
        if (currentOS() == MAC_OS || currentOS() == MAC_OS_X)
            return false;
        return ke.isControlDown();
}

    public static boolean isConsecutiveSelect(MouseEvent me)
    {
        // On all platforms a consecutive select is made by
        // holding down the shift key.
        return (me.isShiftDown());
    }

    public static boolean isConsecutiveSelect(KeyEvent ke) {
        // On all platforms a consecutive select is made by
        // holding down the shift key.
        return (ke.isShiftDown());
    }

    /**
     * The shortcut modifier is Meta (Command) on a Mac and Ctrl elsewhere. Both are the older
     * InputEvent masks, not the *_DOWN_MASK forms.
     */
    public static int metaMask()
    {
        if(currentOS() == MAC_OS || currentOS() == MAC_OS_X)
            return java.awt.event.InputEvent.META_MASK;
        else
            return java.awt.event.InputEvent.CTRL_MASK;
    }

    /**
     * A null job that comes back in under 750 ms is taken to mean no printer, because the dialog
     * returns that fast only when it was never shown. A null that takes longer is treated as the
     * user cancelling and is returned as null.
     */
    public static PrintJob getPrintJob(Frame frame, String jobtitle) throws NoPrinterXcp {
        // We would like to know if getting the PrintJob was successful, so
        // that a "no printer" dialog can be shown if there is none.  When it
        // fails it returns quickly without bringing up the print dialog, so
        // we test whether it returned too fast.
        long startTime = System.currentTimeMillis();

        // The shared _props object is passed in, so any job attributes the toolkit writes back
        // into it carry over to later print jobs.
        PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, jobtitle, _props);

        long currTime = System.currentTimeMillis();

        // Faster than 0.75 seconds implies no printer was found
        if(printJob == null && ((currTime - startTime) < 750)) {
            throw new NoPrinterXcp("No Printers Found while trying to get a PrintJob.");
        }

        return printJob;
    }

    /**
     * On OS X, "ctrl" and "control" become "meta", and a bare "DELETE" becomes "BACK_SPACE". The
     * replacement is case sensitive, so "CTRL" is left as it is. Returns null when the string
     * cannot be parsed.
     */
    public static KeyStroke getKeyStroke(String keyStroke)
    {
        // When running under Mac OS X the KeyStroke for Ctrl on Windows
        // corresponds with Meta on the Mac.
        if(currentOS() == MAC_OS_X)
        {
            keyStroke = keyStroke.replaceAll("ctrl", "meta");
            keyStroke = keyStroke.replaceAll("control", "meta");
            if(keyStroke.equalsIgnoreCase("DELETE"))
                keyStroke = "BACK_SPACE";
        }
        KeyStroke ks = null;
        try {
            // KeyStroke.getKeyStroke returns null for a string it cannot parse. Errors thrown
            // during parsing are also caught and turned into null here.
            ks = KeyStroke.getKeyStroke(keyStroke);
        } catch (Error err) {
            err.printStackTrace();
            ks = null;
        }
        return ks;
    }

    public static int getKeyCode(String key)
    {
        KeyStroke ks = getKeyStroke(key);
        // An unknown key string gives key code 0, which is KeyEvent.VK_UNDEFINED.
        if(ks == null)
            return 0;

        return ks.getKeyCode();
    }

    /**
     * Null sorts before any non-null string, and two nulls compare equal.
     */
    public static int compareStrings(String str1, String str2)
    {
        if(str1 == null && str2 == null)
            return 0;
        if(str1 == null)
            return -1;
        if(str2 == null)
            return 1;
        return str1.compareTo(str2);
    }

	/**
     * Compare two strings lexicographically, ignoring differences in case. This
     * method returns an integer whose sign is that of calling {@code
     * compareTo} on lower case versions of the strings.
     *
     * <p>Unfortunately, <code>String.compareToIgnoreCase()</code> is not available
     * in Java 1.1.
	 * 
*/
    public static int compareToIgnoreCase(String str1, String str2)
    {
        int result;
        // Both paths throw on a null argument.
        if(currentJavaType() == JAVA_11)
            result = str1.toLowerCase().compareTo(str2.toLowerCase());
        else
            result = str1.compareToIgnoreCase(str2);
        return result;
    }

	/**
	 * Centers the location of a CoreDialog in a Usable Bounds rectangle.
	 * If the CoreDialog does not have a parent it is centered to the
	 * Default Usable Bounds rectangle.
     *
     * @param cdlg The CoreDialog to be positioned.
	 *
	*/
    public static void centerDialog(CoreDialog cdlg)
    {
        if(cdlg == null)
            return;

        // Uses the owning CoreWnd's dialog frame when there is one. Otherwise it falls back to the
        // AWT parent, then the owner. A null result centers the dialog on the default screen.
        if(cdlg.getParentWnd() == null)
        {
            if(cdlg.getParent() != null)
                centerDialog(cdlg,cdlg.getParent());
            else
                centerDialog(cdlg,cdlg.getOwner());
        }
        else
        {
            centerDialog(cdlg,cdlg.getParentWnd().getDialogParentFrame());
        }
    }

	/**
	 * Centers the location of a JDialog in a Usable Bounds rectangle.
	 * If the JDialog does not have a parent it is centered to the
	 * Default Usable Bounds rectangle.
     *
     * @param dlg The JDialog to be positioned.
	 *
	*/
    public static void centerDialog(JDialog dlg)
    {
        if(dlg == null)
            return;

        if (dlg.getParent() != null)
            centerDialog(dlg, dlg.getParent());
        else
            centerDialog(dlg, dlg.getOwner());
    }
    /**
     * Modal dialogs, and dialogs with no parent, are centered in the usable bounds of the screen
     * that holds the parent's midpoint, or of the default screen. A non-modal dialog is instead
     * placed 30 pixels right of and below the parent's corner, clamped so it stays on that screen.
     */
    public static void centerDialog(JDialog dlg, Container parent)
    {
        if (dlg == null)
            return;

        try {
            Rectangle dsb = null;
            if(parent == null)
                dsb = getDefaultScreenUsableBounds();
            else {
                Point ploc = parent.getLocation();
                // The +1 rounds half sizes up, so a 101-pixel-wide parent at x=0 has its midpoint
                // at 51.
                Point pmid = new Point(ploc.x + (parent.getWidth()+1)/2,
                        ploc.y + (parent.getHeight()+1)/2);
                ScreenInfo psi = getScreenContaining(pmid);
                dsb = psi.rUsableBnds;
                if(dlg.isModal() == false)
                {
                    // Clamping against the far edge comes first and the near edge second. A dialog
                    // larger than the screen therefore ends up pinned to the top-left of the
                    // usable area.
                    int x = Math.min(ploc.x + 30, dsb.x + dsb.width - dlg.getWidth());
                    int y =Math.min(ploc.y + 30, dsb.y + dsb.height - dlg.getHeight());
                    x = Math.max(x, dsb.x);
                    y = Math.max(y, dsb.y);
                    dlg.setLocation(x, y);
                    return;
                }
            }
            int cx = dsb.x + (dsb.width+1)/2;
            int cy = dsb.y + (dsb.height+1)/2;
            int x = cx - (dlg.getWidth()+1)/2;
            int y = cy - (dlg.getHeight()+1)/2;
            dlg.setLocation(x, y);
        } catch (Exception xcp) {
            System.out.println("SysUtils.centerDialog:  XCP centering dialog:");
            xcp.printStackTrace();
        }
    }

    /**
     * Runs setVisible on the Swing event thread. From any other thread it blocks until the call
     * has run, so a modal dialog's show also blocks the caller.
     */
    public static void safelySetVisible(final Component component, final boolean show) {
        if (SwingUtilities.isEventDispatchThread()) {
            component.setVisible(show);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        component.setVisible(show);
                    }
                });
            } catch  (Exception xcp) 
            {
                xcp.printStackTrace();
            }
        }
    }

   /**
    * Disposes on the Swing event thread and blocks the caller until the dispose has run.
    */
   public static void safelyDispose(final Window window) {
       if(SwingUtilities.isEventDispatchThread())
        window.dispose();
       else {
           try {
               SwingUtilities.invokeAndWait(new Runnable() {
                   public void run() {
                       window.dispose();
                   }
               });
           } catch  (Exception xcp)
           {
                xcp.printStackTrace();
            }	
       }
   }

    /**
     * Picks the screen that holds the window's midpoint. If the window reaches past the usable
     * area's right or bottom edge, it is resized.
     */
    public static void resizeWndIfNeeded(CoreWnd cwnd)
    {
        try
        {
            Point wloc = cwnd.getLocation();
            Dimension wdim = cwnd.getSize();
            
            Point pmid = new Point(wloc.x + (int)(wdim.getWidth()+1.0)/2,
                                   wloc.y + (int)(wdim.getHeight()+1.0)/2);
            ScreenInfo psi = getScreenContaining(pmid);
            Rectangle dsb = psi.rUsableBnds;
            
            int wmaxx = wloc.x + wdim.width;
            int wmaxy = wloc.y + wdim.height;
            
            int dmaxx = dsb.x+dsb.width;
            int dmaxy = dsb.y+dsb.height;
            
            if (wmaxx > dmaxx || wmaxy > dmaxy)
            {                
                // Insure that the window is made to fit fully into the usable area of the display
                wmaxx = Math.min(wmaxx, dmaxx);
                wmaxy = Math.min(wmaxy, dmaxy);
                
                // setSize receives a width and height worked out from wloc and the clamped far
                // edges. For example, a window at x=100 with width 2000 on a 1920-wide usable
                // area is given width 1820.
                cwnd.setSize(wmaxx - wloc.x, wmaxy - wloc.y);
                
                System.out.println("SysUtils.resizeWndIfNeeded: window was resized to fit in usable area of display");
            }
            else
            {
                System.out.println("SysUtils.resizeWndIfNeeded: no wnd resizing was needed");
            }
        }
        catch(Exception xcp)
        {
            System.out.println("SysUtils.resizeWndIfNeeded:  XCP trying to resize a core window:");
            xcp.printStackTrace();
        }
    }

    /**
     * For a CoreFrame that has a parent CoreWnd, that CoreWnd is returned. Otherwise the AWT
     * window ancestor is returned, which may be null.
     */
    public static Object getParentWindow(Component comp)
    {
        Window wnd = SwingUtilities.getWindowAncestor(comp);
        if (wnd != null && wnd instanceof CoreFrame) {
            CoreWnd cwnd = ((CoreFrame) wnd).getParentCoreWnd();
            if (cwnd != null)
                return cwnd;
        }
        return wnd;
    }

	/**
	 * getWorkingDirectory is used to ask the operating system where the applcation's working
	 * directory would be for the user.  The working directory is the directory of where
	 * application settings are saved and default files and templates are copied to.
	 *
	 * @param applicationName The name of the application as it should appear in the directory path.
	 * @return The working directory path for the application or NULL if trying to run on a
	 *         system other than Windows, Mac OS X, or Linux/Unix.
	 *
	*/
    public static String getWorkingDirectory(String applicationName)
    {
        int userOS = SysUtils.currentOS();
        String userHomeDir = System.getProperty("user.home");
        String workingDirectory = null;
        switch(userOS)
        {
            case SysUtils.WIN_OS_NT_2K:
                boolean setWorkDir = false;
                // Try the environment variable "APPDATA" first.
                String appDataPath = System.getenv("APPDATA");
                // An empty APPDATA is treated the same as a missing one, and the path then falls
                // back to "Application Data" under the home directory.
                if(appDataPath != null && appDataPath.length() > 0)
                {
                    workingDirectory = appDataPath + File.separator + applicationName;
                    setWorkDir = true;
                }
                if(!setWorkDir)
                {
                    // Well, there was no APPDATA environment var
                    workingDirectory = userHomeDir +
                                       File.separator + APPLICATION_DATA +
                                       File.separator + applicationName;
                }
                break;
            case SUN_OS:
            case LIN_OS:
                // On Unix-like systems the directory is a fixed hidden folder in the home
                // directory, and applicationName is not used.
                workingDirectory = userHomeDir + File.separator +
                                   UNIX_PROFILE_DIR;
                break;
            case MAC_OS_X:
                workingDirectory = userHomeDir + File.separator +
                                   "Library" + File.separator +
                                   "Preferences" + File.separator +
                                   applicationName;
                break;
            case WIN_OS_9X:
                workingDirectory = userHomeDir +
                                   File.separator + APPLICATION_DATA +
                                   File.separator + applicationName;
                break;
            // In all other cases, return a null String for the working directory.
            default:
                    break;
        }

        return workingDirectory;
    }

    /**
     * Locate a file that is packaged within the application.
     * This method handles the case where the application is packaged
     * as a native application (e.g., Mac .app bundle) and the
     * launcher executable is in a different directory than the application files.
     * Uses the jpackage.app-path system property to determine the installation directory.
     * 
     * @param filename The relative filename (e.g., "defaultData.cxl")
     * @return The File object for the file, or the original File if not found
     */
    public static File locatePackagedFile(String filename) {
        // A relative filename is first looked up against the process's current directory.
        File file = new File(filename);
        
        // If the file exists in the current working directory, use it
        if (file.exists()) {
            return file;
        }
        
        // Otherwise, try to find it using jpackage.app-path
        String jpackageAppPath = System.getProperty("jpackage.app-path");
        if (jpackageAppPath != null && jpackageAppPath.length() > 0) {
            File launcherFile = new File(jpackageAppPath);
            File launcherDir = launcherFile.getParentFile();
            
            if (launcherDir != null) {
                File appDir = null;
                
                // Determine the correct path to the app directory based on platform
                int os = currentOS();
                // The app directory is found from the launcher's path: Contents/app in a Mac
                // bundle, ../lib/app on Linux and Solaris, and app next to the launcher elsewhere.
                if (os == MAC_OS_X) {
                    // Mac .app bundle: launcher in Contents/MacOS, app files in Contents/app
                    File contentsDir = launcherDir.getParentFile();
                    if (contentsDir != null) {
                        appDir = new File(contentsDir, "app");
                    }
                } else if (os == LIN_OS || os == SUN_OS) {
                    // Linux/Solaris: app files in ../lib/app relative to bin directory
                    File installDir = launcherDir.getParentFile();
                    if (installDir != null) {
                        File libDir = new File(installDir, "lib");
                        appDir = new File(libDir, "app");
                    }
                } else {
                    // Windows and other platforms: app directory is in the same directory as the launcher
                    appDir = new File(launcherDir, "app");
                }
                
                if (appDir != null && appDir.exists()) {
                    File candidate = new File(appDir, filename);
                    if (candidate.exists()) {
                        return candidate;
                    }
                }
            }
        }
        
        // If not found anywhere, return the original File
        // (the caller will handle the missing file)
        return file;
    }
}
