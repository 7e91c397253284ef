package nlk.util;

import java.util.Hashtable;

import nlk.base.MIMEType;

/**
 * The file name extension of each resource type, for showing and exporting resources as files.
 * Modules add the extensions of the types they bring.
 */
public class MIMETypeFileInfoMapper {

	public static void addMIMETypeInfo(String mimeType, String extension) {
		// A later call for the same type replaces the earlier extension. Neither argument may be
		// null.
		_extensions.put(mimeType, extension);
	}

	/**
	 * The extension with its dot, or "" for types without one, such as folders and shortcuts.
	 */
	public static String getFileExtension(MIMEType mimeType) {
		String ext = mimeType == null ? null : (String) _extensions.get(mimeType.toString());
		return ext == null ? "" : ext;
	}

	private static Hashtable _extensions = new Hashtable();

	static {
		// These types have extensions before any module adds its own.
		addMIMETypeInfo("x-cmap/x-storable", ".cmap");
		addMIMETypeInfo("text/x-url", ".url");
		addMIMETypeInfo("text/plain", ".txt");
		addMIMETypeInfo("text/html", ".html");
	}
}
