package nlk.util;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * Which icons stand for which kinds of resources. Modules register, for a MIME type, the resource
 * group key its links are grouped under, its file icon and its user-friendly name, and for a
 * resource group key, the icons of the group.
 */
public class IconMapper {

	/**
	 * Registers the icon of the resource group key rgKey (name and the read-only icon are not shown
	 * anywhere yet).
	 */
	public static void mapResourceGroupIcons(String rgKey, String name, ExtImageIcon icon, ExtImageIcon roIcon) {
		// name and roIcon are ignored. A null icon removes the entry for rgKey.
		put(_htGroupIcons, rgKey, icon);
	}

	/**
	 * Registers, for a MIME type ("major/minor"), the resource group key its links go under, its
	 * file icon and its user-friendly name.
	 */
	public static void mapIconToMimeType(String mimeType, String rgKey, ExtImageIcon fileIcon, String userFriendlyName) {
		// A null argument removes that one entry instead of storing it.
		put(_htGroupKeys, mimeType, rgKey);
		put(_htFileIcons, mimeType, fileIcon);
		put(_htFriendlyNames, mimeType, userFriendlyName);
	}

	/**
	 * The resource group key of mimeType; a type nobody registered is its own key.
	 */
	public static String getAssociatedResourceGroupKey(String mimeType) {
		String key = (String) _htGroupKeys.get(mimeType);
		// For example, an unregistered "image/png" groups its links under the key "image/png".
		return (key == null) ? mimeType : key;
	}

	/**
	 * The icon of the resource group key rgKey, or null.
	 */
	public static ExtImageIcon getAssociatedIcon(String rgKey) {
		// The null check is needed because Hashtable.get throws on a null key.
		return (rgKey == null) ? null : (ExtImageIcon) _htGroupIcons.get(rgKey);
	}

	/**
	 * The file icon of mt, or null.
	 */
	public static ExtImageIcon getAssociatedIcon(MIMEType mt) {
		// The lookup uses the type's toString, so it finds only icons registered under exactly
		// that "major/minor" text.
		return (mt == null) ? null : (ExtImageIcon) _htFileIcons.get(mt.toString());
	}

	public static String getUserFriendlyName(String mimeType) {
		// Returns null for an unregistered type; mimeType must not be null.
		return (String) _htFriendlyNames.get(mimeType);
	}

	/**
	 * The file icon of the resource's MIME type, or null.
	 */
	public static ImageIcon getResourceIcon(ResourceInfo ri) {
		return getAssociatedIcon(ri.getResourceMIMETypeRef());
	}

	public static ImageIcon getHomeFolderIcon() {
		// The icon is loaded on the first call and the same instance is returned afterwards.
		if (_homeFolderIcon == null)
			_homeFolderIcon = load("images/homeFolder.gif");
		return _homeFolderIcon;
	}

	public static ImageIcon getHomeFolderThumbnail() {
		if (_homeFolderThumbnail == null)
			_homeFolderThumbnail = load("images/thumbnails/homeFolder.png");
		return _homeFolderThumbnail;
	}

	/**
	 * The small picture that stands for a concept map window.
	 */
	public static ImageIcon getCMapHeadIcon() {
		if (_cmapHeadIcon == null)
			_cmapHeadIcon = load("images/cmapHead.gif");
		return _cmapHeadIcon;
	}

	private static ImageIcon load(String name) {
		// The name is resolved against this class's package. A missing image gives a null URL, and
		// building the ImageIcon then throws.
		return new ImageIcon(IconMapper.class.getResource(name));
	}

	private static void put(Hashtable ht, Object key, Object value) {
		// Hashtable takes no null values, so null here means unregistering the key.
		if (value == null)
			ht.remove(key);
		else
			ht.put(key, value);
	}

	private static final Hashtable _htGroupIcons = new Hashtable();
	private static final Hashtable _htGroupKeys = new Hashtable();
	private static final Hashtable _htFileIcons = new Hashtable();
	private static final Hashtable _htFriendlyNames = new Hashtable();

	private static ImageIcon _homeFolderIcon;
	private static ImageIcon _homeFolderThumbnail;
	private static ImageIcon _cmapHeadIcon;
}
