package nlk.util;

import nlk.base.MIMEType;

/**
 * Maps resource types to the file information the folder browser shows with them.
 */
public class Mapper {

	public static String getFileExtension(MIMEType mimeType) {
		// Returns the same result, including "" for a null or unregistered type.
		return MIMETypeFileInfoMapper.getFileExtension(mimeType);
	}
}
